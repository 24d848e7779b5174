package com.rensatec.netcashar.commons.ui.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.commons.ui.base.BaseFragmentActivity;
import com.rensatec.netcashar.core.ui.FontManager;
import com.rensatec.netcashar.util.Tools;

/**
 * Static helpers that read font attributes and build typefaces through the FontManager held by
 * NetCashApplication.
 */
public class CustomWidgetUtils {

	/**
	 * Gets the app component.
	 *
	 * @param context the context
	 * @return the app component
	 */
	public static FontManager getFontManager(final Context context) {
		// Null when the context is null or no NetCashApplication can be reached from it.
		final NetCashApplication app = getNetCashApplication(context);
		return app != null ? app.getFontManager() : null;
	}
	
	/**
	 * Gets the net cash application.
	 *
	 * @param context the context
	 * @return the net cash application
	 */
	private static NetCashApplication getNetCashApplication(final Context context) {
		Application app = null;
		if (context != null) {
			// The application context is checked first; the Activity's own Application is the
			// fallback.
			final Context appContext = context.getApplicationContext();
			if (appContext instanceof NetCashApplication) {
				app = (NetCashApplication) appContext;
			} else if (context instanceof Activity) {
				final Application activityApp = ((Activity) context).getApplication();
				if (activityApp instanceof NetCashApplication)
					app = (NetCashApplication) activityApp;
			}
		}
		return (NetCashApplication) app;
	}
	
	/**
	 * Read font style.
	 *
	 * @param context            the context
	 * @param attrs            the attrs
	 * @param defStyle            the def style
	 * @return the font style
	 */
	public static FontManager.FontFamily readFontStyle(final Context context, final AttributeSet attrs, final int defStyle) {
        // DEFAULT_FAMILY is returned when attrs is null, the value is empty, or the name matches
        // no constant; valueOf throws for an unknown name, and the catch handles that.
        FontManager.FontFamily fontStyle = FontManager.DEFAULT_FAMILY;
        if (attrs != null) {
               // When attrs is not null, context must not be null.
               final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont, defStyle, 0);
               if (a != null) {
                     try {
                           final String name = a.getString(0);
                           if (!TextUtils.isEmpty(name))
                                  fontStyle = FontManager.FontFamily.valueOf(name);
                     } catch (final Throwable ex) {
                    	 	Tools.logError("CustomWidgetUtils", ex);
                           fontStyle = FontManager.DEFAULT_FAMILY;
                     } finally {
                           // Runs on every path, so the TypedArray is always recycled.
                           a.recycle();
                     }
               }
        }
        return fontStyle;
   }

	/**
	 * Read text style.
	 *
	 * @param attrs            the attrs
	 * @return the font style
	 */
	public static FontManager.FontStyle readTextStyle(final AttributeSet attrs) {
        try {
               // This reads the android:textStyle flags, defaulting to 0 (NORMAL). A null attrs
               // throws, which is caught below and gives NORMAL.
               final int style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","textStyle", 0);
               return toTextStyle(style);
        } catch (final Throwable ex) {
       	 	Tools.logError("CustomWidgetUtils", ex);
            return FontManager.FontStyle.NORMAL;
        }
   }

	/**
	 * To text style.
	 *
	 * @param style            the style
	 * @return the font style
	 */
	public static FontManager.FontStyle toTextStyle(final int style) {
        // Typeface.BOLD is 1 and Typeface.ITALIC is 2; BOLD_ITALIC (3) falls through to NORMAL.
        return (1 == style ? FontManager.FontStyle.BOLD : (2 == style ? FontManager.FontStyle.ITALIC : FontManager.FontStyle.NORMAL));
   }
    
	/**
	 * Creates the typeface.
	 *
	 * @param context            the context
	 * @param tfamily            the tfamily
	 * @param tstyle            the tstyle
	 * @return the typeface
	 */
	public static Typeface createTypeface(final Context context, final FontManager.FontFamily tfamily, final FontManager.FontStyle tstyle) {
       Typeface tfont = null;
       if (tfamily != null) {
	       // Only a BaseFragmentActivity, or a ContextWrapper whose direct base is one, yields a
	       // typeface. Any other context returns null.
	       if (context instanceof BaseFragmentActivity) {
	              tfont = createTypefaceFromComponent(context, tfamily, tstyle);
	       } else if (context instanceof ContextWrapper) {
	              final ContextWrapper cwrap = (ContextWrapper) context;
	              final Context bcontext = cwrap.getBaseContext();
	              if (bcontext instanceof BaseFragmentActivity)
	                     tfont = createTypefaceFromComponent(cwrap.getBaseContext(), tfamily, tstyle);
	       }
       }
       return tfont;
	}
	
	/**
	 * Creates the typeface from component.
	 *
	 * @param context            the context
	 * @param tfamily            the tfamily
	 * @param tstyle            the tstyle
	 * @return the typeface
	 */
	private static Typeface createTypefaceFromComponent(final Context context, final FontManager.FontFamily tfamily, final FontManager.FontStyle tstyle) {
       final FontManager fontManager = getFontManager(context);
       // Null when the application has no FontManager, so callers keep their current typeface.
       return fontManager != null ? fontManager.getTypeface(tfamily, tstyle) : null;
	}

}
