/*
 * Builds and binds a sort bar with a label naming the current sort option and a button showing the
 * direction. bindSortable shows the SortableList's current state, then installs two click handlers
 * that change the list itself and notify its SelectionListener. Tapping the label moves to the
 * next option, and tapping the button flips between ascending and descending.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.SortableList;

import java.util.List;

public class SortableItem extends BaseViewHelper {

	//--- Static methods 

	public static boolean isSortable( View convertView ) {
		// Matches the simple class name that createView passes as the tag; a view tagged with
		// anything else is not treated as a sort bar.
		return SortableItem.class.getSimpleName().equals( convertView.getTag() );
	}	

	//--- Factory

	public static View createView( Context context, ViewGroup parent ) {
		return inflateWithTag( context, parent, SortableItem.class.getSimpleName(), R.layout.item_sortable );
	}

	//--- Layout Binding

	public static <T> void bindSortable( final View convertView, final SortableList<T> sortable ) {
		// With no list or no items nothing is bound, so a recycled view keeps its previous label,
		// icon and click handlers.
		if( sortable == null || sortable.getItems() == null || sortable.getItems().size() == 0 ) {
			return;
		}

		final ImageButton sortOrderButton = (ImageButton)convertView.findViewById( R.id.sortOrderButton );
		final CustomTextView sortDescView = (CustomTextView)convertView.findViewById( R.id.sortDescTextView );
				
		// The icon and content description shown before any tap come from this snapshot.
		final boolean initialAscending = sortable.isAscending();
		
		// Establecemos el valor del label
		if( sortable.getSelectedItem().getKey() == -1 ) {
			sortDescView.setText( sortable.getSelectedItem().getLabel() );
		} else {
			sortDescView.setText( sortable.getSelectedItem().getKey() );
		}
		
		// Establecemos el valor del botón
		sortOrderButton.setImageResource( initialAscending ? R.drawable.asc : R.drawable.desc );
		
		final Context viewContext = convertView.getContext();
		if( viewContext != null ) {
			sortOrderButton.setContentDescription( viewContext.getResources().getString( initialAscending ? R.string.ascending_order : R.string.descending_order) );
		}

		// The handlers read the list on each tap rather than using values captured at bind time,
		// and rebinding the view replaces them.
		sortDescView.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				boolean ascending = sortable.isAscending();
				int index = sortable.getSelectedIndex();
				List<SortableList.SortOption<T>> items = sortable.getItems();

				// Wraps around: with 3 options and index 2, the next index is 0, so repeated taps
				// cycle through every option.
				final int newIndex = (index + 1) >= items.size() ? 0 : index + 1; 
				sortable.setSelectedIndex( newIndex );

				SortableList.SelectionListener listener = sortable.getListener();
				SortableList.SortOption currentOption = items.get( newIndex );
				if( listener != null ) {
					// The direction is unchanged, so ascending is passed as both the old and the
					// new value, followed by the previous and the newly selected option. The
					// listener runs before the label is updated.
					listener.onSelectionChanged( ascending, ascending, items.get( index ), currentOption );
				}
				
				// A key of -1 shows the option's label. Otherwise the key is passed to setText.
				// The initial text at the top follows the same rule.
				if( currentOption.getKey() == -1 ) {
					sortDescView.setText( currentOption.getLabel() );
				} else {
					sortDescView.setText( currentOption.getKey() );
				}				
			}
		});

		sortOrderButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				boolean ascending = sortable.isAscending();
				boolean asc = !ascending;

				int index = sortable.getSelectedIndex();
				List<SortableList.SortOption<T>> items = sortable.getItems();
				
				// The list is updated before the listener runs, so a listener that reads the list
				// already sees the new direction, and it receives the same option twice.
				sortable.setAscending( asc );

				SortableList.SelectionListener listener = sortable.getListener();
				if( listener != null ) {
					listener.onSelectionChanged( ascending, asc, items.get( index ), items.get( index ) );
				}

				// The icon follows the list's value after the listener returns, while the content
				// description uses the toggled value computed before the call.
				boolean isAsc = sortable.isAscending();
				sortOrderButton.setImageResource( isAsc ? R.drawable.asc : R.drawable.desc );
				if( viewContext != null ) {
					Resources r = viewContext.getResources();
					if( r != null ) {
						sortOrderButton.setContentDescription( r.getString( asc ? R.string.ascending_order : R.string.descending_order) );
					}
				}
			}
		});
	}	
}
