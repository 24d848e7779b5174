/*
 * Binds a message row made of a text, an optional left icon and an optional right icon.
 * getViewHolder looks up the three child views once and caches them in the view's tag, so later
 * binds to the same recycled row skip findViewById. showMessage covers the case where both icons
 * are shown. showMessageWithIcons lets the caller hide either icon.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class MessageItem extends BaseViewHelper {

	static class MessageViewHolder {

		CustomTextView messageTextView;

		ImageView leftIconImageView;
		ImageView rightIconImageView;
	}

	private static MessageViewHolder getViewHolder(View messageItemView) {
		MessageViewHolder holder;
		// The instanceof test also fails for a null tag or a tag of another type. In that case a
		// fresh holder is built and replaces the existing tag.
		if (messageItemView.getTag() instanceof MessageViewHolder) {
			holder = (MessageViewHolder) messageItemView.getTag();
		} else {
			holder = new MessageViewHolder();
			holder.messageTextView = (CustomTextView) messageItemView.findViewById(android.R.id.message);
			holder.leftIconImageView = (ImageView) messageItemView.findViewById(R.id.mssg03LeftIcon);	
			holder.rightIconImageView = (ImageView) messageItemView.findViewById(R.id.mssg03RightIcon);
			messageItemView.setTag(holder);
		}
		return holder;
	}

	public static void showMessage(View messageItemView, String text, int iconId) {
		// For example, showMessage(v, text, icon) is the same as showMessageWithIcons(v, text,
		// true, icon, true).
		showMessageWithIcons(messageItemView, text, true, iconId, true);
	}

	public static void showMessageWithIcons(View messageItemView, String text, boolean userIcon, int iconId, boolean matriculaIcon) {
		MessageViewHolder holder = getViewHolder(messageItemView);
		holder.messageTextView.setText(text);
		setLeftIconVisible(userIcon, holder);
		setRightIcon(iconId, matriculaIcon, holder);		
	}

	private static void setLeftIconVisible(boolean userIcon, MessageViewHolder holder) {
		holder.leftIconImageView.setVisibility(userIcon ? View.VISIBLE : View.GONE);
	}

	private static void setRightIcon(int iconId, boolean matriculaIcon, MessageViewHolder holder) {	
		// The resource is applied even when matriculaIcon is false; only the visibility differs.
		holder.rightIconImageView.setImageResource(iconId);
		holder.rightIconImageView.setVisibility(matriculaIcon ? View.VISIBLE : View.GONE);
	}

}
