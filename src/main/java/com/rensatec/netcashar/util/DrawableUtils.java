package com.rensatec.netcashar.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Esta clase contiene métodos auxiliares para manejar temas de Compatibilidad con versiones
 *
 */
@SuppressLint("NewApi")
public class DrawableUtils {

	/**
	 * Obtiene un Drawable desde los recursos con compatibilidad.
	 * 
	 * @param resources Recursos.
	 * @param resId Id del recurso a obtener.
	 * @return
	 */
	public static Drawable getDrawableCompat(Resources resources, int resId) {
		Drawable drawable = null;
		if(resources != null) {
			// The two-argument getDrawable exists only from Lollipop, and @SuppressLint on the
			// class hides the lint warning, so this version check must stay. Null resources
			// returns null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				drawable = resources.getDrawable(resId, null); 
			} else {
				drawable = resources.getDrawable(resId); 
			}		
		}
		return drawable;
	}

	/**
	 * Setea el background para una vista dada con compatibilidad.
	 * 
	 * @param view View a la cual agregarle el background.
	 * @param drawable Drawable a setear como background.
	 */
	public static void setBackgroundCompat(View view, Drawable drawable) {
		if(view != null) {
			// setBackground exists only from Jelly Bean. A null view does nothing.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackgroundDrawable(drawable);
			} else {
				view.setBackground(drawable);
			}
		}
	}
	
}
