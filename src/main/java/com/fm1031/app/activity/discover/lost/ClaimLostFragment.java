/*
 * Overrides only listType, so the layout, the no-search setting, the lost-property URL and the
 * LostHelper delete all come from FindLostFragment.
 */
package com.fm1031.app.activity.discover.lost;

/** Lost and found's "found" tab: the same list as FindLostFragment, of type 2 on the server. */
public class ClaimLostFragment extends FindLostFragment {

	@Override
	protected String listType() {
		return "2";
	}
}
