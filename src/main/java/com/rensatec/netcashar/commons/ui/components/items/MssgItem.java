/*
 * Binds alert-style message rows. It sets the text, then picks an icon and a background from the
 * message type. WARNING and ERROR look the same. INFO and ADVISE share an icon but use different
 * backgrounds. The looked-up views are cached in a holder stored in the row's tag.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class MssgItem extends BaseViewHelper {

	/**
	 * The five alert kinds accepted by bindType.
	 */
	public enum MessageType {

		OK, INFO, ADVISE, ERROR, WARNING;
	}

	private static class MssgHolder {

		CustomTextView messageTextView;
		ImageView alertIcon;
		LinearLayout container;
	}

	private static MssgHolder getHolder(View itemView) {

		MssgHolder holder;

		if (itemView.getTag() instanceof MssgHolder) {
			holder = (MssgHolder) itemView.getTag();
		} else {
			holder = new MssgHolder();

			holder.messageTextView = (CustomTextView) itemView.findViewById(R.id.mssgItemTextView);
			holder.alertIcon = (ImageView) itemView.findViewById(R.id.alrtIcon);

			// The root itself must be a LinearLayout, or this cast throws ClassCastException. Its
			// background is what bindType recolors.
			holder.container = (LinearLayout) itemView;

			itemView.setTag(holder);

		}

		return holder;

	}

	public static View create(Context context, ViewGroup parent) {

		return inflateWithTag(context, parent, "com.rensatec.netcashar.commons.ui.components.items.MssgItem", R.layout.item_mssg);

	}

	/**
	 * messageType must not be null, since switching on a null enum throws NullPointerException.
	 */
	public static void bindType(View itemView, String message, MessageType messageType) {

		MssgHolder holder = getHolder(itemView);

		holder.messageTextView.setText(message);

		// Every constant has a case, so each type sets both the icon and the background.
		if (itemView.getResources() != null) {
			switch (messageType) {
			case OK:
				holder.alertIcon.setImageResource(R.drawable.icn_success);
				holder.container.setBackgroundResource(R.drawable.alrt02_bkg);
				break;
			case INFO:

				holder.alertIcon.setImageResource(R.drawable.icn_info_b1);
				holder.container.setBackgroundResource(R.drawable.alrt04_bkg);
				break;
			case ADVISE:

				holder.alertIcon.setImageResource(R.drawable.icn_info_b1);
				holder.container.setBackgroundResource(R.drawable.alrt03_bkg);
				break;
			case WARNING:
			case ERROR:

				holder.alertIcon.setImageResource(R.drawable.icn_error);
				holder.container.setBackgroundResource(R.drawable.alrt01_bkg);

				break;
			}
		}
	}

}
