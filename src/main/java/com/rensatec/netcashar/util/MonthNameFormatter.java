/*
 * Reduces the locale's full month name to at most three characters, returning an empty string for
 * a null date.
 */
package com.rensatec.netcashar.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonthNameFormatter {

    private SimpleDateFormat formatter;

    public MonthNameFormatter(Locale locale) {
        formatter = new SimpleDateFormat("MMMM", locale);
    }

    public String formatShortMonth(Date date) {
        String formatted = date != null ? formatter.format(date) : null;
        if (formatted != null) {
            formatted = formatted.trim();
            // Keeps only the text after the last space and then after the last right single
            // quotation mark, so multi-word or elided forms shrink to their final word before
            // cutting.
            int idx = formatted.lastIndexOf(' ');
            if (idx >= 0) {
                formatted = formatted.substring(idx + 1);
            }
            idx = formatted.lastIndexOf("\u2019");
            if (idx >= 0) {
                formatted = formatted.substring(idx + 1);
            }
            formatted = formatted.trim();
            // Example: "September" becomes "Sep"; names of three characters or fewer pass through
            // whole.
            if (formatted.length() > 3) {
                formatted = formatted.substring(0, 3);
            }
        } else {
            formatted = "";
        }

        return formatted;
    }
}
