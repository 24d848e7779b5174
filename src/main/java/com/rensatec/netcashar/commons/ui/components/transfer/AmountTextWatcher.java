/*
 * Reformats a money amount in an EditText as the user types, adding grouping separators and
 * keeping at most two decimals. onTextChanged first records whether the new text holds a decimal
 * separator. afterTextChanged then detaches the watcher, checks the length limit, parses the text
 * with grouping separators stripped, writes it back with one of two DecimalFormat patterns, shifts
 * the cursor and reattaches the watcher. The last text written is kept so an over-long edit can be
 * rolled back.
 */
package com.rensatec.netcashar.commons.ui.components.transfer;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

public class AmountTextWatcher implements TextWatcher {
    /**
     * The pattern allows at most two fraction digits, so longer fractions are rounded on output.
     * Its minimum fraction digits is changed in afterTextChanged and keeps that value for later
     * edits.
     */
    private DecimalFormat fullFormat;
    private DecimalFormat integerFormat;
    private EditText editText;
    /**
     * Set by onTextChanged for each edit and read by afterTextChanged to choose between fullFormat
     * and integerFormat.
     */
    private boolean hasDecimalSeparator;
    private String lastText;

    public AmountTextWatcher(EditText editText) {
        this.lastText = "";
        this.fullFormat = new DecimalFormat("#,###.##");
        this.fullFormat.setDecimalSeparatorAlwaysShown(true);
        this.integerFormat = new DecimalFormat("#,###");
        this.editText = editText;
        this.hasDecimalSeparator = false;
    }

    /**
     * Counts characters with every '.' removed, allowing up to 16 once a decimal separator is
     * present, 15 when the text just ends in a separator and 13 otherwise; e.g. "1.234.567" counts
     * 7.
     */
    private boolean exceedsMaxLength(boolean containSeparator, String CharSequence) {
        int formattedLength = CharSequence.replaceAll("\\.", "").length();
        return hasDecimalSeparator ? formattedLength > 16 : containSeparator ? formattedLength > 15 : formattedLength > 13;
    }

    private void moveCursorToEnd() {
        this.editText.setSelection(this.editText.getText().length());
    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText amountEditText = editText;
        Editable editable = s;

        // Detached so the setText calls below do not re-enter this method; it is re-added after
        // the try block, also after a parse failure.
        amountEditText.removeTextChangedListener(this);
        try {
            int previousLength = editText.getText().length();
            String currentText = editable.toString();
            // Text that is only ",", "." or "0" is cleared, so a leading "0" leaves the field
            // empty.
            if (previousLength == 1 && currentText.matches(",") || currentText.matches("\\.") || currentText.matches("0")) {
                lastText = "";
                setFormattedText(lastText,true);
            } else {
                String input = currentText;
                boolean sepPopped = false;
                boolean decimalPopped = false;

                if(input.length() > 0) {
                    int index = input.length() - 1;

                    // A trailing '.' is turned into ',' so it is read as the decimal separator,
                    // while a trailing ',' is kept as typed.
                    sepPopped = input.charAt(index) == '.';
                    decimalPopped = input.charAt(index) == ',';

                    if (sepPopped) {
                        input = input.substring(0, index) + ",";
                    }
                }

                boolean containSeparator = decimalPopped || sepPopped;

                // Checked on the text as typed; an over-long edit is replaced by lastText with the
                // cursor at the end.
                if (exceedsMaxLength(containSeparator, currentText)) {
                    setFormattedText(lastText,true);
                } else {
                    String groupSeparator = String.valueOf(fullFormat.getDecimalFormatSymbols().getGroupingSeparator());
                    String cleanedString = input.replace(groupSeparator, "");
                    // Empty text makes parse throw ParseException, which leaves the field empty.
                    Number formattedNumber = fullFormat.parse(cleanedString);

                    int selectionStart = editText.getSelectionStart();

                    int startCuartileIndex;
                    int endCuartileIndex;
                    if (hasDecimalSeparator) {
                        // While the text ends in a separator the minimum is 0, and because the
                        // separator is always shown, "12," stays "12," with ',' as the decimal
                        // separator. Otherwise the digits after the separator set the minimum;
                        // e.g. "12,50" has ',' at index 2, which is its length 5 minus 3, so two
                        // digits are forced and the trailing zero survives.
                        if (hasDecimalSeparator && !containSeparator ) {
                            startCuartileIndex = cleanedString.indexOf(",");
                            endCuartileIndex = cleanedString.indexOf(".");
                            int l = cleanedString.length();
                            boolean setOneDecimal = false;
                            boolean setTwoDecimal = false;
                            if (startCuartileIndex > 0) {
                                setOneDecimal = startCuartileIndex == l - 2;
                                setTwoDecimal = startCuartileIndex == l - 3;
                            } else {
                                setOneDecimal = endCuartileIndex == l - 2;
                                setTwoDecimal = endCuartileIndex == l - 3;
                            }
                            if (setOneDecimal) {
                                fullFormat.setMinimumFractionDigits(1);
                            } else if (setTwoDecimal) {
                                fullFormat.setMinimumFractionDigits(2);
                            }
                        } else {
                            fullFormat.setMinimumFractionDigits(0);
                        }
                        setFormattedText(fullFormat.format(formattedNumber), false);

                    } else {
                        setFormattedText(integerFormat.format(formattedNumber), false);
                    }

                    // Moves the cursor by the change in length; e.g. a cursor at 4 in "1234" moves
                    // to 5 once the text becomes "1.234" with '.' grouping. Positions at 0 or past
                    // the end go to the end.
                    int lengthDifference = editText.getText().length() - previousLength;
                    int newSelectionIndex = selectionStart + lengthDifference;
                    if (newSelectionIndex > 0 && newSelectionIndex <= editText.getText().length()) {
                        editText.setSelection(newSelectionIndex);
                    } else {
                        moveCursorToEnd();
                    }
                }
            }
        } catch(NumberFormatException|ParseException e) {
            // Unparseable input leaves the text as it is
        }
        editText.addTextChangedListener(this);
    }

    public void setFormattedText(String text, boolean shouldSetCursor) {
        this.editText.setText(text);
        this.lastText = text;
        if (shouldSetCursor) {
            this.moveCursorToEnd();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String stringToCheckBackspace = s.toString();
        // A trailing '.' counts as a decimal separator because afterTextChanged turns it into ','.
        boolean includeBackspace = stringToCheckBackspace.length() > 0 ? stringToCheckBackspace.charAt(stringToCheckBackspace.length() - 1) == '.' : false;
        if (s.toString().contains(String.valueOf(fullFormat.getDecimalFormatSymbols().getDecimalSeparator())) || includeBackspace) {
            hasDecimalSeparator = true;
        } else {
            hasDecimalSeparator = false;
        }
    }
}
