/*
 * Describes a fragment to show: its class name, title, argument bundle, display flags and tab
 * icon. It is built through chained setters that each return the same instance. It is a
 * Parcelable, and the Parcel constructor must read the fields in exactly the order that
 * writeToParcel writes them. copy() relies on that round trip to produce a separate instance.
 * Arguments build up in args through the constructors, put*, withArguments and putAll.
 */
package mango.common.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names the fragment that FragmentLauncher shows, its arguments and how the host shows it. Passed
 * to the host and to the fragment under {@link FragmentLauncher#KEY_SPEC}.
 */
public class FragmentSpec implements Parcelable {
	public String className;
	public String title;
	/**
	 * Starts as an empty Bundle, so the put* setters never see null. The Parcel constructor
	 * replaces it with whatever readBundle returns.
	 */
	public Bundle args = new Bundle();
	/** The fragment's own page header (FragmentBase). */
	public boolean showHeader = true;
	public boolean showBackButton = true;
	/** The host's title bar (activity_base). */
	public boolean showTitleBar = false;
	public boolean flag = true;
	public boolean inTab = false;
	/** Tab icon; the tab's text is the title. */
	public int icon;

	/**
	 * Leaves className null until setFragment is called.
	 */
	public FragmentSpec() {
	}

	public FragmentSpec(Class<?> fragmentClass) {
		this(fragmentClass.getName());
	}

	/**
	 * The mappings are copied into this spec's own bundle, so later puts on the caller's Bundle do
	 * not reach it. A null bundle adds nothing.
	 */
	public FragmentSpec(Class<?> fragmentClass, Bundle arguments) {
		this(fragmentClass.getName());
		if (arguments != null)
			args.putAll(arguments);
	}

	public FragmentSpec(String className) {
		this.className = className;
	}

	/**
	 * The read order is className, title, args, five flag ints, then icon, matching writeToParcel.
	 * Any nonzero int reads back as true. FragmentSpec's class loader is handed to readBundle for
	 * unparcelling the values inside args.
	 */
	protected FragmentSpec(Parcel in) {
		className = in.readString();
		title = in.readString();
		args = in.readBundle(getClass().getClassLoader());
		showHeader = in.readInt() != 0;
		showBackButton = in.readInt() != 0;
		showTitleBar = in.readInt() != 0;
		flag = in.readInt() != 0;
		inTab = in.readInt() != 0;
		icon = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(className);
		dest.writeString(title);
		dest.writeBundle(args);
		// Booleans are stored as 1 or 0, because the constructor reads them back with readInt.
		dest.writeInt(showHeader ? 1 : 0);
		dest.writeInt(showBackButton ? 1 : 0);
		dest.writeInt(showTitleBar ? 1 : 0);
		dest.writeInt(flag ? 1 : 0);
		dest.writeInt(inTab ? 1 : 0);
		dest.writeInt(icon);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<FragmentSpec> CREATOR = new Creator<FragmentSpec>() {
		@Override
		public FragmentSpec createFromParcel(Parcel in) {
			return new FragmentSpec(in);
		}

		@Override
		public FragmentSpec[] newArray(int size) {
			return new FragmentSpec[size];
		}
	};

	/**
	 * Writes this spec into a fresh Parcel, rewinds to position 0 and reads it back. The result
	 * holds a Bundle read from the parcel rather than this spec's args object. The finally block
	 * recycles the parcel even when reading throws.
	 */
	public FragmentSpec copy() {
		Parcel p = Parcel.obtain();
		try {
			writeToParcel(p, 0);
			p.setDataPosition(0);
			return new FragmentSpec(p);
		} finally {
			p.recycle();
		}
	}

	public FragmentSpec setFragment(Class<?> fragmentClass) {
		this.className = fragmentClass.getName();
		return this;
	}

	public FragmentSpec setTitle(String title) {
		this.title = title;
		return this;
	}

	public FragmentSpec setShowTitleBar(boolean show) {
		this.showTitleBar = show;
		return this;
	}

	public FragmentSpec showHeader(boolean show) {
		this.showHeader = show;
		return this;
	}

	public FragmentSpec setShowBackButton(boolean show) {
		this.showBackButton = show;
		return this;
	}

	public FragmentSpec setFlag(boolean flag) {
		this.flag = flag;
		return this;
	}

	public FragmentSpec setInTab(boolean inTab) {
		this.inTab = inTab;
		return this;
	}

	/**
	 * Writes the same field as setTitle, so whichever of the two is called last wins.
	 */
	public FragmentSpec setTabTitle(String tabTitle) {
		this.title = tabTitle;
		return this;
	}

	public FragmentSpec setTabIcon(int tabIcon) {
		this.icon = tabIcon;
		return this;
	}

	public FragmentSpec withArguments(Bundle arguments) {
		if (arguments != null)
			args.putAll(arguments);
		return this;
	}

	/** Puts an argument of any type a Bundle holds. */
	public FragmentSpec put(String key, Object value) {
		// The order of checks matters. Null is always stored through putString. String is tested
		// before Serializable, and the boxed numbers come before Serializable too, because all of
		// them are Serializable. For example, put("n", 5) autoboxes to Integer and goes to putInt,
		// while a Short falls through to putSerializable. A value matching no branch throws
		// IllegalArgumentException.
		if (value == null || value instanceof String)
			args.putString(key, (String) value);
		else if (value instanceof Integer)
			args.putInt(key, (Integer) value);
		else if (value instanceof Boolean)
			args.putBoolean(key, (Boolean) value);
		else if (value instanceof Long)
			args.putLong(key, (Long) value);
		else if (value instanceof Float)
			args.putFloat(key, (Float) value);
		else if (value instanceof Double)
			args.putDouble(key, (Double) value);
		else if (value instanceof Parcelable)
			args.putParcelable(key, (Parcelable) value);
		else if (value instanceof java.io.Serializable)
			args.putSerializable(key, (java.io.Serializable) value);
		else
			throw new IllegalArgumentException("Unsupported argument type for " + key);
		return this;
	}

	public FragmentSpec putString(String key, String value) {
		args.putString(key, value);
		return this;
	}

	public FragmentSpec putBoolean(String key, boolean value) {
		args.putBoolean(key, value);
		return this;
	}

	public FragmentSpec putInt(String key, int value) {
		args.putInt(key, value);
		return this;
	}

	public FragmentSpec putLong(String key, long value) {
		args.putLong(key, value);
		return this;
	}

	public FragmentSpec putParcelable(String key, Parcelable value) {
		args.putParcelable(key, value);
		return this;
	}

	public FragmentSpec putSerializable(String key, java.io.Serializable value) {
		args.putSerializable(key, value);
		return this;
	}

	/** Copies every argument of the bundle (null adds nothing). */
	public FragmentSpec putAll(Bundle bundle) {
		if (bundle != null)
			args.putAll(bundle);
		return this;
	}
}
