/*
 * Overrides a single hook, so OtherFragment does all the loading, paging and display, and sends
 * this value as the list type.
 */
package com.fm1031.app.activity.discover.infomation;

/** The info board's job-seeking tab: the same list as OtherFragment, of type 6 on the server. */
public class ApplyJobFragment extends OtherFragment {

	@Override
	protected String listType() {
		return "6";
	}
}
