/*
 * Button-like layout showing a title, an optional subtitle and an icon, inflated from
 * component_btn03. The constructor reads values from the XML attributes and initView applies them;
 * the setters later update the same child views. The subtitle row is hidden whenever its text is
 * empty.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomTextView;

public class Btn03Component extends LinearLayout {

    protected CustomTextView titleView;

    protected CustomTextView subtitleView;

    protected ImageView iconView;

    protected String title;

    protected String subtitle;

    protected Drawable icon;

    public Btn03Component(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without attributes, as in instances created in code, title, subtitle and icon stay null
        // and the views start blank.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.Btn03Component);

            if (a != null) {
                // Indices follow the order of R.styleable.Btn03Component: 0 icon, 1 subtitle, 2
                // title.
                title = a.getString(2);
                subtitle = a.getString(1);
                icon = a.getDrawable(0);

                a.recycle();
            }
        }

        initView(context);
    }

    /**
     * Inflates into this layout itself and then looks up the children. The setters rely on this
     * having run, because the child view fields are only assigned here.
     */
    protected void initView(Context context) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.component_btn03, this, true);

        titleView = (CustomTextView) findViewById(R.id.titleTextView);
        subtitleView = (CustomTextView) findViewById(R.id.subtitleTextView);
        iconView = (ImageView) findViewById(R.id.imageView);

        titleView.setText(title);
        subtitleView.setText(subtitle);
        iconView.setImageDrawable(icon);

        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the height from button01_height on the existing layout params. If there are no params
     * yet, nothing changes.
     */
    protected void applyHeight() {
        final Context context = getContext();
        final Resources resources = context != null ? context.getResources() : null;
        if (resources != null) {
            final ViewGroup.LayoutParams layoutParams = getLayoutParams();

            if (layoutParams != null) {
                layoutParams.height = resources.getDimensionPixelSize(R.dimen.button01_height);
            }
        }
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setSubtitle(String text) {
        subtitleView.setText(text);

        // Same visibility rule as in initView: null or empty text removes the subtitle from the
        // layout.
        subtitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
