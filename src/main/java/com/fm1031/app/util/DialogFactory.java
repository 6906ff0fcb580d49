/*
 * Builds three kinds of AlertDialog. The first is a notice with one button that the back key
 * cannot close. The second is a single-choice builder returned unbuilt, so the caller can add
 * buttons and then create it. The third is a two-button confirm dialog with default texts for any
 * missing title, message or button labels.
 */
package com.fm1031.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alletor.app.R;
import com.fm1031.app.model.RadioDialogData;

/**
 * 创建各类Dialog的工厂类，方便对其进行管理
 */
public class DialogFactory {
	
	
	/**
	 * 创建提示对话框
	 * 
	 * @param context
	 *            context
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * 
	 */
	public static Dialog getTagDialog(Context context, String title,
			String message) {

		// Only null is replaced; an empty title is kept as given.
		if (title == null) {
			title = "提示";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setTitle(title)
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		Dialog dialog = builder.create();
		// The back key cannot close this dialog, so the OK button is the only way out.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 创建单选对话框
	 * 
	 * @param activity
	 *            activity
	 * @param itemClickListener
	 *            选项点击监听
	 * @param data
	 *            标题、选项及默认选中项
	 * 
	 */
	public static AlertDialog.Builder createRadioDialog(Activity activity,
			DialogInterface.OnClickListener itemClickListener,
			RadioDialogData data) {
		// Returns the builder rather than a dialog, so the caller must call create or show.
		// data.selectIndex sets the preselected item, and -1 selects none.
		return new AlertDialog.Builder(activity).setTitle(data.title)
				.setSingleChoiceItems(data.stringArrayId, data.selectIndex, itemClickListener);
	}

	/**
	 * 获取过度及确认dialog
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param conent
	 *            显示内容
	 * @param left
	 *            左按键
	 * @param right
	 *            右按键
	 * @param okListener
	 *            确定监听
	 * @param cancelListener
	 *            取消监听
	 * @param isTouchCanCancle
	 *            是否可以触摸取消
	 * @return
	 */
	public static Dialog getConfirmDialog(Context context, String title,
			String conent, String left, String right,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, boolean isTouchCanCancle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Title, message and both labels pass through StringUtil.getRealStr along with a default
		// text for each.
		builder.setTitle(StringUtil.getRealStr(title, "提示"));
		builder.setMessage(StringUtil.getRealStr(conent, "未知"));
		// Without a cancel listener, the left button just dismisses the dialog.
		if (cancelListener == null) {
			cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		// The left label goes on the positive slot with the cancel listener, and the right label
		// goes on the negative slot with okListener. Confirmation therefore arrives through the
		// negative button.
		builder.setPositiveButton(StringUtil.getRealStr(left, "取消"),
				cancelListener);
		builder.setNegativeButton(StringUtil.getRealStr(right, "确定"),
				okListener);
		Dialog dialog = builder.create();
		// setCancelable governs whether the back key can close the dialog.
		dialog.setCancelable(isTouchCanCancle);
		return dialog;
	}
	
}
