/*
 * An empty support-library Fragment with no views or behavior of its own.
 */
package com.fm1031.app.activity.discover.activity;

import android.support.v4.app.Fragment;

public class AdvFragment extends Fragment {	
}
