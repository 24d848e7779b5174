/*
 * A list view that measures to the full height of its content, whatever height limit its parent
 * sets.
 */
package com.rensatec.netcashar.model.descuento;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChequesRecyclerView extends RecyclerView {

    public ChequesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // MeasureSpec keeps the size in its low 30 bits, and the shift keeps this large size
        // inside that range so it does not overwrite the AT_MOST mode bits.
        heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

}
