/*
 * Hosts the step where the user pays an order. The activity inflates a container layout, adds a
 * CommitOrderFragment to it and titles the screen for paying. The nav back button and the hardware
 * back key are both caught and lead to a confirmation dialog that warns the order will be given
 * up. The activity finishes only if the user confirms.
 */
package com.fm1031.app.activity.merchant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.abase.AAFragment;
import com.fm1031.app.fragment.CommitOrderFragment;

public class TradeActivity extends AAFragment {
    public static final String TAG = "TradeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_afragemtn_container_v);
        getIntent();

        // The fragment is added only when the container exists in the inflated layout, and the
        // transaction goes on the back stack.
        if (findViewById(R.id.v3_af_container_fl) != null) {

            CommitOrderFragment cof = new CommitOrderFragment();
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .add(R.id.v3_af_container_fl, cof).commit();
        }
    }

    @Override
    public void initData() {
        // navTitleTv and navRightBtn come from the base class and are treated here as TextView.
        super.initData();
        ((TextView) navTitleTv).setText("支付订单");
        ((TextView) navRightBtn).setVisibility(View.GONE);
    }

    /**
     * 重写返回点击事件
     */
    @Override
    protected void leftBtnClick(View v) {

        // Replaces the base behaviour, since super is not called. Confirm finishes the activity
        // and cancel only closes the dialog. setCancelable(false) keeps an outside tap or the back
        // key from closing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("返回后本订单将被取消，无法再继续付款，确定返回？")
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                TradeActivity.this.finish();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                dialog.cancel();
                            }
                        }).show();
        builder.create();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Only the back key's press-down is taken over. Returning true at the end uses up that
        // event, so the base back handling never runs for it. Other keys and actions go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定放弃该订单?")
                    .setCancelable(false)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    TradeActivity.this.finish();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    dialog.cancel();
                                }
                            }).show();
            builder.create();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }
}
