/*
 * Binds two text lines and a right-side icon into a row. The three views are cached in a holder
 * kept in the view's tag, so repeated binds on a recycled view skip the lookups.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class TwoLineIconItem extends BaseViewHelper {
    
    static class TwoLineIconHolder {
        
        CustomTextView line1TextView;
        CustomTextView line2TextView;
        ImageView rightIconView;
        
    }
    
   
    /**
     * The first call replaces any existing tag on the view with the holder.
     */
    private static TwoLineIconHolder getHolder(View itemView) {
        
        TwoLineIconHolder holder;
        
        if (itemView.getTag() instanceof TwoLineIconHolder) {
            holder = (TwoLineIconHolder) itemView.getTag();
        } else {
            holder = new TwoLineIconHolder();
            
            holder.line1TextView = (CustomTextView) itemView.findViewById(R.id.line1);
            holder.line2TextView = (CustomTextView) itemView.findViewById(R.id.line2);
            holder.rightIconView = (ImageView)itemView.findViewById(R.id.rightIcon);
            
            itemView.setTag(holder);
        }
        
        return holder;
        
    } 
    
    /**
     * iconBackground is a drawable resource id, passed to setImageResource on the right icon.
     */
    public static void bind(View itemView, String line1, String line2,
            int iconBackground) {
        
        TwoLineIconHolder holder = getHolder(itemView);
        
        holder.line1TextView.setText(line1);
        holder.line2TextView.setText(line2);
        
        setIcon(iconBackground, holder);
        
    }
    
    /**
     * Makes the icon visible on every bind, so a row whose icon was hidden elsewhere shows it
     * again.
     */
    private static void setIcon(int iconBackground, TwoLineIconHolder holder) {
        holder.rightIconView.setImageResource(iconBackground);
        holder.rightIconView.setVisibility(View.VISIBLE);
    }

   
    
}
