/*
 * Renders a user as an item_lst24 row tagged "Lst24Item". bindUser delegates to
 * bindUserWithProgress with progress enabled. That method reads the user's fields, picks a status
 * color, fills the text views and progress bar, and starts the photo load through loadImage. A
 * null user still fills the row with empty values and the gm3 status color, while a null view does
 * nothing. The progress bar is shown only when a pending operation text exists and progress
 * display is requested.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseImageHelper;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.User;

/**
 * The Class extends from the view helper class and create the representation
 * of an user as a row in a view.
 */
public class UserItem extends BaseImageHelper {

	public static boolean isLst24Item(View convertView) {
		Object tag = convertView.getTag();
		return "Lst24Item".equals(tag);
	}

	public static View createLst24Item(Context context, ViewGroup parent) {
		return BaseViewHelper.inflateWithTag(context, parent, "Lst24Item", R.layout.item_lst24);
	}

	/**
	 * This method sets the user information to the view's objects.
	 * 
	 * @param v
	 *            the view
	 * @param user
	 *            the user
	 * @param imageCache
	 *            cache for the image
	 */
	public static void bindUser(View v, User user, ImageCache imageCache) {
		bindUserWithProgress(v, user, imageCache, true);
	}

	/**
	 * This method sets the user values with a progress bar.
	 * 
	 * @param v
	 *            the view
	 * @param user
	 *            the user
	 * @param imageCache
	 *            the cache for images
	 * @param showProgress
	 *            if it is necessary show the progress bar
	 */
	public static void bindUserWithProgress(View v, User user, ImageCache imageCache, boolean showProgress) {
		if (null != v) {
			String desc1 = null;
			String pendingOperation = null;
			String nameText = null;
			String imageUrl = null;
			String desc2 = null;
			String statusLabel = null;
			boolean isSigner = false;
			// Starts at 0, but getValidationPercentage may replace it with null, which the
			// progress code checks.
			Double validationPercent = 0d;

			Resources r = v.getResources();
			// gm3 is also the color used for a null user, because the status switch runs only for
			// a non-null user.
			int colorResValue = R.color.gm3;

			if (user != null) {
				imageUrl = user.getUserImage();
				nameText = user.getUsername();
				isSigner = user.isSigner();
				desc2 = user.getId();
				pendingOperation = user.getPendingOperationTypeText();

				validationPercent = user.getValidationPercentage();

				desc1 = user.getUserTypeText();
				statusLabel = user.getUserStatusText();

				switch (user.getUserStatus()) {
				case ACTIVE:
					colorResValue = R.color.gm3;
					break;
				case BLOCKED:
				case HELPDESK_BLOCK:
					colorResValue = R.color.rm4;
					break;
				default:
					colorResValue = R.color.km4;
					break;
				}
			}

			int color = r.getColor(colorResValue);

			TextView nameTextView = (CustomTextView) v.findViewById(R.id.nameTextView);
			TextView statusTextView = (CustomTextView) v.findViewById(R.id.statusTextView);
			TextView desc1TextView = (CustomTextView) v.findViewById(R.id.desc1TextView);
			TextView desc2TextView = (CustomTextView) v.findViewById(R.id.desc2TextView);
			ImageView userImageView = (ImageView) v.findViewById(R.id.userImageView);
			TextView pendingOperationTextView = (CustomTextView) v.findViewById(R.id.pendingOperationTextView);

			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.statusProgressBar);
			if (showProgress && !TextUtils.isEmpty(pendingOperation)) {
				int validationPercentInt = 0;
				int maxPercent = 0;

				if (validationPercent != null) {
					// Any positive fraction rounds up, with a secondary progress of 100: 42.3
					// becomes 43, and 0.2 becomes 1. A value of 0 or below leaves both progress
					// and secondary progress at 0.
					double ceil = Math.ceil(validationPercent.doubleValue());
					if (ceil > 0) {
						validationPercentInt = (int) ceil;
						maxPercent = 100;
					}
				}
				progressBar.setProgress(validationPercentInt);
				progressBar.setSecondaryProgress(maxPercent);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				// The bar is hidden with GONE when either condition fails, including rows bound by
				// bindUser that have no pending operation.
				progressBar.setVisibility(View.GONE);
			}

			nameTextView.setText(nameText);
			statusTextView.setText(statusLabel);
			statusTextView.setTextColor(color);

			String signer;
			if (isSigner) {
				signer = r.getString(R.string.signer_substring);
			} else {
				signer = r.getString(R.string.no_signer_substring);
			}
			// A null user gives an empty line. Otherwise the type text, or an empty string when it
			// is missing, is joined to the signer text with " - " and uppercased through
			// Tools.toUpperCaseLocale, so a missing type yields a line that starts with " - ".
			desc1TextView.setText(user == null ? "" : Tools.toUpperCaseLocale((desc1 != null ? desc1 : "") + " - " + signer));

			desc2TextView.setText(desc2);

			// An empty text is written explicitly so that a reused row does not keep an earlier
			// user's pending operation.
			if (!TextUtils.isEmpty(pendingOperation)) {
				pendingOperationTextView.setText(pendingOperation);
			} else {
				pendingOperationTextView.setText("");
			}

			// Loading user photo.
			loadImage(imageCache, imageUrl, userImageView, R.drawable.icn_t_iconlib_j03_b1_xl1);
		}
	}

}
