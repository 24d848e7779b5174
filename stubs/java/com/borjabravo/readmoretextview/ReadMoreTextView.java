// Stand-in for ReadMoreTextView (com.borjabravo.readmoretextview, not served by any registry): a
// small working replacement. A text longer than the trim length is shown folded to its first
// characters with a "Ver más" link; a tap unfolds it with "Ver menos", and another folds it again.
// The library's styling attributes are not rebuilt.
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {

    private static final int TRIM_LENGTH = 240;
    private static final String MORE = "... Ver más";
    private static final String LESS = " Ver menos";

    private CharSequence fullText;
    private BufferType bufferType;
    private boolean folded = true;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folded = !folded;
                showText();
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Also called by the TextView constructor, before this class's fields are initialized.
        fullText = text;
        bufferType = type;
        folded = true;
        showText();
    }

    private void showText() {
        CharSequence shown = fullText;
        if (fullText != null && fullText.length() > TRIM_LENGTH) {
            shown = folded ? TextUtils.concat(fullText.subSequence(0, TRIM_LENGTH), MORE)
                    : TextUtils.concat(fullText, LESS);
        }
        super.setText(shown, bufferType);
    }
}
