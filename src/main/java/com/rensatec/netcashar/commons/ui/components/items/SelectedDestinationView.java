/*
 * Shows a selected destination's username in a list row, with a remove button that can be hidden.
 * Pressing the button fades the inner layout out; when the fade ends, the destination is marked
 * unselected and the registered UnselectListener is told. bind must supply the destination before
 * the button is used, and a listener must be set, or the press does nothing.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.Destination;

public class SelectedDestinationView extends LinearLayout {

    /**
     * Called once the fade-out started by a remove press has finished and the destination has been
     * marked unselected.
     */
    public interface UnselectListener {
        void onUnselect();
    }

    protected TextView nameView;
    protected Button unselectButton;
    protected Destination destination;

    protected UnselectListener listener;

    private LinearLayout layout;

    public SelectedDestinationView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the row's children inside this LinearLayout, so
        // the findViewById calls below find them.
        inflater.inflate(R.layout.item_selected_destination, this, true);

        layout =  findViewById( R.id.item_layout );

        final Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only after a press made while a listener was set; it dereferences
                // destination, so bind must have given a non-null one.
                destination.setSelected(false);
                listener.onUnselect();
            }
        });

        nameView = findViewById( R.id.nameTextView );
        unselectButton = findViewById( R.id.unselectContactButton );
        unselectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener no animation starts, so the destination also stays selected.
                if( listener != null ) layout.startAnimation(fadeOut);
            }
        });
    }

    public void bind( Destination destination, boolean showDelete ) {
        this.destination = destination;

        // A null destination leaves the previous name text in place but still updates the button.
        if( destination != null ) {
            nameView.setText(destination.getUsername());
        }

        // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
        int visibility = showDelete?VISIBLE:GONE;
        unselectButton.setVisibility( visibility );
    }

    public void setListener(UnselectListener listener) {
        this.listener = listener;
    }

}
