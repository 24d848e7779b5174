/*
 * Builds a toolbar view by inflating a caller-supplied layout into itself and filling a left and a
 * right container with option views supplied by an ActionBarListener. The reload methods clear a
 * container and then query the listener again, so items do not pile up across reloads, and a click
 * on any item goes back to the same listener's onItemSelected. The left section shows either the
 * listener's items or, when it provides none and an icon was set through showLeftIcon, a single
 * clickable icon. setTexts, setTitle and the two setCenterImage methods switch the center area
 * between the title and subtitle pair and the center image.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;
import com.rensatec.netcashar.core.ui.options.ContextualOption;
import com.rensatec.netcashar.core.ui.options.ContextualOptions;
import com.rensatec.netcashar.util.Tools;

import java.util.List;

/**
 * Action bar with a title, a subtitle, a center image and left and right item sections.
 */
public class ActionBarComponent extends LinearLayout {

    /**
     * Hosts for the option views; both are looked up by id in initViews, so the inflated layout
     * must contain them.
     */
    private LinearLayout leftContainer, rightContainer;

    private CustomTextView titleView;

    private CustomTextView subtitleView;

    private ImageView centerImageView;

    /**
     * Set by showLeftIcon and cleared by clearLeftSection; this and the next two fields drive the
     * icon placed in the left container, not centerImageView.
     */
    private boolean centerImageEnabled;

    private int centerImageResId;

    private OnClickListener centerImageClickListener;

    /**
     * Shared by every option view added by addItemViews: a width from the actionbar_items_min_size
     * dimension, full height and a weight of 17.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    private List<ContextualOption> leftItems;

    private List<ContextualOption> rightItems;

    /**
     * Provides both item lists and receives clicks; when null, refreshing adds no items, but it
     * must be set before any item is clicked.
     */
    private ActionBarListener listener;

    public interface ActionBarListener {
        boolean hasLeftItems();

        ContextualOptions getLeftItems();

        boolean hasRightItems();

        ContextualOptions getRightItems();

        void onItemSelected(ContextualOption clickedItem);
    }

    public ActionBarComponent(Context context, int toolbarResId) {
        super(context);
        initViews(context, toolbarResId);
    }

