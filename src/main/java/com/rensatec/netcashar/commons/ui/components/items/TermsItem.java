/*
 * Binds a terms-and-conditions row: an accept checkbox and an info button that forward events to a
 * TermsListener. The listener is kept in one static field shared by every bound row, and the
 * handlers read that field when the event fires. As a result, the latest setTerms call decides who
 * receives events from all rows. setTermsAsText runs setTerms and can then replace the checkbox
 * with plain text.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomCheckBox;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class TermsItem extends Model04Item {
	/**
	 * Shared by all rows, and stays referenced until the next setTerms call replaces it.
	 */
	private static TermsListener listener;

	public static void setChecked(View terminos, boolean checked) {
		if (terminos != null) {
			CustomCheckBox checkBox = (CustomCheckBox) terminos.findViewById(R.id.acceptCheckBox);
			if (checkBox != null) {
				// CompoundButton.setChecked notifies the change listener when the state changes,
				// so this call can reach onTermsChecked.
				checkBox.setChecked(checked);
			}
		}
	}

	public static void setTerms(View terminos, String terminosTextAcceptBox, TermsListener listener) {
		if (terminos != null) {
			// Assigned before any view lookup, so even passing a null listener replaces the
			// previous one and silences every row.
			TermsItem.listener = listener;
			CustomCheckBox checkBox = (CustomCheckBox) terminos.findViewById(R.id.acceptCheckBox);
			ImageView button = (ImageView) terminos.findViewById(R.id.termsButton);

			// The button is used before the null check below, so the layout must contain
			// termsButton.
			button.setImageResource(R.drawable.icn_t_iconlib_l11k);
			// Seteo checkbox
			if (checkBox != null) {
				checkBox.setText(terminosTextAcceptBox);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
						if (TermsItem.listener != null) {
							// Reads the static field at event time rather than the listener passed
							// to this call.
							TermsItem.listener.onTermsChecked(isChecked);
						}
					}
				});
			}

			// Seteo botón
			if (button != null) {
				button.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (TermsItem.listener != null) {
							TermsItem.listener.onTermsClick();
						}
					}
				});
			}
		}

	}

	/**
	 * Binds as setTerms does. Unless addDefaultTwoRowsContent is set, it then hides the checkbox
	 * and the content size text and shows termsText as plain text instead.
	 */
	public static void setTermsAsText(View term, String termsText, TermsListener listener, boolean addDefaultTwoRowsContent) {
		// setTerms also puts termsText on the checkbox. When the checkbox is then hidden, the same
		// text moves to termsTextView. When addDefaultTwoRowsContent is true, only the setTerms
		// binding applies.
		setTerms(term, termsText, listener);
		if (term != null) {
			// Esconde el checkbox
			if (!addDefaultTwoRowsContent) {
				CustomCheckBox checkBox = (CustomCheckBox) term.findViewById(R.id.acceptCheckBox);
				// These lookups assume the layout has acceptCheckBox, termsTextView and
				// contentSizeTextView.
				checkBox.setVisibility(View.GONE);
				// Muestra el texto plano
				CustomTextView textView = (CustomTextView) term.findViewById(R.id.termsTextView);
				textView.setVisibility(View.VISIBLE);
				textView.setText(termsText);
				CustomTextView content = (CustomTextView) term.findViewById(R.id.contentSizeTextView);
				content.setVisibility(View.GONE);

			}
		}

	}

	public static interface TermsListener {
		void onTermsChecked(boolean checked);
		void onTermsClick();
	}
}
