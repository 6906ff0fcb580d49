package com.bravalor.czfw.app;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Lets TabActivity use the TabHost of its own layout under Robolectric (its built-in shadow hands out a detached
 * TabHost). Named in src/test/resources/robolectric.properties.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
