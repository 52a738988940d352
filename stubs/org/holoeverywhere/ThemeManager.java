// Stand-in for HoloEverywhere's org.holoeverywhere.ThemeManager (not served by Maven Central).
package org.holoeverywhere;

import java.util.HashMap;
import java.util.Map;

/**
 * Theme flags: the default theme with the modifiers added to it names the style (set by map()) that
 * every holo Activity takes before it is created.
 */
public final class ThemeManager {
	public static final int LIGHT = 1;
	public static final int FULLSCREEN = 2;

	private static final Map<Integer, Integer> STYLES = new HashMap<Integer, Integer>();
	private static int sDefaultTheme;
	private static int sModifiers;

	private ThemeManager() {
	}

	public static void setDefaultTheme(int theme) {
		sDefaultTheme = theme;
	}

	public static void modify(int modifier) {
		sModifiers |= modifier;
	}

	public static void map(int theme, int style) {
		STYLES.put(theme, style);
	}

	/**
	 * The style mapped to the default theme with its modifiers, or 0 when none is mapped.
	 */
	public static int getThemeResource() {
		Integer style = STYLES.get(sDefaultTheme | sModifiers);
		return style == null ? 0 : style;
	}
}
