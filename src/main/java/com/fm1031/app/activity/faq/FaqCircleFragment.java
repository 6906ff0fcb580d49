/*
 * Empty subclass that takes all its behaviour from AListFragment.
 */
package com.fm1031.app.activity.faq;

import com.fm1031.app.abase.AListFragment;

public class FaqCircleFragment extends AListFragment {
}
