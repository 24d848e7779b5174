/*
 * Builds and binds a selectable row for one destination. The checkbox's checked state is copied
 * from the destination's selected flag on each bind. The label is the username, prefixed with the
 * bracketed manager string when the destination is a manager. A click does not change the model;
 * it only hands the destination to the listener, which decides the new selection and can rebind.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomCheckBox;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.Destination;

public class DestinationItem extends BaseViewHelper {
    
    /**
     * Receives the destination whose checkbox was clicked.
     */
    public interface DestinationListener {

    	public void onSelected(Destination destination);
    }

    public static boolean isDestinationItem(View view) {
        return "DestinationItem".equals(view.getTag());
    }

    public static View create(Context context, ViewGroup parent) {
        return inflateWithTag(context, parent, "DestinationItem", R.layout.item_destination);
    }
    
    /**
     * Returns early when the view or the destination is null.
     */
    public static void bind(View itemView, final Destination destination, final DestinationListener listener){
    	if (itemView == null) {
            return;
        }
        
        if (destination == null) {
            return;
        }
        

        TextView destinationTextView = (CustomTextView) itemView.findViewById(R.id.destinationTextView);
        CheckBox selectedCheckBox = (CustomCheckBox) itemView.findViewById(R.id.selectedItemCheckBox);
        	
        // The checkbox toggles its own checked state when clicked, but each bind resets it from
        // the model.
        selectedCheckBox.setChecked(destination.isSelected());
    	selectedCheckBox.setEnabled(true);
        selectedCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onSelected(destination);
			}
		});
        
        String destinationText = destination.getUsername();
        
        // Example: username "user1" on a manager gives "[" + manager string + "] user1". With no
        // context, the plain username is shown.
        if(destination.isManager()){
        	Context context = itemView.getContext();
        	if(context != null)
        		destinationText = "[" + context.getString(R.string.manager) + "] " + destinationText;
        }
        
        destinationTextView.setText(destinationText );
    }
}
