/*
 * Shows one chat conversation and turns user input into outgoing messages. The conversation type
 * and target id come from a Uri, either the activity's intent data or the saved instance state,
 * and select the message manager that feeds received messages into the shared list. Text is added
 * to the list and sent at once; images and voice clips are added with their local path, uploaded
 * over HTTP, and sent only after a successful upload has rewritten them with the returned content.
 * Connection-state callbacks drive a status banner, history is prepended on pull-down, and
 * onDestroy undoes the registrations made in onCreate.
 */
package com.obrinex.lib_eco_im.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMConnectStateListener;
import com.obrinex.lib_eco_im.client.callback.IMSendMessageCallback;
import com.obrinex.lib_eco_im.client.callback.IMUiBehavior;
import com.obrinex.lib_eco_im.client.data.IMUiMessageManager;
import com.obrinex.lib_eco_im.client.data.IMUiMessageReceiver;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.http.IMHttpCallback;
import com.obrinex.lib_eco_im.http.IMHttpResult;
import com.obrinex.lib_eco_im.http.IMUploadAudioHelper;
import com.obrinex.lib_eco_im.http.IMUploadImageHelper;
import com.obrinex.lib_eco_im.model.IMHttpImageInfo;
import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;
import com.obrinex.lib_eco_im.model.IMHttpMsgContent;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.ui.adapter.MessageAdapter;
import com.obrinex.lib_eco_im.ui.base.IMBaseFragment;
import com.obrinex.lib_eco_im.ui.view.CoverFrameLayout;
import com.obrinex.lib_eco_im.ui.view.IMPullDownRefreshListView;
import com.obrinex.lib_eco_im.ui.view.IMVoiceRecordView;
import com.obrinex.lib_eco_im.ui.view.MessageBar.IMConversationMessageBar;
import com.obrinex.lib_eco_im.util.IMStringUtils;
import com.obrinex.lib_eco_im.util.LocalPathUtils;
import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.obrinex.lib_eco_im.util.Log;
import com.obrinex.lib_eco_im.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