    /**
     * Inflates one view per option of the chosen side and appends it to that side's container
     * without clearing it, so callers remove old views first; a null or empty list adds nothing.
     */
    private void addItemViews(boolean left) {
        List<ContextualOption> items;
        LinearLayout container;

        if (left) {
            items = leftItems;
            container = leftContainer;
        } else {
            items = rightItems;
            container = rightContainer;
        }

        if (null != items && items.size() > 0) {
            Context context = getContext();

            for (final ContextualOption option : items) {
                View view = option.createView(context);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener field is read at click time, so replacing it through
                        // setListener redirects clicks on views already shown.
                        listener.onItemSelected(option);
                    }
                });
                container.addView(view, itemLayoutParams);
            }
        }
    }

    /**
     * Listener items take priority over the icon, which is added only when the listener is null or
     * reports no left items. If the listener reports items but returns null options, the section
     * stays empty and the icon is not used either.
     */
    private void refreshLeftSection() {
        // load the items from the listener when it provides them
        if (listener != null && listener.hasLeftItems()) {
            ContextualOptions options = listener.getLeftItems();
            if (options != null) {
                leftItems = options.getOptions();
                addItemViews(true);
            }
        } else if (centerImageEnabled) {
            try {
                // add the icon to the left section
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                // 5 dp converted to pixels for the current screen density.
                params.leftMargin = Tools.dpToPixelsRes(getResources(), 5);

                imageView.setLayoutParams(params);
                // An unknown id throws Resources.NotFoundException before addView runs, so the
                // section is left without an icon rather than with an empty image view.
                imageView.setImageResource(centerImageResId);

                leftContainer.addView(imageView);

                imageView.setOnClickListener(centerImageClickListener);

            } catch (Resources.NotFoundException e) {
                // do not show
            }
        }

    }

    private void refreshRightSection() {
        // load the items from the listener when it provides them
        if (listener != null && listener.hasRightItems()) {
            ContextualOptions options = listener.getRightItems();
            if (options != null) {
                rightItems = options.getOptions();
                addItemViews(false);
            }
        }
    }

    public void hideLeftSection() {
        // INVISIBLE keeps the container's space in the layout, unlike GONE.
        leftContainer.setVisibility(INVISIBLE);
    }

    public void clearLeftSection() {
        // With the icon disabled, a later reloadLeftSection does not bring it back until
        // showLeftIcon is called again.
        centerImageEnabled = false;
        leftContainer.removeAllViews();
    }

    public void reloadLeftSection() {
        // Removing first keeps reloads from duplicating views, since addItemViews and the icon
        // branch only append.
        leftContainer.removeAllViews();
        refreshLeftSection();
    }

    public void reloadRightSection() {
        rightContainer.removeAllViews();
        refreshRightSection();
    }

    /**
     * Stores the icon and its click handler and rebuilds the left section at once; if the listener
     * supplies left items, those are shown instead of the icon.
     */
    public void showLeftIcon(int imgResource, OnClickListener listener) {
        this.centerImageClickListener = listener;
        this.centerImageResId = imgResource;
        centerImageEnabled = true;
        reloadLeftSection();
    }

    /**
     * Set the texts to show in this component.
     * <i>Title</i> and <i>Subtitle</i> are optional, so you can send null or empty values in these params.
     *
     * @param title        Title for the toolbar
     * @param subtitle     Subtitle for the toolbar
     * @param titleGravity gravity for the title if needed
     * @param subtitleGravity     gravity for the subtitle if needed
     */
    public void setTexts(CharSequence title,
                         CharSequence subtitle,
                         int titleGravity,
                         int subtitleGravity) {
        // the center image is shown only when there is no text
        boolean hideIcon = false;
        // Example: title "Pay" with a null subtitle shows only the title and hides the center
        // image; a null or empty title and subtitle hide both texts and show the center image.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            hideIcon = true;
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            // A negative gravity keeps the view's current gravity; setTitle passes -1 for both.
            if (titleGravity >= 0) {
                titleView.setGravity(titleGravity);
            }
        }
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            hideIcon = true;
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
            if (subtitleGravity >= 0) {
                subtitleView.setGravity(subtitleGravity);
            }
        }

        if (hideIcon) {
            centerImageView.setVisibility(GONE);
        } else {
            centerImageView.setVisibility(VISIBLE);
        }
    }

    public void showLeftSection() {
        leftContainer.setVisibility(VISIBLE);
    }

    /**
     * Shows the image in place of both texts; if the resource is missing, the texts are shown
     * again and the image is hidden.
     */
    public void setCenterImage(int resId) {
        try {
            centerImageView.setImageResource(resId);
            centerImageView.setVisibility(VISIBLE);
            subtitleView.setVisibility(GONE);
            titleView.setVisibility(GONE);
        } catch (Resources.NotFoundException e) {
            centerImageView.setVisibility(GONE);
            subtitleView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Set the listener to set the menu options
     *
     * @param listener provider of the menu options and receiver of their clicks
     */
    public void setListener(ActionBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        setTexts(title, null, -1, -1);
    }

    /**
     * Only a null bitmap changes visibility, restoring both texts; a non-null bitmap is set
     * without showing the image or hiding the texts, so visibility stays as the last call left it.
     */
    public void setCenterImage(Bitmap bitmap) {
        centerImageView.setImageBitmap(bitmap);
        if (bitmap == null) {
            centerImageView.setVisibility(GONE);
            subtitleView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Attaches the inflated layout directly to this component and then resolves children by id;
     * the casts require CustomTextView, ImageView and LinearLayout views under these ids.
     */
    private void initViews(Context context, int actionbarResId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(actionbarResId, this, true);

        // get default references
        titleView = (CustomTextView) findViewById(R.id.titleTextView);
        subtitleView = (CustomTextView) findViewById(R.id.subTitleTextView);
        centerImageView = (ImageView) findViewById(R.id.centerImageView);
        leftContainer = (LinearLayout) findViewById(R.id.leftContainer);
        rightContainer = (LinearLayout) findViewById(R.id.rightContainer);

        itemLayoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.actionbar_items_min_size),
                LinearLayout.LayoutParams.MATCH_PARENT,
                17);
    }
}
