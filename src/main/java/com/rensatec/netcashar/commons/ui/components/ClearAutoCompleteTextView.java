/*
 * Autocomplete field that shows a clear icon at its right end while it has text, and empties the
 * text when a tap ends over that icon. onTextChanged toggles the icon. onTouchEvent pairs a down
 * with the following up to detect the tap, with the pressed field as the only state kept between
 * the two events.
 */
package com.rensatec.netcashar.commons.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.widget.CustomAutoCompleteTextView;

public class ClearAutoCompleteTextView extends CustomAutoCompleteTextView {

    private Drawable clearIcon;

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadClearIcon(context);
    }

    private void loadClearIcon(Context context) {
        clearIcon = context.getResources().getDrawable(R.drawable.icon_txtf_btn);
        // The minimum height is set to the icon's height, so the field is at least as tall as the
        // icon.
        if (clearIcon != null) {
            setMinHeight(clearIcon.getIntrinsicHeight());
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore,
                              int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The left, top and bottom drawables are passed back unchanged; only the right slot
        // switches between the icon and nothing.
        Drawable[] drawables = getCompoundDrawables();
        if (TextUtils.isEmpty(text))
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                    null, drawables[3]);
        else
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                    clearIcon, drawables[3]);
    }

    boolean pressed = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass always handles the event first, so cursor placement and the dropdown keep
        // working. Its return value is ignored.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.pressed = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (this.pressed) {
                    this.pressed = false;
                    this.performClick();
                    // The text is cleared only when the tap ends in the strip as wide as the icon,
                    // left of the right padding. With width 400, padding 10 and a 48 px icon, x
                    // above 342 clears.
                    if (event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
                        if (!TextUtils.isEmpty(getText()))
                            setText("");
                    return true;
                }
        }
        // Moves, other actions and an up without an earlier down all report the event as not
        // handled.
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
