// Stand-in for HoloEverywhere's org.holoeverywhere.app.Activity (not served by Maven Central).
package org.holoeverywhere.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.ThemeManager;
import org.holoeverywhere.addon.Addon;

/**
 * An ABS fragment activity that takes the ThemeManager style before it is created, attaches the
 * addons its @Addons names, and, as its window's factory, inflates plain and short tags into the
 * holo widgets and the registered packages' views (see LayoutInflater).
 */
public class Activity extends SherlockFragmentActivity {
	/**
	 * Names the addons to attach: "SlidingMenu" attaches org.holoeverywhere.addon.AddonSlidingMenu.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface Addons {
		String[] value();
	}

	private final Map<Class<? extends Addon>, Addon.Part> mAddons = new HashMap<Class<? extends Addon>, Addon.Part>();
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int style = ThemeManager.getThemeResource();
		if (style != 0) {
			setTheme(style);
		}
		super.onCreate(savedInstanceState);
		Addons addons = getClass().getAnnotation(Addons.class);
		if (addons != null) {
			for (String name : addons.value()) {
				try {
					Class<? extends Addon> addon = Class.forName(
							Addon.class.getName() + name).asSubclass(Addon.class);
					mAddons.put(addon, addon.newInstance().attach(this));
				} catch (Exception e) {
					throw new IllegalStateException("No addon " + name, e);
				}
			}
		}
	}

	/**
	 * The part of the given addon attached to this activity, or null.
	 */
	public Addon.Part addon(Class<? extends Addon> addon) {
		return mAddons.get(addon);
	}

	/**
	 * The state to restore from. No theme restart carries state here, so it is the saved state.
	 */
	protected Bundle instanceState(Bundle savedInstanceState) {
		return savedInstanceState;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		for (Addon.Part part : mAddons.values()) {
			part.onPostCreate(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (Addon.Part part : mAddons.values()) {
			part.onSaveInstanceState(outState);
		}
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(this);
		}
		return mInflater;
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		View view = LayoutInflater.makeView(context, name, attrs);
		return view != null ? view : super.onCreateView(parent, name, context, attrs);
	}
}
