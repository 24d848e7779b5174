/*
 * Inserts dashes into an EditText as the user types, and compares against the previous length to
 * tell typing from deleting.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text watcher that appends a dash when the typed text reaches 2 or 11 characters and moves the
 * cursor to the end.
 */
public class DashMaskWatcher implements TextWatcher {

    private int lastLength;
    private EditText editText;

    public DashMaskWatcher(EditText editText) {
        this.editText = editText;
        this.lastLength = 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The watcher detaches itself so that setText below does not call back into it; it is
        // re-added at the end.
        editText.removeTextChangedListener(this);

        String value = editText.getText().toString();
        int actualLength = value.length();
        // A text shorter than last time means deletion, so removing a dash does not put it back.
        boolean isDeleting = (lastLength > actualLength);

        if (!isDeleting && value != null && actualLength >= 2) {
            // Example: typing the second character turns "12" into "12-", and reaching 11
            // characters appends another dash.
            if (actualLength == 2 || actualLength == 11) {
                editText.setText(value + "-");
                editText.setSelection(editText.getText().length());
            }
        }

        // Length is read after any dash was added, so "12-" records 3.
        lastLength = editText.getText().length();
        editText.addTextChangedListener(this);
    }
}
