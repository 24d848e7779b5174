/*
 * Subclass of BuyForeignCurrencyFragment whose onCreate only calls the parent, adding no
 * behaviour.
 */
package com.rensatec.netcashar.modules.foreigncurrency;

import android.os.Bundle;

public class ForeignCurrencyAccountFragmentA extends BuyForeignCurrencyFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
