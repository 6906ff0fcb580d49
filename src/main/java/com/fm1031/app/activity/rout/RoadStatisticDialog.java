/*
 * Shows an end-of-trip summary dialog over a host Activity with how many road friends were met,
 * the user's ranking, and how that ranking moved since the last stored value. Tapping the count
 * turns the met users into SameRoutFriend records and opens RoutFriendList, and tapping the
 * ranking opens RoutDarenWeb. Share draws the dialog layout into a bitmap and writes it to a file.
 * After a short delay it opens PubQuestion with the file path and finishes the host. Close
 * dismisses the dialog and also finishes the host.
 */
package com.fm1031.app.activity.rout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.activity.faq.PubQuestion;
import com.fm1031.app.activity.web.RoutDarenWeb;
import com.fm1031.app.model.RoadStatistic;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.ToastFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
class RoadStatisticDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    /**
     * Met users keyed by an int. May be null: the constructor then shows a count of 0, and tapping
     * the count does nothing.
     */
    SparseArray<RoadConditionActivity.RoomUser> mUsers;

    @SuppressWarnings("deprecation")
	public RoadStatisticDialog(Activity activity, SparseArray<RoadConditionActivity.RoomUser> users, RoadStatistic statistic) {
        super(activity, R.style.dialog_road_statistics);
        mActivity = activity;
        mUsers = users;
        setContentView(R.layout.dlg_road_statistics);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        TextView tvRanking = (TextView) findViewById(R.id.dlg_road_statistics_ranking);
        TextView tvCount = (TextView) findViewById(R.id.dlg_road_statistics_user_count);
        TextView tvUp = (TextView) findViewById(R.id.dlg_road_statistics_up);

        findViewById(R.id.dlg_road_statistics_btn_share).setOnClickListener(this);
        findViewById(R.id.dlg_road_statistics_btn_close).setOnClickListener(this);
        tvRanking.setOnClickListener(this);
        tvCount.setOnClickListener(this);

        tvCount.setText("行驶途中偶遇了" + (users == null ? 0 : users.size()) + "位车友");
        // statistic must be non-null. Its ranking feeds both the large ranking label and the
        // movement text, and getUpString overwrites the stored previous ranking, so a second
        // dialog would compare against this one.
        tvRanking.setText(getRankingString(statistic.ranking));
        tvUp.setText(getUpString(statistic.ranking));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_road_statistics_ranking:
                showRankingActivity();
                break;
            case R.id.dlg_road_statistics_user_count:
                showRoadFriendActivity();
                break;
            // The screenshot is taken synchronously while the dialog is still on screen, so it has
            // to happen before dismiss(). Only the navigation that follows is delayed.
            case R.id.dlg_road_statistics_btn_share:
                startShareActivity();
                dismiss();
                break;
            case R.id.dlg_road_statistics_btn_close:
                // Closing the summary ends the host Activity too, not just the dialog.
                dismiss();
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Splits "第N位" into three spans: the first and last characters at 16sp and everything between
     * them at 48sp, so every digit of a multi-digit ranking is enlarged. For ranking 12 the string
     * is 第12位, and indices 1 to 3 (the "12") get the large size.
     */
    private SpannableStringBuilder getRankingString(int ranking) {
        String str = "第" + ranking + "位";
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        builder.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(mActivity, 16)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(mActivity, 48)), 1, str.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(mActivity, 16)), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private String getUpString(int ranking) {
        StringBuilder builder = new StringBuilder();
        // The previous ranking persists under "ranking", and 0 means none is stored. A lower
        // number is a better place, so last 10 and now 7 gives 上升3位, while last 7 and now 10 gives
        // 下降3位. With nothing stored the else branch runs and the amount printed is 0.
        int lastRanking = KV.getInt("ranking", 0);
        if (lastRanking > ranking) {
            builder.append("比上次排行上升");
        } else {
            builder.append("比上次排行下降");
        }
        builder.append((lastRanking == 0) ? 0 : Math.abs((lastRanking - ranking))).append("位");
        // Saved only after the comparison, so the next dialog compares against this trip's
        // ranking.
        KV.put("ranking", ranking);
        return builder.toString();
    }

    private void showRankingActivity() {
        if (mActivity != null) {
            Intent intent = new Intent();
            intent.setClass(mActivity, RoutDarenWeb.class); // 跳转到达人排行
            mActivity.startActivity(intent);
        }
    }

    private void showRoadFriendActivity() {
        if (mUsers == null || mUsers.size() == 0)
            return;

        if (mActivity != null) {
            // Walks the SparseArray by index through keyAt, so every entry is visited whatever its
            // key. Each RoomUser is copied into the SameRoutFriend shape that RoutFriendList reads
            // from the "friendList" extra.
            ArrayList<SameRoutFriend> friendList = new ArrayList<>(mUsers.size());
            for (int i = 0; i < mUsers.size(); i++) {
                RoadConditionActivity.RoomUser user = mUsers.get(mUsers.keyAt(i));
                SameRoutFriend friend = new SameRoutFriend();
                friend.userId = user.userId;
                friend.userName = user.userName;
                friend.avatar = user.userAvatar;
                friend.sex = user.gender;
                friend.lon = user.lon;
                friend.lat = user.lat;
                // Divides by 1000 to get whole seconds, for example 1500000123456 becomes
                // 1500000123. RoutFriendList multiplies upLocTime by 1000 before formatting, so
                // both fields carry the same seconds value.
                friend.meetTime = (int) (user.meetTime / 1000);
                friend.upLocTime = friend.meetTime;
                friendList.add(friend);
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, RoutFriendList.class);  // 跳转到沿途偶遇的车友列表
            intent.putExtra("friendList", friendList);
            mActivity.startActivity(intent);
        }
    }

    private void startShareActivity() {
        if (mActivity != null) {
            final String path = takeScreenShot();
            // The runnable runs 400 ms later on the UI thread, after onClick has already dismissed
            // the dialog. The host is finished both after the failure toast and after opening
            // PubQuestion.
            GlobalThreadManager.runInUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        if (path == null) {
                            ToastFactory.toast(getContext(), "分享失败", "error");
                        } else {
                            Intent intent = new Intent(mActivity, PubQuestion.class);// 跳转到快问快答
                            intent.putExtra("snapshot_img_path", path);
                            mActivity.startActivity(intent);
                        }
                        mActivity.finish();
                    }
                }
            }, 400);
        }
    }

    private String takeScreenShot() {
        // Draws the dialog's root layout at its current size, so the layout must already be
        // measured and laid out. The file name is fixed, so each share overwrites the previous
        // image. The bitmap is recycled either way, and a null return signals failure.
        View layout = findViewById(R.id.dlg_road_statistics_layout);
        Bitmap bitmap = Bitmap.createBitmap(
                layout.getWidth(),
                layout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);
        String path = FileUtil.FILE_MY_SNAPSHOT + "/road_static_screenshot.png";
        if (saveBitmap(bitmap, path, 75)) {
            bitmap.recycle();
        } else {
            bitmap.recycle();
            path = null;
        }
        return path;
    }

    /**
     * Returns true only when the parent directory exists or could be created and the bitmap was
     * compressed, flushed and closed without an IOException. The quality passed here is 75.
     */
    private static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) return false;

        boolean result = false;
        File file = new File(path);
        File parent = file.getParentFile();
        // A null parent means the path has no directory part, so writing goes ahead directly.
        if (null == parent || parent.exists() || parent.mkdirs()) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                bos.flush();
                bos.close();
                result = true;
            } catch (IOException e) {
                Log.d(RoadConditionActivity.TAG, "saveBitmap fail", e);
            }
        } else {
            Log.e(RoadConditionActivity.TAG, "saveBitmap, mkdir for parent fail");
        }
        return result;
    }

}
