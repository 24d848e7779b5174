/*
 * Inflates a panel with an image and four texts and fills it with either a manager or a user;
 * helper methods change only the image. createPnl11WithImageItem tags the view so
 * isPnl11WithImageItem can recognise it. In every bind the first text is hidden and texts two to
 * four carry the data. The user variants fall back to generic resource strings when no user data
 * exists, and bindUserWithImage also asks the inherited loadImage to fill the picture from an
 * ImageCache. Every method ignores a null view.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseImageHelper;
import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.core.ImageCache;
import com.rensatec.netcashar.util.DrawableUtils;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.model.Manager;
import com.rensatec.netcashar.model.PendingOperationDetail;
import com.rensatec.netcashar.model.User;

public class Pnl11WithImageItemUi extends BaseImageHelper {


    // ================================================================================================================
    // CONSTANTS
    // ================================================================================================================

    private static final String PNL11_TAG = "Pnl11WithImageItem";


    // ================================================================================================================
    // BASIC METHODS
    // ================================================================================================================

    public static boolean isPnl11WithImageItem(View view) {
        // The constant is on the left of equals, so an untagged view gives false instead of
        // throwing.
        return PNL11_TAG.equals(view.getTag());
    }


    // ================================================================================================================
    // CREATE METHODS
    // ================================================================================================================

    public static View createPnl11WithImageItem(Context context, ViewGroup parent) {
        // PNL 11
        return BaseViewHelper.inflateWithTag(context, parent, PNL11_TAG, R.layout.item_pnl11_with_image);
    }


    // ================================================================================================================
    // BIND METHODS
    // ================================================================================================================

    public static void bindManager(View view, Manager manager) {
        if (view != null) {

            // Get resources
            Resources resources = view.getResources();

            // Get elements
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
            TextView textView02 = (CustomTextView) view.findViewById(R.id.textView02);
            TextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
            TextView textView04 = (CustomTextView) view.findViewById(R.id.textView04);

            // Set layout configuration
            textView01.setVisibility(View.GONE);
            // This layout state is applied before the manager is checked, so even with a null
            // manager the first text is hidden and the fourth is shown, while the texts and icon
            // keep their previous content.
            textView04.setVisibility(View.VISIBLE);

            // Set initial values
            if (manager != null && resources != null) {
                String managerName = manager.getName();
                String managerOffice = manager.getOffice();
                // A null name or office is shown as an empty string; the third text shows the
                // localised branch label converted to upper case by Tools.toUpperCaseLocale.
                textView02.setText(managerName != null ? managerName : "");
                textView03.setText(Tools.toUpperCaseLocale(resources.getString(R.string.branch)));
                textView04.setText(managerOffice != null ? managerOffice : "");
                imageView.setImageDrawable(DrawableUtils.getDrawableCompat(resources, R.drawable.icn_t_iconlib_d01_b1_xl));
            }
        }
    }

    /**
     * Shows the placeholder picture with a user's name, id and status text, or generic texts when
     * there is no user.
     */
    public static void bindUser(View view, User user) {
        if (view != null) {

            // Get resources
            Resources resources = view.getResources();

            // Get elements
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
            TextView textView02 = (CustomTextView) view.findViewById(R.id.textView02);
            TextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
            TextView textView04 = (CustomTextView) view.findViewById(R.id.textView04);

            // Set layout configuration
            imageView.setImageDrawable(DrawableUtils.getDrawableCompat(resources, R.drawable.icn_t_iconlib_j03_b1_xl3));

            textView01.setVisibility(View.GONE);

            // Set initial values
            if (resources != null) {
                // With a null user, all three lines come from the generic pending-operation
                // strings; otherwise the user's values are used as returned.
                String userName = (user != null ? user.getUsername() : resources.getString(R.string.pending_user_operation_generic_name));
                String userId = (user != null ? user.getId() : resources.getString(R.string.pending_user_operation_generic_user_id));
                String userStatus = (user != null ? user.getUserStatusText() : resources.getString(R.string.pending_user_operation_generic_status));

                // Set user values
                textView02.setText(userName);
                textView03.setText(userId);
                textView04.setText(userStatus);
            }
        }
    }

    /**
     * Works like bindUser, but reads the texts from the user's pending operation detail and then
     * loads the user's picture.
     */
    public static void bindUserWithImage(View view, User user, ImageCache imageCache) {
        if (view != null) {
            // Get resources
            Resources resources = view.getResources();

            // Get elements
            ImageView imageViewPicture = (ImageView) view.findViewById(R.id.imageView);
            TextView textView01 = (CustomTextView) view.findViewById(R.id.textView01);
            TextView textView02 = (CustomTextView) view.findViewById(R.id.textView02);
            TextView textView03 = (CustomTextView) view.findViewById(R.id.textView03);
            TextView textView04 = (CustomTextView) view.findViewById(R.id.textView04);

            // Set layout configuration
            imageViewPicture.setImageDrawable(DrawableUtils.getDrawableCompat(resources, R.drawable.icn_t_iconlib_j03_b1_xl3));

            textView01.setVisibility(View.GONE);

            // Set initial values
            if (resources != null) {
                // The fallback applies when either the user or its pending-operation detail is
                // null: a user with no detail still shows the three generic strings.
                PendingOperationDetail pendingOpDetail = (user != null ? user.getPendingOpDetail() : null);
                String userName = pendingOpDetail != null ? pendingOpDetail.getUsername() : resources.getString(R.string.pending_user_operation_generic_name);
                String userId = pendingOpDetail != null ? pendingOpDetail.getId() : resources.getString(R.string.pending_user_operation_generic_user_id);
                String userStatus = pendingOpDetail != null ? pendingOpDetail.getUserStatusText() : resources.getString(R.string.pending_user_operation_generic_status);

                textView02.setText(userName);
                textView03.setText(userId);
                textView04.setText(userStatus);
            }

            // The placeholder set above stays visible until loadImage fills the picture; for a
            // null user a null image is passed together with the placeholder id.
            loadImage(imageCache, user != null ? user.getUserImage() : null, imageViewPicture, R.drawable.icn_t_iconlib_j03_b1_xl3);
        }
    }


    public static void setImageResource(View view, int resId) {
        // Only positive resource ids are applied; 0 or a negative id leaves the current image in
        // place.
        if (view != null && resId > 0) {

            // Get elements
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

            // Update image
            imageView.setImageResource(resId);
        }
    }

    public static void setImageBitmap(View view, Bitmap bitmap) {
        // A null bitmap is ignored, and the current image is kept.
        if (view != null && bitmap != null) {

            // Get elements
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

            // Update image
            imageView.setImageBitmap(bitmap);
        }
    }
}
