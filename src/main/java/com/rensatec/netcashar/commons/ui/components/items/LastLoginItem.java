package com.rensatec.netcashar.commons.ui.components.items;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.util.Tools;

import java.util.Date;

/**
 * Helper class to work the last login item layout.
 */
public class LastLoginItem extends BaseViewHelper {

	/**
	 * Builds the holder once and stores it in the tag, so later calls on the same view reuse the
	 * looked-up children.
	 */
	private static LastLoginHolder getHolder( final View view ) {
		final LastLoginHolder lastLoginHolder;
		if( view.getTag() instanceof LastLoginHolder ) {
			lastLoginHolder = (LastLoginHolder) view.getTag();
		} else {
			lastLoginHolder = new LastLoginHolder();
			
			lastLoginHolder.usernameTextView = (CustomTextView) view.findViewById( R.id.loggedUsernameTextView );
			lastLoginHolder.companyTextView = (CustomTextView) view.findViewById( R.id.loggedCompanyTextView );
			lastLoginHolder.lastConnectionTextView = (CustomTextView) view.findViewById( R.id.lastConnectionDateTimeTextView );
			lastLoginHolder.avatarImageView = (ImageView) view.findViewById( R.id.lastLoggedAvatarImageView );
			
			view.setTag( lastLoginHolder );
		}
		
		return lastLoginHolder;
	}

	/**
	 * Binds the values to the item.
	 * @param view The item properly inflated.
	 * @param userName The name of the logged user.
	 * @param userAlias The text shown below the user name.
	 * @param lastLoginDateTime The date of the last connection.
	 * @param showLastLogin "S" to show the last connection, anything else hides it.
	 */
	public static void bindLastLogin( final View view,
									  final String userName, final String userAlias,
									  final Date lastLoginDateTime, final String showLastLogin) {
		final LastLoginHolder lastLoginHolder = getHolder( view );
		if( lastLoginHolder != null ) {
			lastLoginHolder.usernameTextView.setText( userName );
			lastLoginHolder.companyTextView.setText( userAlias );


			// The constant goes first, so a null flag hides the line like any other value. GONE
			// also removes the line's space.
			if("S".equals(showLastLogin)) {

				// With resources the date goes into the labelled string; otherwise the bare
				// formatted date is shown.
				String tempText = (view != null && view.getResources() != null) ? view.getResources().getString(R.string.last_connection_datetime_label, Tools.formatDateTime(lastLoginDateTime)) : Tools.formatDateTime(lastLoginDateTime);
				lastLoginHolder.lastConnectionTextView.setText(tempText);
				lastLoginHolder.lastConnectionTextView.setVisibility(View.VISIBLE);
			}else{
				lastLoginHolder.lastConnectionTextView.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Can run before bindLastLogin; the holder is then built here on first use.
	 */
	public static void setAvatar( final View view, final Bitmap bitmap ) {
		final LastLoginHolder lastLoginHolder = getHolder( view );
		if( lastLoginHolder != null ) {
			lastLoginHolder.avatarImageView.setImageBitmap( bitmap );
		}
	}
	
	static class LastLoginHolder {
		CustomTextView usernameTextView;
		CustomTextView companyTextView;
		CustomTextView lastConnectionTextView;
		ImageView avatarImageView;
	}
}
