/*
 * Overrides only listType, so the layout, the no-search setting, the URL and the delete all come
 * from FindLostFragment.
 */
package com.fm1031.app.activity.discover.lost;

/** Lost and found's thanks tab: the same list as FindLostFragment, of type 3 on the server. */
public class GratitudeFragment extends FindLostFragment {

	@Override
	protected String listType() {
		return "3";
	}
}
