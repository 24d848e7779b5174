/*
 * Loads typefaces from app assets and caches them by asset path. A family maps a style to its
 * asset path, falling back to its regular path, and getTypeface reuses a cached typeface for that
 * path instead of reading the asset again.
 */
package com.rensatec.netcashar.core.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.rensatec.netcashar.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

	public static final FontFamily DEFAULT_FAMILY = FontFamily.HELVETICA_NEUE;

	public enum FontFamily {

		STAG_SANS("fonts/StagSansApp-Book.ttf", "fonts/StagSans-Medium.otf", "fonts/StagSansApp-Light.ttf"),
		HELVETICA_NEUE("fonts/HelveticaNeueLTStd-Roman.otf", "fonts/HelveticaNeueLTStd-Md.otf",
				"fonts/HelveticaNeueLTStd-Lt.otf");

		private String regularPath;
		private String boldPath;
		private String italicPath;

		FontFamily(String regularPath, String boldPath, String italicPath) {
			this.regularPath = regularPath;
			this.boldPath = boldPath;
			this.italicPath = italicPath;
		}

		/**
		 * @return Returns the asset path belonging to the specified font style. If the style has no path, the
		 * fallback path is returned ({@link #regularPath})
		 */
		private String resolvePath(FontStyle style) {
			String result;
			// NORMAL takes the default branch, so it maps to regularPath.
			switch (style) {
			case BOLD:
				result = boldPath;
				break;
			case ITALIC:
				result = italicPath;
				break;
			default:
				result = regularPath;
				break;
			}
			return TextUtils.isEmpty(result) ? regularPath : result;
		}
	}

	public enum FontStyle {

		NORMAL, BOLD, ITALIC;
	}

	private AssetManager assetManager;

	/**
	 * Keyed by asset path rather than by family and style, so styles that resolve to the same file
	 * share one Typeface.
	 */
	private Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	public FontManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	public Typeface getTypeface(FontFamily family, FontStyle style) {
		String path = family.resolvePath(style);

		Typeface typeface = typefaceCache.get(path);
		if (typeface == null) {
			Tools.logWarning("FontManager", "Creating typeface from assets");
			// Only runs on a cache miss, so each new path is logged and loaded once per manager
			// while it stays cached.
			typeface = Typeface.createFromAsset(assetManager, path);
			typefaceCache.put(path, typeface);
		}
		return typeface;
	}

}
