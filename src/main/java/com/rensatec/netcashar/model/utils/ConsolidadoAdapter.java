/*
 * Shows one list row per CompanyPosition: getView reuses or inflates the row layout, writes the
 * company's CUIT and name, and hands its balances to setTotalConsolidado, which renders them as
 * one line of formatted amounts with negatives in red. The three TextView fields are shared and
 * reassigned on each getView call, so they only point at the views of the row bound most recently.
 */
package com.rensatec.netcashar.model.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.modules.operations.recipients.CompanyPosition;
import com.rensatec.netcashar.modules.operations.recipients.StringPair;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ConsolidadoAdapter extends ArrayAdapter<CompanyPosition> {

    TextView cuitConsolidado;
    TextView razonSocialConsolidada;
    TextView totalConsolidado;

    public ConsolidadoAdapter(Context context, ArrayList<CompanyPosition> ListConsolidado) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on the ArrayAdapter default.
        super(context, 0, ListConsolidado);
    }

    /**
     * Colours the whole span with R.color.rm2 only when the amount is below zero; zero and
     * positive amounts keep the view's default colour.
     */
    private void setColorSiImporteEsNegativo(TextView totalValorView, BigDecimal importe, Spannable spantext) {
        if (importe.signum() == -1){

            ForegroundColorSpan fcsRed = new ForegroundColorSpan(totalValorView.getResources().getColor(R.color.rm2));
            spantext.setSpan(fcsRed,0,spantext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Each pair holds an amount string first and a currency second; the amount is rounded half-up
     * to two decimals and formatted for the es-AR locale, e.g. ["1500","ARS"] and ["-20.5","USD"]
     * give "1.500,00 ARS - -20,50 USD" with the second part red.
     */
    private void setTotalConsolidado(ArrayList<StringPair> monedas, TextView totalValorView){
        // Clearing first stops a recycled row from keeping an old total when the list is empty.
        totalValorView.setText("");
        for (int i = 0;i < monedas.size();i++) {
            StringPair moneda = monedas.get(i);
            // A non-numeric first value makes the BigDecimal constructor throw
            // NumberFormatException.
            BigDecimal value = new BigDecimal(moneda.getFirst());
            value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
            NumberFormat numberFormatter = NumberFormat.getInstance(new Locale("es", "AR"));
            numberFormatter.setMinimumFractionDigits(2);
            numberFormatter.setMaximumFractionDigits(2);
            String importeFormateado = numberFormatter.format(value);

            Spannable spantext = new SpannableString(importeFormateado + " " + moneda.getSecond());

            setColorSiImporteEsNegativo(totalValorView, value, spantext);

            // The first entry replaces the text and later ones are appended after a " - "
            // separator, which keeps each span's colour.
            if (i==0){
                totalValorView.setText(spantext);
            }
            else {
                totalValorView.append(" - ");
                totalValorView.append(spantext);
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Получаем данные для этой позиции
        CompanyPosition consolidado = getItem(position);
        // Используем переданный view, иначе создаем новый
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_consolidado, parent, false);
        }
        cuitConsolidado = (TextView) convertView.findViewById(R.id.nroConsolidada);
        razonSocialConsolidada = (TextView) convertView.findViewById(R.id.razonSocialConsolidada);
        totalConsolidado = (TextView) convertView.findViewById(R.id.totalConsolidado);

        // Заполняем ячейки данными
        cuitConsolidado.setText(consolidado.getCuit());
        razonSocialConsolidada.setText(consolidado.getCompanyName());
        setTotalConsolidado(consolidado.getBalances(),totalConsolidado);
        return convertView;
    }
}
