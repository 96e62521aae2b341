package com.branolor.lcsd.hkplmobileapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part (named in robolectric.properties): lets the framework's own TabHost and TabSpec run. Robolectric's stock
 * TabHost shadow keeps the tabs in a list of its own and leaves the tab widget empty, while the app reads its
 * tab views back from the widget (LibraryActivity.setTabLabel, ItemDetailsActivity's copies tab title).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** The framework's own tab spec, which the TabHost above needs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
