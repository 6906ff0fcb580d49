/*
 * Base fragment that keeps one loading dialog per fragment and looks views up, cast to the
 * caller's type, inside the fragment's own view.
 */
package com.obrinex.lib_eco_im.ui.base;

import android.app.Fragment;
import android.view.View;

import com.obrinex.lib_eco_im.ui.dialog.IMLoadingDialog;

public class IMBaseFragment extends Fragment {

	protected IMLoadingDialog mLoadingDialog;

	protected void showLoadingDialog(int resId) {
		String str = getString(resId);
		showLoadingDialog(str);
	}

	protected void showLoadingDialog(String msg) {
		if (getActivity() != null) {
			// The dialog is built once with the first message; later calls show that same dialog,
			// and their msg is not passed to it.
			if (mLoadingDialog == null) {
				mLoadingDialog = new IMLoadingDialog(getActivity(), msg);
			}
			mLoadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}

	protected <E extends View> E obtainView(int resId) {
		View root = getView();
		if (root == null) {
			return null;
		}

		return (E) root.findViewById(resId);
	}

}
