/*
 * Page titles that the tab and title indicators use before getPageTitle.
 */
package com.telbefen.app.view.vi;

/**
 * A pager adapter that names its pages for a TitlePageIndicator.
 */
public interface TitleProvider {
	String getTitle(int position);
}
