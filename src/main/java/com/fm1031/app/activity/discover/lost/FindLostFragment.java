/*
 * Reuses OtherFragment's list machinery and redirects four of its hooks: a different layout, no
 * search request, the lost-property list URL, and a delete that goes through LostHelper. The two
 * subclasses change only listType, so all three lost-and-found tabs share these settings.
 */
package com.fm1031.app.activity.discover.lost;

import com.alletor.app.R;
import com.fm1031.app.activity.discover.infomation.OtherFragment;

/**
 * Lost and found's "looking for" tab: the info board's list (OtherFragment) without its search
 * box, from the lost-property list; a row of one's own is deleted through LostHelper.
 */
public class FindLostFragment extends OtherFragment {

	@Override
	protected int layout() {
		return R.layout.v3_list_fg_usual_v;
	}

	@Override
	protected boolean isSearchRequest() {
		return false;
	}

	@Override
	protected String listUrl() {
		return "http://api.app.example:81/v33/LostProperty/Lists";
	}

	@Override
	protected void delete(int id) {
		// getActivity() is passed as the context, so this should run only while the fragment is
		// attached to an activity.
		LostHelper.del(getActivity(), id);
	}

	/**
	 * The list type on the server: 1 looking for; the other tabs extend this list with 2 and 3.
	 * 服务器的类型从1开始: 1寻找 2招领 3鸣谢 (PubLostInfo 发布时同样用 位置+1)
	 */
	@Override
	protected String listType() {
		return "1";
	}
}
