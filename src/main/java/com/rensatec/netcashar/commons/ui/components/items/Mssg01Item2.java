/*
 * Binds a message row with an optional info icon. The message and icon views are looked up once
 * and cached in a holder stored as the view's tag, so later binds on the same recycled view reuse
 * them.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class Mssg01Item2 extends BaseViewHelper {
    
    static class Mssg01Holder {
        
        CustomTextView messageTextView;
        ImageView iconView;
    }
    
    
    /**
     * On the first call the holder replaces any tag the view already had, such as a string set at
     * inflation. From then on the tag holds the holder.
     */
    private static Mssg01Holder getHolder(View itemView) {
        
        Mssg01Holder holder;
        
        if (itemView.getTag() instanceof Mssg01Holder) {
            holder = (Mssg01Holder) itemView.getTag();
        } else {
            holder = new Mssg01Holder();
            holder.messageTextView = (CustomTextView) itemView.findViewById(android.R.id.message);
            
            holder.iconView = (ImageView) itemView.findViewById(R.id.mssg01Icon);
            
            itemView.setTag(holder);
            
        }
        
        return holder;
        
    }
    
   /**
    * Always shows the icon.
    */
   public static void bindMessage(View itemView, String message) {
        
        bindMessageWithIcon(itemView, message, true);
        
    }
    
    public static void bindMessageWithIcon(View itemView, String message, boolean showInfoImg) {
        
        Mssg01Holder holder = getHolder(itemView);
        
        holder.messageTextView.setText(message);
        
        // GONE rather than INVISIBLE, so a hidden icon also gives up its space in the layout.
        holder.iconView.setVisibility(showInfoImg?View.VISIBLE:View.GONE);
    
    }
    
}
