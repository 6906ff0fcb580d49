/*
 * Shows an instant-messaging conversation whose target comes from the launch URI: the target_id
 * query parameter names the other user, and the last path segment gives the conversation type.
 * Private chats show that user's name and the input bar. Other types show a fixed title and hide
 * the more button and the input bar. The activity registers with the IM client for portrait clicks
 * from onCreate to onDestroy and for unread counts from onResume to onPause. It asks for a
 * connection on every resume and opens a user detail screen from the more button or a portrait
 * tap.
 */
package com.fm1031.app.activity.msg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMConnectCallback;
import com.obrinex.lib_eco_im.client.callback.IMUiBehavior;
import com.obrinex.lib_eco_im.client.callback.IMUnreadCountListener;
import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.ui.fragment.IMConversationFragment;
import com.obrinex.lib_eco_im.ui.util.IMUserDisplayUtils;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.util.IMUtils;
import com.fm1031.app.util.Log;

public class ConversationActivity extends FragmentActivity implements IMUiBehavior.IMUiUserPortraitClickListener,
        IMUnreadCountListener, View.OnClickListener {
    private static final String TAG = ConversationActivity.class.getSimpleName();
    private TextView mRedDot;

    private IMConversationFragment mFragment;
    private TextView mTvTitle;
    /**
     * The other user's id from the URI; 0 marks it invalid, and it stays 0 when the intent carries
     * no URI.
     */
    private int mTargetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IM.setUiBehaviorListener(this);

        Log.d(TAG, "conversation activity onCreate()");
        setContentView(R.layout.activity_im_conversation);

        // The conversation fragment is declared in the layout, so it can be found once
        // setContentView has returned.
        mFragment = (IMConversationFragment) getFragmentManager().findFragmentById(R.id.activity_conversation_fragment);

        findViewById(R.id.activity_conversation_actionbar_back).setOnClickListener(this);
        View menuMore = findViewById(R.id.activity_conversation_actionbar_more);
        menuMore.setOnClickListener(this);

        mRedDot = (TextView) findViewById(R.id.activity_conversation_new_msg_red_dot);
        mTvTitle = (TextView) findViewById(R.id.activity_conversation_actionbar_title);

        Uri uri = getIntent().getData();
        if (uri != null) {
            String id = uri.getQueryParameter("target_id");
            // parseInt throws on a missing or non-numeric target_id; only an explicit 0 reaches
            // the invalid-id branch below.
            mTargetId = Integer.parseInt(id);

            if (mTargetId == 0) {
                Toast.makeText(this, "invalid user id", Toast.LENGTH_SHORT).show();
                // finish() does not end onCreate at once; the else branch is what keeps the rest
                // of the setup from running for a bad id.
                finish();
            } else {
                String typePathStr = uri.getLastPathSegment();
                IMUiConversation.ConversationType conversationType = IMUiConversation.ConversationType
                        .getConversationType(typePathStr);
                if (conversationType == IMUiConversation.ConversationType.PRIVATE) {
                    IMUserDisplayUtils.displayName(mTvTitle, mTargetId);
                    mFragment.showInputBar(true);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space in the action bar while
                    // the profile shortcut is not offered.
                    menuMore.setVisibility(View.INVISIBLE);
                    mTvTitle.setText("消息");
                    mFragment.showInputBar(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connection is checked again each time the screen comes back; the callback only logs
        // the result.
        IMUtils.ensureConnect(this, mConnectCallback);

        // The listener is held only while the screen is in the foreground, and onPause removes it,
        // so red-dot updates stop in the background.
        IM.registerUnreadCountListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IM.unregisterUnreadCountListener(this);
    }

    @Override
    protected void onDestroy() {
        IM.removeUiBehaviorListener(this);
        super.onDestroy();
    }

    private IMConnectCallback mConnectCallback = new IMConnectCallback() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "im connect success");
        }

        @Override
        public void onError(int err) {
            Log.d(TAG, "im connect fail, err=" + err);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_conversation_actionbar_back:
                finish();
                break;

            case R.id.activity_conversation_actionbar_more:
                startUserDetailActivity(mTargetId);
                break;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onUnreadChanged(IMDBConversationModel conversation, int oldTotal, int newTotal) {
        // The red dot shows for any nonzero new total and hides at zero.
        mRedDot.setVisibility(newTotal == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onUserPortraitClick(Context context, IMUiConversation.ConversationType conversationType, int userId) {
        startUserDetailActivity(userId);
        return true;
    }

    private void startUserDetailActivity(int userId) {
        Intent intent = new Intent(this, CarFriendDetail.class);
        intent.putExtra("car_friend_id", userId);
        startActivity(intent);
    }
}
