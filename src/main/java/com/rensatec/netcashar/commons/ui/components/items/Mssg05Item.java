/*
 * Inflates and binds a message row. The text view is cached in a holder kept in the view's tag.
 * The string passed at inflation is replaced by that holder on the first bind. Because of this,
 * isMssg05Item recognises a row by its holder, not by the inflation tag.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class Mssg05Item extends BaseViewHelper {
    
    static class Mssg05Holder {
        CustomTextView messageTextView;
    }
    
    /**
     * Null-safe. It is true only once getHolder has stored a holder, which both bind methods do,
     * so a freshly created view answers false.
     */
    public static boolean isMssg05Item(View view) {
        
        return (view != null) && (view.getTag() instanceof Mssg05Holder);
        
    }
    
    /**
     * The first call replaces the view's existing tag with the new holder.
     */
    private static Mssg05Holder getHolder(View itemView) {
        
        Mssg05Holder holder;
        
        if (itemView.getTag() instanceof Mssg05Holder) {
            holder = (Mssg05Holder) itemView.getTag();
        } else {
            holder = new Mssg05Holder();
            holder.messageTextView = (CustomTextView) itemView.findViewById(android.R.id.message);
            
            ImageView iconView = (ImageView) itemView.findViewById(R.id.mssg05LeftIcon);
           
            itemView.setTag(holder);
            
        }
        
        return holder;
        
    }
    
    public static View create(Context context, ViewGroup parent) {
        
        return inflateWithTag(context, parent,
            "com.rensatec.netcashar.commons.ui.components.items.Mssg05Item", R.layout.item_mssg05);
        
    }
    
    public static void bindMessage(View itemView, String message) {
        
        bindMessageStyled(itemView, message, 0);
        
    }
    
    /**
     * Fetches or creates the cached holder, then sets only the message text.
     */
    public static void bindMessageStyled(View itemView, String message, int styleResId) {
        
        Mssg05Holder holder = getHolder(itemView);
        
        holder.messageTextView.setText(message);
    }
    
}
