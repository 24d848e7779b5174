package com.rensatec.netcashar.core.ui.options;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.commons.ui.widget.CustomWidgetUtils;
import com.rensatec.netcashar.core.ui.FontManager;
import com.rensatec.netcashar.util.Tools;

import java.util.List;

/**
 * Shows the options as a full-width button list anchored at the bottom of the screen. Picks are
 * reported through OnOptionSelectedListener.
 */
public class ContextualOptionsDialogFragment extends androidx.fragment.app.DialogFragment {

	// The layout for the content of the menu
	private LinearLayout contentLayout;

	// The listener to inform the creator of the dialog about the user's option selection.
	private OnOptionSelectedListener listener;

	// The options to display
	private ContextualOptions options;

	/**
	 * Interface definition for options selected on the contextual options dialog.
	 */
	public interface OnOptionSelectedListener {

		/**
		 * Inform that this option was selected on this dialog.
		 */
		public void onOptionSelected(ContextualOptionsDialogFragment dialog, ContextualOption option);
	}

	/**
	 * Adds a button for each option to the content layout of the dialog.
	 */
	private void addOptionButtons() {

		// With no options the content layout is left empty. refreshOptions has already cleared it,
		// so it ends up blank.
		if (this.options != null) {

			List<ContextualOption> options = this.options.getOptions();
			androidx.fragment.app.FragmentActivity context = getActivity();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			Resources resources = getResources();

			// Typeface shared by all option buttons
			Typeface typeface = null;

			FontManager fontManager = CustomWidgetUtils.getFontManager(getActivity());

			// Without a FontManager the buttons keep the platform default typeface.
			if (fontManager != null) {
				typeface = fontManager.getTypeface(FontManager.DEFAULT_FAMILY, FontManager.FontStyle.NORMAL);
			}

			// Create a button for each option
			for (int i = 0; i < options.size(); i++) {

				// Final so each click listener captures the option of its own iteration.
				final ContextualOption option = options.get(i);
				final Button button = new Button(context); // Normal button with combination of icon+text

				if (typeface != null) {
					button.setTypeface(typeface);
				}

				button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				// Ten units between the icon and the label, converted by Tools.dpToPixelsRes.
				button.setCompoundDrawablePadding(Tools.dpToPixelsRes(resources, 10));
				button.setText(option.getLabel());
				// Passing 0 for top, right and bottom leaves only a left icon. An icon id of 0
				// gives no icon at all.
				button.setCompoundDrawablesWithIntrinsicBounds(option.getIconResId(), 0, 0, 0);
				button.setTextColor(resources.getColor(R.color.kmw));
				// The size is already converted to pixels, so it is set as COMPLEX_UNIT_PX to
				// avoid scaling it a second time.
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.dpToPixelsRes(resources, 16));
				button.setBackgroundResource(R.drawable.background_as_option);

				// Add listener to communicate it to the activity that created the dialog on click
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Clicks made before setListener is called are ignored.
						if (listener != null) {
							listener.onOptionSelected(ContextualOptionsDialogFragment.this, option);
						}
					}
				});

				// One LayoutParams instance is shared by every button: full width, height wrapping
				// the content.
				contentLayout.addView(button, params);
			}
		}
	}

	/**
	 * Creates an instance of this fragment that represents a dialog with the specified options to display.
	 */
	public static ContextualOptionsDialogFragment newInstance(ContextualOptions options) {

		ContextualOptionsDialogFragment fragment = new ContextualOptionsDialogFragment();
		Bundle args = new Bundle();

		// Stored under the class simple name. restoreOptions reads the same key, so the two must
		// change together.
		args.putSerializable(ContextualOptionsDialogFragment.class.getSimpleName(), options);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Restore the options of the dialog from the given bundle
	 */
	private void restoreOptions(Bundle savedInstanceState) {

		if (savedInstanceState != null) {

			// A bundle without this key leaves options null, and no buttons are added.
			this.options = (ContextualOptions) savedInstanceState.getSerializable(ContextualOptionsDialogFragment.class
					.getSimpleName());
		}
	}

	/**
	 * Rebuilds the buttons from the current options. Clearing first means repeated calls do not
	 * duplicate buttons. contentLayout must already be set.
	 */
	public void refreshOptions() {

		this.contentLayout.removeAllViews();
		addOptionButtons();
	}

	/**
	 * Sets the listener to notify about selected options.
	 */
	public void setListener(OnOptionSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Static, so one title is shared by every instance and stays until replaced. It is only
	 * applied in offline mode.
	 */
	private static String title;

	public static void setTitle(String textTitle) {
		title = textTitle;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore options
		restoreOptions(getArguments());
	}

	@SuppressLint("InflateParams")
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog actionSheetDialog = new Dialog(getActivity(), R.style.ActionSheetTheme);

		// Create and set view layout
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogfragment_contextual_options, null);

		actionSheetDialog.setContentView(view);

		// Set properties
		actionSheetDialog.setCancelable(true);
		actionSheetDialog.setCanceledOnTouchOutside(true);

		// Window animation, position and size
		Window window = actionSheetDialog.getWindow();
		window.setWindowAnimations(R.style.ActionSheetAnimations);
		// Anchored to the bottom edge. Its width is the screen width minus the side margin on each
		// side.
		window.setGravity(Gravity.BOTTOM);

		// The width is the screen width minus the side margins
		window.setLayout(getResources().getDisplayMetrics().widthPixels
				- (2 * getResources().getDimensionPixelSize(R.dimen.margin_contextual_options)), LayoutParams.WRAP_CONTENT);

		// Title view: shows the title in offline mode and dismisses the dialog on click
		if (view != null) {

			View optionsView = view.findViewById(R.id.contextualOptionsView);

			// The same view as optionsView, cast to CustomTextView.
			TextView optionsText = (CustomTextView) view.findViewById(R.id.contextualOptionsView);

			// Outside offline mode the title keeps whatever text the layout defines.
			if(NetCashApplication.isOfflineMode()){

				optionsText.setText(title);
			}

			optionsView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					dismiss();
				}
			});
		}

		if (view != null) {
			contentLayout = (LinearLayout) view.findViewById(R.id.contentMenuLayout);
		}
		// Must run after contentLayout is looked up, because refreshOptions clears and fills it.
		refreshOptions();

		return actionSheetDialog;
	}

}
