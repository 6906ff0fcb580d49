/*
 * Changes only the URL that the inherited TopCircleFragment list loads from; paging, rows and taps
 * all come from the parent class.
 */
package com.fm1031.app.activity.faq.circle;

/** Paged list of the hosts' (emcee) circles: the same list as TopCircleFragment, from the hosts' circles. */
public class EmceeCircleFragment extends TopCircleFragment {

	@Override
	protected String listUrl() {
		return "http://api.circleapp.example:81/v33/Circle/EmceeCircle/";
	}
}
