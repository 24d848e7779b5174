package com.rensatec.netcashar.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.rensatec.netcashar.io.utils.IoUtils;
import com.rensatec.netcashar.model.utils.ModelUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.HexDigest;

/**
 * Static helpers shared by the whole application: logging, dates, numbers, text and hashes.
 */
public class Tools {

    /**
     * Locale of the amounts and dates shown to the user.
     */
    private static final Locale DISPLAY_LOCALE = new Locale("es", "AR");

    // Logging

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logMessage(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String tag, Throwable error) {
        Log.e(tag, (error != null) ? String.valueOf(error.getMessage()) : "null", error);
    }

    /**
     * Logs the error under the class name of the object that reports it.
     */
    public static void logError(Object source, Throwable error) {
        logError((source != null) ? source.getClass().getSimpleName() : "null", error);
    }

    // Dates

    /**
     * Day, month and year as shown to the user and as sent in the request filters: 31/12/2024.
     * A null date gives null.
     */
    public static String formatDate(Date date) {
        return (date == null) ? null : IoUtils.formatDateForClient(date);
    }

    public static DateFormat createDashDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Reads a UTC time stamp such as 2024-12-31T23:59:59Z; null when absent or unreadable.
     */
    public static Date parseUtcDate(String text) {
        Date date = null;
        if (!TextUtils.isEmpty(text)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date = format.parse(text);
            } catch (ParseException e) {
                date = null;
            }
        }
        return date;
    }

    // Numbers

    public static String formatDouble(Double value) {
        return (value == null) ? null : String.valueOf(value);
    }

    /**
     * Plain number with the given decimals and a dot, as the services expect: 1234.50.
     */
    public static String formatBigDecimal(BigDecimal value, int decimals) {
        return (value == null) ? null : value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return (text == null) ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean parseBooleanOrDefault(String text, boolean defaultValue) {
        if (text != null) {
            if ("true".equalsIgnoreCase(text.trim())) {
                return true;
            }
            if ("false".equalsIgnoreCase(text.trim())) {
                return false;
            }
        }
        return defaultValue;
    }

    // Text

    /**
     * Joins two texts; a null one is skipped, so concat(null, "a") gives "a".
     */
    public static String concat(String first, String second) {
        if (first == null) {
            return second;
        }
        return (second == null) ? first : first + second;
    }

    /**
     * Joins the non-empty parts with the separator: ("A", "/", "") gives "A".
     */
    public static String joinNonEmpty(String first, String separator, String second) {
        if (TextUtils.isEmpty(first)) {
            return TextUtils.isEmpty(second) ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + separator + second;
    }

    public static String toUpperCaseLocale(String text) {
        return (text == null) ? null : text.toUpperCase(getDefaultLocale());
    }

    public static Locale getDefaultLocale() {
        return IoUtils.getStringCaseComparisonLocale();
    }

    /**
     * Two-letter lower-case code of a language or locale: "es_AR" gives "es". Without a language
     * the app's own, Spanish, is used.
     */
    public static String normalizeLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return "es";
        }
        String code = language.trim().toLowerCase(Locale.US);
        int separator = code.indexOf('_') > 0 ? code.indexOf('_') : code.indexOf('-');
        return (separator > 0) ? code.substring(0, separator) : code;
    }

    /**
     * Language code sent to the services ("idioma"): "es" gives "ES". Without a language the one
     * of the device is used.
     */
    public static String getCountryCode(String language) {
        String code = TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
        return code.toUpperCase(Locale.US);
    }

    // Hashes

    /**
     * Hex text of the HMAC-SHA256 of the data under the key; null when either is null.
     */
    public static String hmacSha256(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return HexDigest.toHex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            logError("Tools", e);
            return null;
        }
    }

    /**
     * Bytes of a hex text; null when the text is null, of odd length or not hex.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || (hex.length() % 2) != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    // Device

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Opens the address in the application that handles it. Returns false when an argument is
     * null or no application can open it.
     */
    public static boolean openUrl(Context context, String url) {
        if (context == null || url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // Shared UI components

    public static int dpToPixelsRes(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * Code of the currency an amount field starts with: that of the display locale, ARS.
     */
    public static String getCurrencyCode() {
        return java.util.Currency.getInstance(DISPLAY_LOCALE).getCurrencyCode();
    }

    public static String formatWithSymbol(Double value, String currency) {
        return (value == null) ? "" : formatBigCurrencyDigits(BigDecimal.valueOf(value), currency, 2);
    }

    /**
     * Hides an account number but its last characters, as the model shows accounts: "*5678".
     */
    public static String maskTail(String account) {
        return ModelUtils.obfuscateAccountNumber(account);
    }

    /**
     * Text of "one" for a count of 1, else of "other", formatted with the arguments.
     */
    public static String getStringSelect(Resources resources, int one, int other, int count, Object... formatArgs) {
        return resources.getString(count == 1 ? one : other, formatArgs);
    }

    /**
     * Date and time as shown to the user: 31/12/2024 23:59. A null date gives null.
     */
    public static String formatDateTime(Date date) {
        return (date == null) ? null : new SimpleDateFormat("dd/MM/yyyy HH:mm", DISPLAY_LOCALE).format(date);
    }

    /**
     * The start (00:00) of the day of the date; null for a null date.
     */
    public static Date truncateToDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * A point's distance in kilometres as shown: "850 m", "1,5 km". Empty when absent or not a
     * number.
     */
    public static String formatDistance(String kilometres) {
        try {
            double km = Double.parseDouble(kilometres);
            return (km < 1) ? Math.round(km * 1000) + " m"
                    : new DecimalFormat("#,##0.#", new DecimalFormatSymbols(DISPLAY_LOCALE)).format(km) + " km";
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public static boolean hasPdfViewer(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Opens the store page of a PDF reader, for when the device has none.
     */
    public static boolean openAdobeReader(Context context) {
        return openUrl(context, "market://details?id=com.adobe.reader");
    }

    public static boolean dialPhone(Context context, String number) {
        return !TextUtils.isEmpty(number) && openUrl(context, "tel:" + number.replace("#", Uri.encode("#")));
    }

    // Signatures, users administration, messages and contact

    /**
     * Text without accents or other combining marks, for matching: "José" gives "Jose". Null stays
     * null.
     */
    public static String removeAccents(String text) {
        return (text == null) ? null
                : java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Upper-case text without accents, so that sorting ignores both. Null stays null.
     */
    public static String normalizeUpper(String text, Locale locale) {
        return (text == null) ? null : removeAccents(text).toUpperCase(locale);
    }

    /**
     * True when the text holds at least one letter and at least one digit.
     */
    public static boolean isMixedAlphanumeric(String text) {
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; text != null && i < text.length(); i++) {
            letter |= Character.isLetter(text.charAt(i));
            digit |= Character.isDigit(text.charAt(i));
        }
        return letter && digit;
    }

    /**
     * A mobile number: 8 to 15 digits with an optional leading "+"; spaces and dashes are ignored.
     */
    public static boolean isValidMobileNumber(String phone) {
        return phone != null && phone.replaceAll("[\\s-]", "").matches("\\+?\\d{8,15}");
    }

    /**
     * Only the characters a dialler takes: digits, "+", "*" and "#".
     */
    public static String keepPhoneChars(String phone) {
        return (phone == null) ? "" : phone.replaceAll("[^0-9+*#]", "");
    }

    /**
     * Asks the question and, on yes, opens the dialler with the number.
     */
    public static void showWarningDialog(final Context context, final String phone, String question) {
        new android.app.AlertDialog.Builder(context)
                .setMessage(question)
                .setPositiveButton(com.rensatec.netcashar.R.string.yes_string,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialPhone(context, phone);
                            }
                        })
                .setNegativeButton(com.rensatec.netcashar.R.string.no_string, null)
                .show();
    }

    /**
     * Asks whether to call the number and, on yes, dials it. An empty number does nothing.
     */
    public static void confirmCall(Activity activity, String phone) {
        if (activity != null && !TextUtils.isEmpty(phone)) {
            showWarningDialog(activity, keepPhoneChars(phone),
                    activity.getString(com.rensatec.netcashar.R.string.phone_call_confirmation_format, phone));
        }
    }

    /**
     * Opens the e-mail application with the recipients, subject and body (both may be null); with a
     * chooser title the user picks the application. False when none can send it.
     */
    public static boolean sendEmail(Activity activity, String chooserTitle, String[] recipients,
                                    String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        try {
            activity.startActivity((chooserTitle == null) ? intent : Intent.createChooser(intent, chooserTitle));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Number for the user with the given decimals: 1.234,50. A null number gives an empty text.
     */
    public static String formatDecimal(Double value, int decimals) {
        if (value == null) {
            return "";
        }
        DecimalFormat format = new DecimalFormat("#,##0", new DecimalFormatSymbols(DISPLAY_LOCALE));
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    /**
     * Percentage for the user: 50 with no decimals gives "50%".
     */
    public static String formatPercentage(Double value, int decimals) {
        return formatDecimal((value == null) ? 0.0 : value, decimals) + "%";
    }

    /**
     * Transition of a screen that opens over the current one (call before super.onCreate).
     */
    public static void slideInFromBottom(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Transition of that screen when it closes (call after finish).
     */
    public static void slideInFromTop(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Whole content of the file; null when it cannot be read.
     */
    public static byte[] readFileBytes(java.io.File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException | RuntimeException e) {
            logError("Tools", e);
            return null;
        }
    }

    /**
     * Extension of the file name in lower case without the dot ("png"); "" when it has none.
     */
    public static String getFileExtension(String path) {
        String name = (path == null) ? "" : new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * MIME type that the file's extension names ("image/png"); "application/octet-stream" when
     * unknown.
     */
    public static String getMimeType(String path) {
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
        return (type == null) ? "application/octet-stream" : type;
    }

    /**
     * Local file path of a picked document. A "file" address gives its path; a "content" one is
     * copied into the cache directory under its display name. Null when it cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            logError("Tools", e);
        }
        java.io.File file = new java.io.File(context.getCacheDir(), new java.io.File(String.valueOf(name)).getName());
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return file.getPath();
        } catch (java.io.IOException | RuntimeException e) {
            logError("Tools", e);
            return null;
        }
    }

    /**
     * Logs the message built from the format and its arguments.
     */
    public static void logVerbose(String tag, String format, Object... args) {
        Log.v(tag, String.format(Locale.US, String.valueOf(format), args));
    }


    // Accounts and balances

    /**
     * Date and time with the offset from UTC, as the document service reads it:
     * 2024-12-31T00:00:00-03:00. A null date gives null.
     */
    public static String formatUtcOffsetDate(Date date) {
        return (date == null) ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(date);
    }

    /**
     * Order of the currencies in lists: ARS, USD, EUR, then the others by code; null last.
     */
    public static int compareCurrency(String first, String second) {
        java.util.List<String> order = java.util.Arrays.asList("ARS", "USD", "EUR");
        int firstIndex = (first == null) ? Integer.MAX_VALUE : order.indexOf(first.toUpperCase(Locale.US));
        int secondIndex = (second == null) ? Integer.MAX_VALUE : order.indexOf(second.toUpperCase(Locale.US));
        firstIndex = (firstIndex < 0) ? order.size() : firstIndex;
        secondIndex = (secondIndex < 0) ? order.size() : secondIndex;
        if (firstIndex != secondIndex || firstIndex != order.size()) {
            return Integer.compare(firstIndex, secondIndex);
        }
        return first.compareToIgnoreCase(second);
    }

    /**
     * Symbol shown for a currency code: "$" for ARS, "U$S" for USD, the euro sign for EUR, else
     * the code itself.
     */
    public static String getCurrencySymbol(String currency) {
        if (currency == null || "ARS".equalsIgnoreCase(currency)) {
            return "$";
        } else if ("USD".equalsIgnoreCase(currency)) {
            return "U$S";
        } else if ("EUR".equalsIgnoreCase(currency)) {
            return "\u20AC";
        }
        return currency;
    }

    /**
     * Amount to edit, with two decimals and no grouping: 1234,50. A null amount gives an empty
     * text.
     */
    public static String formatTwoDecimals(Double value) {
        return (value == null) ? "" : new DecimalFormat("0.00", new DecimalFormatSymbols(DISPLAY_LOCALE)).format(value);
    }

    /**
     * Amount with the symbol of its currency and the given decimals: "$ 1.234,50", "U$S 10,00". A
     * null amount gives an empty text.
     */
    public static String formatBigCurrencyDigits(BigDecimal value, String currency, int decimals) {
        if (value == null) {
            return "";
        }
        DecimalFormat format = new DecimalFormat("#,##0", new DecimalFormatSymbols(DISPLAY_LOCALE));
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return getCurrencySymbol(currency) + " " + format.format(value);
    }

    /**
     * Writes the Base64 PDF as name.pdf in the folder (relative to the external storage) and
     * returns the file; null when it cannot be decoded or written.
     */
    public static java.io.File saveBase64Pdf(Activity activity, String base64, String folder, String name) {
        if (activity == null || base64 == null || name == null) {
            return null;
        }
        try {
            byte[] data = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), folder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = activity.getCacheDir();
            }
            java.io.File file = new java.io.File(dir, name + ".pdf");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                out.write(data);
            }
            return file;
        } catch (java.io.IOException | IllegalArgumentException e) {
            logError("Tools", e);
            return null;
        }
    }
}
