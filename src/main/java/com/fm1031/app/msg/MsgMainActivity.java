package com.fm1031.app.msg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbefen.app.im.base.Entboost;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.listener.EntboostIMListenerInterface;
import com.telbefen.app.im.netstate.NetStateDispach;
import com.telbefen.app.im.util.IMStringUtil;
import com.telbefen.app.im.util.RCDateUtils;
import com.telbefen.im.app.protocol.MsgSendResponse;
import com.alletor.im.sdk.ui.ConversationActivity;
import com.fm1031.app.MyActivity;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.CarFriend;
import com.fm1031.app.faq.circle.CirclePosts;
import com.fm1031.app.faq.circle.NewCircle;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.IMUserModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.VibratorUtil;
import com.fm1031.app.v3.discover.metting.MeetingList;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("InflateParams")
public class MsgMainActivity extends MyActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,EntboostIMListenerInterface{
	public final static String TAG = "MsgMainActivity";
	/**
	 * 更新数据库刷新
	 */
	public final static int REFRESH_FLAG = 1;

	/**
	 * 实时网络状态
	 */
	public final static int REFRESH_NET_STATUS_MSG=17;
	
	private final static int REFRESH_TAB_READ_POINT = 21;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(1);
	
	/**消息类型*/
	public final static int UNREAD_MSG = 1, SYSTEM_MSG = 2, INFO_MSG = 3, PARTY_MSG = 4, SUGGEST_MSG = 5,CIRCLE_MSG=6;
	
	protected SwipeRefreshLayout mSwipeLayout;
	protected ListView mListView;
	
	protected BaseAdapter mAdapter;
	
	private View msgSearchHeader;
	private TextView msgSearchCount;
	
	private Dao<SystemMsg, Integer> msgDao;
	private SystemMsgImpl daoImpl;
	private DatabaseHelper databaseHelper;
	
	/**当前打开聊天页面的 Id*/
	private int curTargetId = 0;
	
	private  MsgDataUpdateBroadcast msgDataUpdateBroadcast;
	private  DbChangeBroadCast dbChangeBroadCast;
	
