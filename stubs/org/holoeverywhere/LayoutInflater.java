// Stand-in for HoloEverywhere's org.holoeverywhere.LayoutInflater (not served by Maven Central).
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tag without a dot becomes the view of that name in the first package that has one: first
 * org.holoeverywhere.widget (<TextView> gives the holo TextView), then each registered package
 * (the app registers its widget package). Any other tag is left to the platform. The holo
 * Activity uses the same lookup as its window's factory, so every inflater taken from it agrees.
 */
public class LayoutInflater extends android.view.LayoutInflater {
	private static final String[] PLATFORM_PREFIXES = { "android.widget.",
			"android.webkit.", "android.app." };
	private static final List<String> PACKAGES = new ArrayList<String>();
	/** Found constructors by tag; a null value remembers that no package has the tag. */
	private static final Map<String, Constructor<? extends View>> CONSTRUCTORS = new HashMap<String, Constructor<? extends View>>();

	static {
		PACKAGES.add("org.holoeverywhere.widget");
	}

	protected LayoutInflater(android.view.LayoutInflater original, Context newContext) {
		super(original, newContext);
	}

	public static void registerPackage(String packageName) {
		PACKAGES.add(packageName);
		CONSTRUCTORS.clear();
	}

	public static LayoutInflater from(Context context) {
		return new LayoutInflater(android.view.LayoutInflater.from(context), context);
	}

	public static View inflate(Context context, int resource) {
		return from(context).inflate(resource, null);
	}

	public static View inflate(Context context, int resource, ViewGroup root,
			boolean attachToRoot) {
		return from(context).inflate(resource, root, attachToRoot);
	}

	public View inflate(int resource) {
		return inflate(resource, null);
	}

	/**
	 * The holo or registered-package view for a tag without a dot, or null when no package has it.
	 */
	public static View makeView(Context context, String name, AttributeSet attrs) {
		if (name.indexOf('.') >= 0) {
			return null;
		}
		if (!CONSTRUCTORS.containsKey(name)) {
			CONSTRUCTORS.put(name, findConstructor(name));
		}
		Constructor<? extends View> constructor = CONSTRUCTORS.get(name);
		if (constructor == null) {
			return null;
		}
		try {
			return constructor.newInstance(context, attrs);
		} catch (Exception e) {
			throw new InflateException("Cannot make <" + name + ">", e);
		}
	}

	private static Constructor<? extends View> findConstructor(String name) {
		for (String packageName : PACKAGES) {
			try {
				return Class.forName(packageName + "." + name, false,
						LayoutInflater.class.getClassLoader()).asSubclass(View.class)
						.getConstructor(Context.class, AttributeSet.class);
			} catch (ClassNotFoundException e) {
				// Not in this package: try the next one.
			} catch (NoSuchMethodException e) {
				throw new InflateException(packageName + "." + name
						+ " has no (Context, AttributeSet) constructor", e);
			}
		}
		return null;
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		return new LayoutInflater(this, newContext);
	}

	@Override
	public View onCreateView(Context viewContext, View parent, String name,
			AttributeSet attrs) throws ClassNotFoundException {
		View view = makeView(viewContext, name, attrs);
		if (view != null) {
			return view;
		}
		for (String prefix : PLATFORM_PREFIXES) {
			try {
				return createView(viewContext, name, prefix, attrs);
			} catch (ClassNotFoundException e) {
				// Not a platform class under this prefix: try the next one.
			}
		}
		return super.onCreateView(viewContext, parent, name, attrs);
	}
}
