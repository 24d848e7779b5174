/*
 * Builds and binds rows for confirming advances. Each row shows the advance's invoice id as the
 * main text and its name as a secondary line. The expiration date is split into day, upper-cased
 * short month and year, and the amount is colored by its sign. An optional checkbox reflects the
 * advance's selected flag; clicking it flips that flag on the model itself and then notifies a
 * listener. create tags the inflated root with a fixed string, which isConfirmingItem checks to
 * recognise these rows.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.components.DecimalTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomCheckBox;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.model.ConfirmingAdvance;
import com.rensatec.netcashar.util.MonthNameFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConfirmingItem extends TransactionItem {
	
	/**
	 * Fired after a checkbox click has already flipped the advance's selected flag. It carries no
	 * arguments, so the receiver must read the new state from its models.
	 */
	public interface AdvanceItemListener {
		public void onSelectionChanged();
	}

    /**
     * Matches only the string tag that create sets, so a view whose tag was replaced is not
     * recognised. The view must not be null.
     */
    public static boolean isConfirmingItem(View view) {
        return "ConfirmingItem".equals(view.getTag());
    }

    public static View create(Context context, ViewGroup parent) {
        return inflateWithTag(context, parent, "ConfirmingItem", R.layout.item_layout_confirming);
    }

    /**
     * Always shows the selection checkbox.
     */
    public static void bind(View itemView, SimpleDateFormat dateFormat, MonthNameFormatter monthNameFormatter, ConfirmingAdvance advance, AdvanceItemListener listener){
    	bindAdvance(itemView, dateFormat, monthNameFormatter, advance, true , listener);
    }
    
	/**
	 * Returns early on a null view or advance. Any other view must hold every id looked up below.
	 */
	public static void bindAdvance(final View itemView, final SimpleDateFormat dateFormat, MonthNameFormatter monthNameFormatter, final ConfirmingAdvance advance, boolean showSelectedItemCheckBox, final AdvanceItemListener listener){
		
		if (itemView == null) {
            return;
        }
        
        if (advance == null) {
            return;
        }
        
        TextView dayTextView = (CustomTextView) itemView.findViewById(R.id.dayTextView);
        TextView monthTextView = (CustomTextView) itemView.findViewById(R.id.monthTextView);
		TextView yearTextView = (CustomTextView) itemView.findViewById(R.id.yearTextView);
        TextView descTextView = (CustomTextView) itemView.findViewById(R.id.descTextView);
        TextView subDescTextView = (CustomTextView) itemView.findViewById(R.id.subDescTextView);
        
        DecimalTextView amountTextView = (DecimalTextView) itemView.findViewById(R.id.amountTextView);
        CheckBox selectedCheckBox = (CustomCheckBox) itemView.findViewById(R.id.selectedItemCheckBox);
        
        Resources res = itemView.getResources();
        
        if(!showSelectedItemCheckBox)
        	selectedCheckBox.setVisibility(View.GONE);
        else{
        	selectedCheckBox.setVisibility(View.VISIBLE);
        	selectedCheckBox.setChecked(advance.isSelected());
        	selectedCheckBox.setEnabled(true);
            
            // The handler inverts the model's flag rather than reading the checkbox, so the model
            // stays the source of the selection. Each bind installs a new handler capturing the
            // advance now shown, so a recycled row updates the right record.
            selectedCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean selection = !advance.isSelected();
					
					advance.setSelected(selection);
					
					if(listener != null)
						listener.onSelectionChanged();
				}
			});
        }
        
        subDescTextView.setVisibility(View.VISIBLE);
        
        // With null resources nothing below runs, and the texts keep whatever an earlier bind
        // left.
        if (advance != null && res != null) {

            BigDecimal amount = advance.getAmount();
            int color = (amount != null && amount.signum()==-1 )? res.getColor(R.color.rm2) : res.getColor(R.color.km1);
            
            amountTextView.setTextColor(color);
            
            descTextView.setText(advance.getInvoiceId());
            subDescTextView.setText(advance.getName());
            
            Date date = advance.getExpirationDate();
            
            // "--" stands in when there is no expiration date. Example: a dateFormat of "dd" and a
            // date on the 5th give day "05", and the formatter's short month is upper-cased in the
            // default locale.
            String day = "--";
            String month = "--";
            
            if(date!=null){
            	day = dateFormat.format(date) ;
            	month = monthNameFormatter.formatShortMonth(date).toUpperCase(Locale.getDefault());
            }
            
            dayTextView.setText(day);
            monthTextView.setText(month);
            
            amountTextView.setBigDecimalAmount(advance.getAmount(), advance.getCurrency());
        
            // Without a date, the year view keeps the text from a previous bind.
            if (date != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				yearTextView.setText(String.valueOf(year));
			}
   
        }
		
	}
}
