/*
 * Binds a message row with text, a left icon and a right icon whose drawable the caller chooses.
 * bind and bindWithIcon both route to bindFull, which reads the views from a Holder cached in the
 * view's tag.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class Mssg03Item extends BaseViewHelper {

	static class Holder {
		CustomTextView textView;
		ImageView leftIcon;
		ImageView rightIcon;
	}

	private static Holder getHolder(View convertView) {
		Holder holder = (convertView.getTag() instanceof Holder) ? (Holder) convertView.getTag() : null;

		if (holder == null) {
			holder = new Holder();
			holder.textView = (CustomTextView) convertView.findViewById(android.R.id.message);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.mssg03LeftIcon);
			holder.rightIcon = (ImageView) convertView.findViewById(R.id.mssg03RightIcon);

			convertView.setTag(holder);
		}

		return holder;
	}

	public static void bind(View convertView, String text) {
		// Shows the left icon and hides the right icon, passing resource id 0.
		bindFull(convertView, text, true, 0, false);
	}

	public static void bindWithIcon(View convertView, String text, int drawableResId) {
		// Shows both icons, with the right one showing drawableResId.
		bindFull(convertView, text, true, drawableResId, true);
	}

	/**
	 * Sets the text, then the left icon, then the right icon. Each call writes all three, so a
	 * recycled row keeps nothing from its last bind.
	 */
	public static void bindFull(View convertView, String text, boolean showLeftIcon, int drawableResId,
			boolean showRightIcon) {
		Holder holder = getHolder(convertView);

		holder.textView.setText(text);
		setLeftIconVisible(showLeftIcon, holder);
		setRightIcon(drawableResId, showRightIcon, holder);
	}

	private static void setLeftIconVisible(boolean value, Holder holder) {
		holder.leftIcon.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	private static void setRightIcon(int drawableResId, boolean showIcon, Holder holder) {

		// The image is set even when the icon is then hidden.
		holder.rightIcon.setImageResource(drawableResId);
		holder.rightIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
	}
}
