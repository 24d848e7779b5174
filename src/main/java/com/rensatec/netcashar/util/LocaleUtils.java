package com.rensatec.netcashar.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Esta clase contiene metodos auxiliares para manejar temas referidos
 * al {@link Locale} del dispostivo para los idiomas de la aplicacion.
 * 
 *
 */
public class LocaleUtils {

	/**
	 * Seteta el lenguaje pasado como parametro.
	 * 
	 * @param context Contexto.
	 * @param language Lenguaje.
	 */
    public static void setLocale(Context context, String language) {
    	if (context != null && !TextUtils.isEmpty(language)) {
            // Also changes the process-wide default Locale, not only the resources.
            Locale locale = new Locale(language);
            Configuration config = new Configuration();
            config.locale = locale;
            Locale.setDefault(locale);
            Context appContext = context.getApplicationContext();
            if(appContext != null) {
            	Resources rs = appContext.getResources();
            	if(rs != null) {
                    // The new Configuration carries only the locale and is applied to the
                    // application resources, using the given context's display metrics.
                    rs.updateConfiguration(config, context.getResources().getDisplayMetrics());
            	}
            }
    	}
    }

	/**
	 * Seteta el lenguaje pasado como parametro si difiere del lenguaje actual.
	 * 
	 * @param context Contexto.
	 * @param language Lenguaje.
	 */
    public static void setLocaleIfChanged(Context context, String language) {
		if(context != null && !TextUtils.isEmpty(language)) {
			Resources rs = context.getResources();
			if(rs != null) {
				Configuration config = rs.getConfiguration();
				if(config != null) {
					Locale locale = config.locale;
					// Only the language code is compared, so a country variant alone never
					// triggers a change. A null current locale does nothing.
					if( (locale != null) && (!locale.getLanguage().equals(language))) {
						LocaleUtils.setLocale(context, language);
					}
				}
			}
		}
	}

}