	private static  List<SystemMsg> sMsgsList = new ArrayList<SystemMsg>();
	/**搜索的人数*/
	private int countNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Entboost.addListener(this);
		NetStateDispach.getInstance().register(MsgMainActivity.class, mHandler);
		setContentView(R.layout.msg_main_v);
		registerDataChangeBroadCast();
	}
	
	public void initUi() {
		super.initUi();
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.telbefen_srl);
		mListView = (ListView) findViewById(R.id.telbefen_lv);
	}
	
	@Override
	public void onReceiveUserMessage(final UIMessage uMsg) {
		// 判断新的消息不为空并且用户已登录 此时则插入本地数据库 显示用
		if (null != uMsg && UserUtil.isUserLogin()) {
			Log.e(TAG, "----------新的未读消息 准备插入本地数据库----------");
			this.updateRecUserInfo(uMsg, false);
		}
		
	}
	
	@Override
	public void synClientMsg(final UIMessage uMsg) {
		// 判断用户已登录 此时则插入本地数据库 显示用
		if (null != uMsg && UserUtil.isUserLogin()) {
			Log.e(TAG, "----------新的同步消息 准备插入本地数据库----------");
			this.updateRecUserInfo(uMsg, true);
		}
	}
	
	
	@Override
	public void onSendStatusChanged(MsgSendResponse response) {
		
	}
	
	/** 获取对方用户信息完毕后 再进行插入操作 */
	private void updateRecUserInfo(UIMessage uim, final boolean isSyn) {
		int uid = Integer.valueOf(uim.getSenderUserId());
		if(curTargetId == uid){
			Log.e(TAG, "--------收到信息id 与当前打开的聊天页面uid 相同 忽略----");
			return;
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", uid + "");
		Log.e(TAG, "获取targetid 头像信息  参数:" + params.toString());
		final GsonRequest<JsonHolder<IMUserModel>> ugr = new GsonRequest<JsonHolder<IMUserModel>>(
				1, 
				"http://api.carfriend.example:81/v31/User/InfoIM", 
				new TypeToken<JsonHolder<IMUserModel>>() {}, 
				new Response.Listener<JsonHolder<IMUserModel>>() {
					
					@Override
					public void onResponse(JsonHolder<IMUserModel> response) {
						Log.d(TAG, "获取头像信息 : " + response.toString());
						if (response.state == 200 && 
								!StringUtil.emptyAll(response.data.userIcon)) {
							final String contentStr = uim.getCopyContentStr();
							Log.e(TAG, "----------准备插入本地数据库----------");
							SystemMsg sm = new SystemMsg();
							String userName = StringUtil.empty(response.data.userName) ? "未知" : response.data.userName;
							sm.setTitle(userName);
							sm.setContent(contentStr);
							sm.setIcon(response.data.userIcon);
							if (isSyn) {
								sm.setTag(0);
							} else {
								sm.setTag(1);
							}
							sm.setId(uid);
							sm.setTime((int)(uim.getSentTime()/1000L));
							sm.setType(1);
							daoImpl.insertUniqueMsg(msgDao, sm);
							freshListViewData();
							VibratorUtil.Vibrate(MsgMainActivity.this, 100);
						}
					}
				}, null, params);
		ugr.setShouldCache(true);
		AHttp.getRequestQueue().add(ugr);
	}
	
	protected View initCurHeadView(){
		msgSearchHeader = LayoutInflater.from(this).inflate(R.layout.msg_search_header_v, null);
		msgSearchCount = (TextView) msgSearchHeader.findViewById(R.id.msg_search_count);
		msgSearchHeader.setOnClickListener(this);
		return msgSearchHeader;
	}
	
	public  void initListView() {
		mAdapter = new SMsgLvAdapter();
		mListView.setDividerHeight(0);
		mListView.addHeaderView(initCurHeadView());
		mListView.setAdapter(mAdapter);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one, R.color.telbefen_pcolor_two,
				R.color.telbefen_pcolor_three, R.color.telbefen_pcolor_foure);
		loadFirst();
		// 注册上下文菜单
		registerForContextMenu(mListView);
	}
	
	
	public void initLvData() throws Exception{
		Log.e(TAG, "--------本地数据库中获取数据开始--------");
		if(daoImpl == null){
			daoImpl = new SystemMsgImpl();
		}
		if(msgDao == null){
			msgDao = getHelper().getMsgDataDao();
		}
		ArrayList<SystemMsg> tmpMsgsList;
		tmpMsgsList = (ArrayList<SystemMsg>) daoImpl.findAllMsgs(msgDao);
		long timeStamp ;
		int count = tmpMsgsList.size();
		for(int i = 0; i < count ; i ++){
			try {
				timeStamp = tmpMsgsList.get(i).getTime() * 1000L;
				tmpMsgsList.get(i).setContent(
						IMStringUtil.getDbContentStr(tmpMsgsList.get(i).getContent()));
				tmpMsgsList.get(i).setTmpTimeStr(
						RCDateUtils.getConvastionFromatDate(new Date(timeStamp)));
			} catch (Exception e) {
				tmpMsgsList.get(i).setTmpTimeStr("");
			}
		}
		
		sMsgsList.clear();
		if(tmpMsgsList != null && tmpMsgsList.size() > 0){
			sMsgsList.addAll(tmpMsgsList);
			// 标记当前是否有未读信息
			mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT, 100);
		}
	}
	
	/**从本地db重新加载数据并刷新列表*/
	public void freshListViewData(){
		try {
			initLvData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		loadFirst();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(databaseHelper == null){
			databaseHelper =OpenHelperManager.getHelper(this, DatabaseHelper.class);
			daoImpl = new SystemMsgImpl();
			try {
				msgDao = databaseHelper.getMsgDataDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		curTargetId = 0;
	}
	
	public void initData() {
		super.initData();
		try {
			initLvData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initListView();
		//获取多少车友
		getDateCount();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_FLAG:// 刷新ListView
				mAdapter.notifyDataSetChanged();
				break;
				case 2049:
					Log.e(TAG, "-----------网络连接----------");
					navTitleTv.setText("消息");
					break;
				case 2050:
					Log.e(TAG, "-----------网络未连接----------");
					navTitleTv.setText(R.string.net_bad);
					break;
				case REFRESH_NET_STATUS_MSG:// 网络状态监听
					Integer implicitValue = (Integer) msg.obj;
					break;
			case REFRESH_TAB_READ_POINT:
				updateTagRedPoint(isHasUnreadInfo());
				break;
			}
			
		};
	};
	
	// 头部收索
	@Override
	public void onClick(View v) {
		if(v == msgSearchHeader){
			Intent it = new Intent(this,SearchFriendActivity.class);
			startActivity(it);
		}
	}
	
	// 通信录按钮
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		if (UserUtil.isUserLogin()) {
			Intent it = new Intent(this, CarFriend.class);
			startActivity(it);
		}
	}
	
	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, "--------------" + position);
				if(sMsgsList.size() >= position && position > 0){
					final SystemMsg sm = sMsgsList.get(position - 1);
					Log.e(TAG, "--------------" + sm.toString());
					switch(sm.getType()){
					case UNREAD_MSG:
						//互动沟通
						Intent it = new Intent(MsgMainActivity.this,ConversationActivity.class);
						it.putExtra("cur_target_id", sm.getId() + "");
						curTargetId = sm.getId();
						startActivity(it);
						break;
					case SYSTEM_MSG:
						//系统消息
						Intent it2 = new Intent(MsgMainActivity.this,MySystemMsgActivity.class);
						startActivity(it2);
						break;
					case INFO_MSG:
						//最新通知
						Intent it3 = new Intent(MsgMainActivity.this,NoticeList.class);
						startActivity(it3);
						break;
					case PARTY_MSG:
						//车友聚会消息
						int mid = sm.getId();
						Intent it4 = new Intent(MsgMainActivity.this,MeetingList.class);
						it4.putExtra("act_id", mid + "");
						it4.putExtra("act_name", sm.getTitle());
						it4.putExtra("msg_icon", sm.getIcon());
						startActivity(it4);
						break;
					case SUGGEST_MSG:
						//身边车队
						Intent it5 = new Intent(MsgMainActivity.this,RecommendList.class);
						startActivity(it5);
						break;
					case CIRCLE_MSG:
						//我的圈子
						Intent it6 = new Intent();
						int circleId = sm.getCid();
						if(circleId > 0){
							//老圈子消息  
							it6.setClass(MsgMainActivity.this, CirclePosts.class);
						}else{
							//新版圈子
							it6.setClass(MsgMainActivity.this, NewCircle.class);
						}
						it6.putExtra("circleId", circleId + "");
						it6.putExtra("name", sm.getTitle());
						it6.putExtra("msg_icon", sm.getIcon());
						startActivity(it6);
						break;
					}
					delayUpdateMsgTagRead(position);
				}
			}
		});
	}
	
	private void delayUpdateMsgTagRead(final int position){
		sMsgsList.get(position - 1).setTag(0);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					daoImpl.updateMsgRead(msgDao, sMsgsList.get(position - 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessageDelayed(REFRESH_FLAG, 200);
				mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT, 500);
			}
		}, 200);
	}
	
	private void getDateCount(){
		HashMap<String,String> params = AHttpParams.getInstance();
		Log.d(TAG, " 获取系统消息参数:" + params.toString());
		getDataResponse = new GsonRequest<JsonHolder<String>>(1, "http://api.carfriend.example:81/v31/Chat/Number", 
				new TypeToken<JsonHolder<String>>() {
		}, responseListenerCount(), errorListener, params) ;
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	private Response.Listener<JsonHolder<String>> responseListenerCount(){
		return new Response.Listener<JsonHolder<String>>(){

			@Override
			public void onResponse(final JsonHolder<String> response) {
				Log.e(TAG, "-----网络获取数据成功--" + response.toString());
				if(response.state == 200){
					countNum = Integer.parseInt(response.data);
					Log.e(TAG, "----------------------------------------------"+countNum);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setSearchText();
						}
					}, 0);
					
				}
				
			}
			
		};
	}
	
	private void setSearchText(){
		msgSearchCount.setText("搜索"+countNum+"位车友");
	}
	
	private void loadFirst() {
		mSwipeLayout.setRefreshing(true);
		HashMap<String,String> params = AHttpParams.getInstance();
		UserUtil.initUser();
		MobileUser mobileUser = MobileUser.getInstance();
		params.put("userId", mobileUser.id + "");
		
		Log.d(TAG, " 获取系统消息参数:" + params.toString());
		getDataResponse = new GsonRequest<JsonHolder<ArrayList<SystemMsg>>>(1, "http://api.carfriend.example:81/v31/Chat/ChatUserList", 
				new TypeToken<JsonHolder<ArrayList<SystemMsg>>>() {
		}, responseListener(), errorListener, params) ;
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<SystemMsg>>> responseListener(){
		return new Response.Listener<JsonHolder<ArrayList<SystemMsg>>>(){

			@Override
			public void onResponse(final JsonHolder<ArrayList<SystemMsg>> response) {
				Log.e(TAG, "-----网络获取数据成功--" + response.toString());
				mSwipeLayout.setRefreshing(false);
				if(response != null && response.data != null && response.data.size() != 0){
					daoImpl.addMsgsData(msgDao, response.data);
					freshListViewData();
				}
			}
			
		};
	}
	
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, "------errorListener-------");
			mSwipeLayout.setRefreshing(false);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(databaseHelper == null){
			databaseHelper = null;
		}
		unRegisterDataChangeBroadCast();
		Entboost.removeListener(this);
	}
	
	private DatabaseHelper getHelper() {
		if(databaseHelper == null)
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);  
		return databaseHelper;  
	}
	
	/**长按事件*/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.del);
		menu.setHeaderTitle(R.string.dialog_tag);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo curInfo;
		try {
			curInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		Log.e(TAG, "position is :" + curInfo.position);
		int curPosition = 0;
		curPosition = curInfo.position - 1;
		SystemMsg sm ;
		switch (item.getItemId()) {
		case 1:
			// 头部搜索栏不对应任何消息
			if(sMsgsList != null && curPosition >= 0 && curPosition < sMsgsList.size()){
				sm = sMsgsList.get(curPosition);
				if(sm.getType() == UNREAD_MSG){
					sMsgsList.remove(curPosition);
					try {
						daoImpl.softDelMsg(msgDao, sm);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
					mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT, 500);
				}
			}
			break;
		}

		return super.onContextItemSelected(item);
	}
	
	public class SMsgLvAdapter extends BaseAdapter{
		
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		private int blueColor ;
		private int usualColor ;
		
		public SMsgLvAdapter(){
			blueColor = getResources().getColor(R.color.v3_font_l_blue);
			usualColor= getResources().getColor(R.color.v3_font_w_content);
		}
		
		@Override
		public int getCount() {
			return sMsgsList.size();
		}

		@Override
		public Object getItem(int position) {
			return sMsgsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.msg_list_item_v, null);
				itemHolder = new ViewHolder();
				
				view.setTag(itemHolder);
				itemHolder.textOneTv = (TextView) view.findViewById(R.id.mli_text_one_tv);
				itemHolder.textTwoTv = (EmoticonsTextView) view.findViewById(R.id.mli_text_two_tv);
				itemHolder.textThreeTv = (TextView) view.findViewById(R.id.mli_text_three_tv);
				itemHolder.tagTv= (TextView) view.findViewById(R.id.mli_tag_tv);
				itemHolder.iconIv = (ImageView) view.findViewById(R.id.mli_thum_cv);
			}else{
				itemHolder = (ViewHolder) view.getTag();
			}
			
			final SystemMsg data = sMsgsList.get(position);
			if(data != null){
				itemHolder.textOneTv.setText(data.getTitle() + "");
				itemHolder.textTwoTv.setText(data.getContent() + "");
				itemHolder.textThreeTv.setText(data.getTmpTimeStr() + "");
				if(data.getTag() > 0){
					itemHolder.tagTv.setVisibility(View.VISIBLE);
					itemHolder.tagTv.setText(data.getTag() + "");
				}else{
					itemHolder.tagTv.setVisibility(View.GONE);
				}
				switch(data.getType()){
				case SYSTEM_MSG:
				case INFO_MSG:
				case PARTY_MSG:
				case SUGGEST_MSG:
				case CIRCLE_MSG:
					itemHolder.textOneTv.setTextColor(blueColor);
					if(data.getTag() > 0){
						itemHolder.tagTv.getLayoutParams().width = ScreenUtil.sp2px(MsgMainActivity.this, 10);
						itemHolder.tagTv.getLayoutParams().height = ScreenUtil.dip2px(MsgMainActivity.this, 10);
						itemHolder.tagTv.setPadding(0, 0, 0, 0);
						itemHolder.tagTv.setVisibility(View.VISIBLE);
						itemHolder.tagTv.setText("");
					}else{
						itemHolder.tagTv.setVisibility(View.GONE);
					}
					break;
				default:
					itemHolder.textOneTv.setTextColor(usualColor);
					if(data.getTag() > 0){
						itemHolder.tagTv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
						itemHolder.tagTv.getLayoutParams().height = ScreenUtil.dip2px(MsgMainActivity.this, 15);
						
						itemHolder.tagTv.setMinWidth(ScreenUtil.dip2px(MsgMainActivity.this, 15));
						itemHolder.tagTv.setPadding(5, 0, 5, 0);
						itemHolder.tagTv.setVisibility(View.VISIBLE);
						itemHolder.tagTv.setText(data.getTag()+"");
					}else{
						itemHolder.tagTv.setVisibility(View.GONE);
					}
					break;
				
				}
				
				if(!StringUtil.empty(data.getIcon())){
					String tmpImgUrl = "http://media.carfriend.example/get.php?id="+data.getIcon();
					imageLoader.displayImage(tmpImgUrl, itemHolder.iconIv, option,animateFirstListener);
				}else{
					itemHolder.iconIv.setImageResource(R.drawable.default_car);
				}
			}
			
			return view;
		}
		
		
		private class ViewHolder {
			TextView textOneTv;
			EmoticonsTextView textTwoTv;
			TextView textThreeTv;
			TextView tagTv;
			ImageView iconIv;
		}
	}

	@Override
	public void disConnect() {
		
	}

	@Override
	public void network() {
		
	}

	@Override
	public void localNoNetwork() {
		
	}

	@Override
	public void localNetwork() {
		
	}

	@Override
	public void serviceNoNetwork() {
		
	}
	public void socketChange(int code) {
		Message msg = new Message();
		msg.what=REFRESH_NET_STATUS_MSG;
		msg.obj=code;
		mHandler.sendMessage(msg);
	}
	
	/**注册数据变化广播*/
	private void registerDataChangeBroadCast() {
		msgDataUpdateBroadcast = new MsgDataUpdateBroadcast();
		IntentFilter msgIntentFilter = new IntentFilter();
		msgIntentFilter.addAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
		registerReceiver(msgDataUpdateBroadcast, msgIntentFilter);
		IntentFilter dbIntentFilter = new IntentFilter();
		dbIntentFilter.addAction("com.fm1031.app.msg.MsgMainActivity.DbChangeBroadCast");
		dbChangeBroadCast = new DbChangeBroadCast();
		registerReceiver(dbChangeBroadCast, dbIntentFilter);
	}
	
	/**注销广播 */
	private void unRegisterDataChangeBroadCast(){
		if(msgDataUpdateBroadcast != null)
			unregisterReceiver(msgDataUpdateBroadcast);
		if(dbChangeBroadCast != null)
			unregisterReceiver(dbChangeBroadCast);
	}
	
	/**动过本地数据库时会有广播触发*/
	public class MsgDataUpdateBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "----mdub----");
			SystemMsg sm = (SystemMsg) intent.getSerializableExtra("msg_data");
			if(sm != null && (sm.getId() > 0 || (sm.getCid() > 0)) && UserUtil.isUserLogin()){
				Log.e(TAG, " sm is:  " + sm.toString());
				if(sMsgsList != null){
					
					Iterator<SystemMsg> i = sMsgsList.listIterator();
					while(i.hasNext()){
						SystemMsg v = i.next();
						if(sm.getType() != UNREAD_MSG){
							if(sm.getType() == v.getType()){
								i.remove();
							}
						}else{
							if(sm.getId() == v.getId()){
								i.remove();
							}
						}
						
					}
					long timeStamp = sm.getTime() * 1000L;
					sm.setTitle(IMStringUtil.getDbContentStr(sm.getTitle()));
					sm.setTmpTimeStr(RCDateUtils.getConvastionFromatDate(new Date(timeStamp)));
					sMsgsList.add(0,sm);
					mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT, 500);
				}
				mAdapter.notifyDataSetChanged();
			}
			
		}
	}
	public class DbChangeBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//数据库重置
			Log.e(TAG, "----mdub----");
			sMsgsList.clear();
			mAdapter.notifyDataSetChanged();
			databaseHelper = null;
			msgDao = null;
			mHandler.sendEmptyMessageDelayed(REFRESH_TAB_READ_POINT, 500);
		}
	}
	
	/**判断是否存在未读消息*/
	private boolean isHasUnreadInfo(){
		boolean result = false;
		if(sMsgsList != null && sMsgsList.size() > 0){
			for(SystemMsg sm : sMsgsList){
				if(sm.getTag() > 0){
					return true;
				}
			}
		}
		return result;
	}
	
	private void updateTagRedPoint(boolean isShow){
		((MainActivity) getParent()).showMyTag(isShow);
	}
	
	/**监听返回键点击事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			ExitDoubleClick.getInstance(MsgMainActivity.this).doDoubleClick(2500, null);
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
