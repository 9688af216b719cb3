package hu.dalronor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost, which keeps its own tabs and looks the tab widget up in
 * the activity (null for a fragment's view not yet attached): the real TabHost code runs. Use both
 * classes: @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class}).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Replaces ShadowTabHost.ShadowTabSpec: the real TabSpec runs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
