package com.bravalor.czfw.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (its built-in shadow keeps tabs in a list and never shows their
 * content), so MainActivity's tabs start their activities. Named in src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs keep their own indicator and content too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