public class IMConversationFragment extends IMBaseFragment implements IMUiBehavior.IMUiMessageLongClickListener,
		IMUiBehavior.IMUiSendFailIconClickListener, IMUiMessageReceiver, IMConnectStateListener {

	/**
	 * These request codes let onActivityResult tell a camera capture from a gallery pick; any
	 * other code falls to the default branch.
	 */
	private static final int REQUEST_CODE_CAMERA = 101;
	private static final int REQUEST_CODE_GALLERY = 102;

	/**
	 * Shared with the adapter and ordered oldest first: history is inserted at index 0 and new
	 * messages are appended, both through posts to mHandler, while loadHistoryMessages reads its
	 * size and first element from a pool thread.
	 */
	private List<IMUiMessage> mMessageList = new ArrayList<>();
	private IMUiConversation mConversation;
	private InputListener mInputListener;
	/**
	 * Set just before the camera is launched, cleared when its result arrives, and kept across
	 * recreation through onSaveInstanceState.
	 */
	private String mCameraPicPath;
	/**
	 * Its last path segment names the conversation type and its target_id query parameter holds
	 * the numeric target id.
	 */
	private Uri mUri;

	private IMConversationMessageBar mMessageBar;
	private IMPullDownRefreshListView mListView;
	private CoverFrameLayout mCoverFrame;
	private TextView mStateView;
	private IMVoiceRecordView mRecordView;

	/**
	 * Bound to the looper of the thread that constructs the fragment; posts to it move list and
	 * view changes there from pool threads and callbacks.
	 */
	private Handler mHandler = new Handler();
	private IMUiMessageManager mMessageManager;
	private MessageAdapter mAdapter;
	private VoiceManager mVoiceManager = VoiceManager.getInstance();
	/**
	 * Cleared on the first STATE_CONNECTED, so a room is joined once per fragment instance and not
	 * again after a reconnect.
	 */
	private boolean mIsFirstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the manager lookup below, which reads mConversation; it throws when no
		// Uri can be found.
		initConversation(savedInstanceState);
		if (savedInstanceState != null) {
			mCameraPicPath = savedInstanceState.getString("eco_im_camera_pic_path");
		}
		mInputListener = new InputListener();

		// The manager is picked by conversation type and the receiver is keyed by the
		// conversation, matching the unregister call in onDestroy.
		mMessageManager = IM.getInstance().getUiMessageManager(mConversation.getType());
		mMessageManager.registerUiMessageReceiver(mConversation, this);

		mVoiceManager.init(getActivity());
		IM.registerConnectStateListener(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.im_fragment_conversation, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs before initView, so every message of this target is marked read as soon as the view
		// exists.
		mMessageManager.updateAllAsRead(mConversation.getTargetId());
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver, connect-state listener and voice manager setup made in onCreate.
		mMessageManager.unregisterUiMessageReceiver(mConversation);
		IM.unregisterConnectStateListener(this);
		mVoiceManager.release(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The uri is restored by initConversation and the camera path by onCreate, so a camera
		// result after recreation still finds its path.
		outState.putParcelable("eco_im_uri", mUri);
		outState.putString("eco_im_camera_pic_path", mCameraPicPath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, cancel included, returns early; a pending camera path then stays set.
		if (resultCode != Activity.RESULT_OK) {
			Log.e("conversation fragment, result code incorrect: " + resultCode);
			return;
		}

		String path = null;
		switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// The path is taken and cleared together, so one capture result sends its image
				// once.
				path = mCameraPicPath;
				mCameraPicPath = null;
				break;
			case REQUEST_CODE_GALLERY:
				if (data == null || data.getData() == null) {
					Log.e("conversation fragment, pick image from gallery fail");
					return;
				}
				path = LocalPathUtils.getPathFromUri(getActivity(), data.getData());
				// A picked file that is not an image is reported with a toast and never sent.
				if (!LocalPathUtils.isImageFile(path)) {
					toast(R.string.im_fr_conversation_toast_not_image);
					return;
				}
				break;
			default:
				// An unknown request code leaves path null, so sendImageMessage below shows the
				// empty-image toast.
				break;
		}

		sendImageMessage(path);
	}

	@Override
	public boolean onUiMessageReceived(IMUiMessage message) {
		// addMessage posts to mHandler, so the list changes on the handler's thread whichever
		// thread delivers the message.
		addMessage(message);
		return true;
	}

	@Override
	public void onIMConnectStateChanged(int newState, int oldState) {
		Log.d("conversation fragment, im connect state change, from " + oldState + " to " + newState);
		// STATE_INIT and STATE_SOCKET_CONNECTED_NO_LOGIN share the not-logged-in text; only
		// STATE_CONNECTED hides the banner, and unknown states leave it unchanged.
		switch (newState) {
			case IMConnectStateListener.STATE_INIT:
			case IMConnectStateListener.STATE_SOCKET_CONNECTED_NO_LOGIN:
				mStateView.setText(R.string.im_fr_conversation_state_not_login);
				mStateView.setVisibility(View.VISIBLE);
				break;
			case IMConnectStateListener.STATE_SOCKET_CONNECTING:
				mStateView.setText(R.string.im_fr_conversation_state_connecting);
				mStateView.setVisibility(View.VISIBLE);
				break;
			case IMConnectStateListener.STATE_CONNECTED:
				mStateView.setVisibility(View.GONE);
				if (mIsFirstLoad) {
					mIsFirstLoad = false;
					if (mConversation.getType() == IMUiConversation.ConversationType.ROOM) {
						joinRoomConversation();
					}
				}
				break;
			case IMConnectStateListener.STATE_DISCONNECTED:
				mStateView.setText(R.string.im_fr_conversation_state_not_connected);
				mStateView.setVisibility(View.VISIBLE);
				break;
			case IMConnectStateListener.STATE_DISCONNECTED_NO_NETWORK:
				mStateView.setText(R.string.im_fr_conversation_state_no_network);
				mStateView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onMessageLongClick(Context context, IMUiMessage message) {
		// Text messages offer delete and copy, image and voice offer delete only, and other types
		// show nothing; the click is reported as handled in every case.
		switch (message.getMessageType()) {
			case TEXT:
				showTextMessageOptions(message);
				break;
			case IMAGE:
			case VOICE:
				showMediaMessageOptions(message);
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public boolean onSendFailIconClick(Context context, IMUiMessage message) {
		// Text is resent as is; image and voice are uploaded again from their local media path
		// and, through UploadMediaCallback, sent only if that upload succeeds.
		switch (message.getMessageType()) {
			case TEXT:
				sendMessage(message);
				break;
			case IMAGE:
				IMUploadImageHelper.upload(message.getMediaPath(), new UploadMediaCallback(message));
				break;
			case VOICE:
				IMUploadAudioHelper.upload(message.getMediaPath(), new UploadMediaCallback(message));
				break;
			default:
				break;
		}
		return true;
	}

	public void showInputBar(boolean show) {
		// Animates only on a real change: asking to show a visible bar or to hide a hidden one
		// does nothing.
		if (show && mMessageBar.getVisibility() != View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.im_slide_bottom_in);
			mMessageBar.startAnimation(anim);
			mMessageBar.setVisibility(View.VISIBLE);
		} else if (!show && mMessageBar.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.im_slide_bottom_out);
			mMessageBar.startAnimation(anim);
			mMessageBar.setVisibility(View.GONE);
		}
	}

	private void initConversation(Bundle savedInstanceState) {
		// A fresh start reads the activity's intent data; a recreation reads the Uri saved by
		// onSaveInstanceState.
		if (mUri == null) {
			if (savedInstanceState == null) {
				mUri = getActivity().getIntent().getData();
			} else {
				mUri = savedInstanceState.getParcelable("eco_im_uri");
			}
		}
		if (mUri == null) {
			throw new IllegalArgumentException("can not get uri");
		}

		// For a Uri whose last segment names a type and whose query has target_id=42, the
		// conversation gets that type and target 42; a missing or non-numeric target_id makes
		// Integer.parseInt throw NumberFormatException.
		String typePathStr = mUri.getLastPathSegment();
		IMUiConversation.ConversationType conversationType =
				IMUiConversation.ConversationType.getConversationType(typePathStr);
		String id = mUri.getQueryParameter("target_id");
		mConversation = new IMUiConversation(conversationType, Integer.parseInt(id));
	}

	private void initView() {
		mMessageBar = obtainView(R.id.im_fr_conversation_message_bar);
		mListView = obtainView(R.id.im_fr_conversation_message_list);
		mCoverFrame = obtainView(R.id.im_fr_conversation_cover_layout);
		mRecordView = obtainView(R.id.im_fr_conversation_record_view);
		mStateView = obtainView(R.id.im_fr_conversation_connect_state);

		mMessageBar.setEventListener(mInputListener);
		mRecordView.setVoiceManager(mVoiceManager);
		mRecordView.setRecordCompleteListener(new IMVoiceRecordView.RecordCompleteListener() {
			@Override
			public void onRecordComplete(String voicePath, int voiceLength) {
				sendVoiceMessage(voicePath, voiceLength);
			}
		});
		// The cover frame forwards its triggered touches to the record view, whose completion
		// listener above sends the finished clip as a voice message.
		mCoverFrame.setOnTriggeredTouchListener(mRecordView);

		mAdapter = new MessageAdapter(getActivity(), mVoiceManager, mMessageList);
		mAdapter.setUiBehaviorListener(this);
		mListView.setAdapter(mAdapter);

		// Touching the list hides the input panel; returning false lets the list still handle the
		// touch for scrolling.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMessageBar.hideInputView();
				return false;
			}
		});

		mListView.setOnRefreshListener(new IMPullDownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHistoryMessages();
			}
		});

		mListView.startRefresh();
	}

	private void joinRoomConversation() {
		// The dialog stays up until either callback dismisses it; a failure also shows a toast.
		showLoadingDialog(R.string.im_fr_conversation_join_room_loading);
		int roomId = mConversation.getTargetId();
		IM.getInstance().joinRoomConversation(roomId, new IMSendMessageCallback() {
			@Override
			public void onResult(MsgBaseRsp msg) {
				dismissLoadingDialog();
			}

			@Override
			public void onFail(int err) {
				dismissLoadingDialog();
				toast(R.string.im_fr_conversation_join_room_fail);
			}
		});
	}

	private void loadHistoryMessages() {
		LocalThreadManager.runInThreadPool(new Runnable() {
			@Override
			public void run() {
				// The cursor is 0 when nothing is loaded, otherwise the id of the first, oldest
				// shown message.
				long tmpMessageId = 0;
				if (mMessageList.size() == 0) {
					tmpMessageId = 0;
				} else {
					tmpMessageId = mMessageList.get(0).getMessageId();
				}
				final long lastMessageId = tmpMessageId;
				// The store query runs on a pool thread; its result is handed to mHandler for the
				// list and view updates.
				final List<IMUiMessage> list = mMessageManager.getMessages(mConversation.getTargetId(), lastMessageId);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (list == null || list.size() == 0) {
							mListView.onRefreshComplete();
							return;
						}

						// The page is kept only if its last id is below the cursor or nothing was
						// loaded: with 120 at the top, a page ending in 119 is prepended, while
						// one ending in 120 or above is dropped.
						long first = list.get(list.size() - 1).getMessageId();
						if (lastMessageId == 0 || first < lastMessageId) {
							mMessageList.addAll(0, list);
							mAdapter.notifyDataChanged(mMessageList);
						}

						mListView.onRefreshComplete();
					}
				});
			}
		});
	}

	/**
	 * Synchronized on the fragment, like the image and voice senders, so these three builders
	 * never run at the same time.
	 */
	private synchronized void sendTextMessage(String text) {
		if (IMStringUtils.isEmpty(text)) {
			toast(R.string.im_fr_conversation_toast_send_text_empty);
		} else {
			IMUiMessage message = IMUiMessage.obtainForSend(mConversation.getType(), mConversation.getTargetId(),
					IMHttpMsgContent.obtainTextContent(text));
			// Added before sending so it shows at once; the send callback then redraws the list.
			addMessage(message);
			sendMessage(message);
		}
	}

	private synchronized void sendImageMessage(String imagePath) {
		if (imagePath == null) {
			toast(R.string.im_fr_conversation_toast_send_image_empty);
		} else {
			IMUiMessage message = IMUiMessage.obtainTmpImageMessage(mConversation.getType(),
					mConversation.getTargetId(), imagePath);
			addMessage(message);
			IMUploadImageHelper.upload(imagePath, new UploadMediaCallback(message));
		}
	}

	private synchronized void sendVoiceMessage(String voicePath, int voiceLength) {
		if (voicePath == null) {
			toast(R.string.im_fr_conversation_toast_send_voice_empty);
		} else {
			IMUiMessage message = IMUiMessage.obtainTmpVoiceMessage(mConversation.getType(),
					mConversation.getTargetId(), voicePath, voiceLength);
			addMessage(message);
			IMUploadAudioHelper.upload(voicePath, new UploadMediaCallback(message));
		}
	}

	private void sendMessage(IMUiMessage message) {
		// Both outcomes only redraw the list; the response and error code themselves are not used
		// here.
		mMessageManager.sendMessage(message, new IMSendMessageCallback() {
			@Override
			public void onResult(MsgBaseRsp msg) {
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(int error) {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void addMessage(final IMUiMessage message) {
		if (message != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mMessageList.add(message);
					mAdapter.notifyDataChanged(mMessageList);
					// Selecting the last index scrolls the list to the newest message.
					mListView.setSelection(mAdapter.getCount() - 1);
					mListView.setSelected(true);
				}
			});
		}
	}

	private void copyMessageToClipBoard(IMUiMessage message) {
		if (message.getMessageType() == IMUiMessage.MessageType.TEXT) {
			ClipData clip = ClipData.newPlainText("simple text", message.getData());
			ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(clip);
			toast(R.string.im_message_copy_success);
		}
	}

	private void showTextMessageOptions(final IMUiMessage message) {
		// Item order matters: the click listener treats index 0 as delete and 1 as copy.
		String menuStr[] = {
				getActivity().getString(R.string.im_message_delete),
				getActivity().getString(R.string.im_message_copy)
		};
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						// Deleted from the store through the manager first, then removed from the
						// visible list.
						mMessageManager.deleteMessage(message);
						mMessageList.remove(message);
						mAdapter.notifyDataChanged(mMessageList);
						break;
					case 1:
						copyMessageToClipBoard(message);
						break;
					default:
						break;
				}
			}
		};

		new AlertDialog.Builder(getActivity()).setCancelable(true).setItems(menuStr, clickListener).create().show();
	}

	private void showMediaMessageOptions(final IMUiMessage message) {
		String menuStr[] = {
				getActivity().getString(R.string.im_message_delete),
		};
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						mMessageManager.deleteMessage(message);
						mMessageList.remove(message);
						mAdapter.notifyDataChanged(mMessageList);
						break;
					default:
						break;
				}
			}
		};

		new AlertDialog.Builder(getActivity()).setCancelable(true).setItems(menuStr, clickListener).create().show();
	}

	private void toast(final int resId) {
		LocalThreadManager.runInUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Forwards message bar events: send goes to sendTextMessage, and the image buttons start
	 * activities whose results return to onActivityResult.
	 */
	private class InputListener implements IMConversationMessageBar.EventListener {
		@Override
		public void onSendMessageClicked(String str) {
			sendTextMessage(str);
		}

		@Override
		public void onImageByGalleryClicked() {
			String title = getString(R.string.im_fr_conversation_pick_image_title);
			// Lets the user pick any openable image through a chooser; the result returns with
			// REQUEST_CODE_GALLERY.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE_GALLERY);
		}

		@Override
		public void onImageByCameraClicked() {
			String path = LocalPathUtils.getCameraPathWithToast();
			// With a null path nothing is launched; otherwise the path is stored before the camera
			// starts, so onActivityResult and saved state can find it, and the camera writes to it
			// through a file Uri.
			if (path != null) {
				mCameraPicPath = path;
				Uri uri = Uri.parse("file://" + mCameraPicPath);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		}
	}

	/**
	 * Carries the message an upload belongs to, so the result can be written back into it.
	 */
	private class UploadMediaCallback implements IMHttpCallback {
		private IMUiMessage message;

		public UploadMediaCallback(IMUiMessage message) {
			this.message = message;
		}

		@Override
		public void onRequestComplete(IMHttpResult result) {
			if (result.isSuccess()) {
				IMHttpMsgContent content;
				switch (message.getMessageType()) {
					case IMAGE:
						// For images, the parsed data holds the remote picture URL and its width
						// and height.
						IMHttpJsonHolder<IMHttpImageInfo> json1 = (IMHttpJsonHolder<IMHttpImageInfo>) result.getParsedData();
						IMHttpImageInfo info = json1.data;
						content = IMHttpMsgContent.obtainImageContent(info.pic_url, info.pic_width, info.pic_height);
						break;
					case VOICE:
						// For voice, the parsed string becomes the clip's content together with
						// the length recorded locally.
						IMHttpJsonHolder<String> json2 = (IMHttpJsonHolder<String>) result.getParsedData();
						content = IMHttpMsgContent.obtainVoiceContent(json2.data, message.getVoiceLength());
						break;
					default:
						// Only image and voice messages are uploaded through this callback, so any
						// other type reaching here throws.
						throw new IllegalArgumentException("not a media type");
				}

				message.update(content);
				sendMessage(message);
			} else {
				Log.e("conversation fragment, upload media file: " + result);
				// The message is marked SEND_UPLOAD_FAIL and the list is redrawn; a later
				// onSendFailIconClick for this message uploads it again.
				message.setStatus(IMUiMessage.Status.SEND_UPLOAD_FAIL);
				mAdapter.notifyDataChanged(mMessageList);
			}
		}
	}

}
