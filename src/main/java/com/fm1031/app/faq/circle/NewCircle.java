/*
 * Lets the user type a circle name and either create a new circle or join an existing one that the
 * server suggests. Each edit sends a search request, and the results fill the list below the
 * field. Picking a result switches the screen to join mode, where the typed name is sent as a join
 * request instead of an add request. Both isJoin and isSelected are shared by the listeners: they
 * decide whether later edits search again and which request doPost sends. On success the screen
 * opens CirclePosts and fills updateSm, which onDestroy writes to the message table and
 * broadcasts.
 */
package com.fm1031.app.faq.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbefen.app.im.model.FaqCircleModel;
import com.telbefen.app.im.util.IMTimeHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建圈子
 */
public class NewCircle extends APubActivity {

	public final static String TAG = "NewCircle";
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * circleId and circleIcon come from the launching Intent; circleIcon becomes the icon of
	 * updateSm, and circleId is only compared against it in onDestroy.
	 */
	private String circleId,circleIcon;
	private String name;
	private FaqCircleModelAdapter mFaqCircleModelAdapter;
	private ArrayList<FaqCircleModel> faqCircleList=new ArrayList<FaqCircleModel>();
	private EditText circleNameTv;
	private ListView circleListView;
	/**
	 * isJoin makes doPost call joinCircle instead of addCircle. isSelected is true right after a
	 * list pick, so the text change that the pick itself causes does not start a new search.
	 */
	private boolean isJoin=false,isSelected = false;//圈子是否存在
	/**
	 * The circle being joined or just created; joinCircle reads fc.id, so it must be set by a list
	 * pick before isJoin is true.
	 */
	private FaqCircleModel fc;
	/**
	 * Built in initData and filled only after a successful add or join; a cid above zero is what
	 * lets onDestroy save it.
	 */
	private SystemMsg updateSm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_circle_lv);
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("创建圈子");
		circleNameTv = (EditText)findViewById(R.id.circle_name_et);
		circleListView = (ListView)findViewById(R.id.listView);
	}
	
	@Override
	public void doGetBundleData(){
		super.doGetBundleData();
		circleId = getIntent().getStringExtra("circleId");
		circleIcon = getIntent().getStringExtra("msg_icon");
	};

	@Override
	public void initData() {
		super.initData();

		mFaqCircleModelAdapter = new FaqCircleModelAdapter();
		circleListView.setAdapter(mFaqCircleModelAdapter);

		// Must run after doGetBundleData, because it copies circleIcon into the message.
		initSystemMsg();
	}
	
	private void initSystemMsg() {
		updateSm = new SystemMsg();
		updateSm.setIcon(circleIcon);// 设置log
		updateSm.setType(6);// 圈子消息
	}

	@Override
	public void initListener() {
		super.initListener();
		circleNameTv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// After a pick the field shows the chosen name with searching paused; touching
					// the field again clears isSelected and searches that name, so the list comes
					// back.
					if(isSelected)
					{
						isSelected = false;
						String tips = circleNameTv.getText().toString();
						if(tips.trim().length() > 0){
							getTipRequest(tips);
						}else{
							faqCircleList.clear();
							mFaqCircleModelAdapter.notifyDataSetChanged();
						}
					}
				}
				// Returning false leaves the touch to the EditText, so focus and cursor still work
				// as usual.
				return false;
			}
		});
		
		
		circleNameTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i(TAG, "-------onTextChanged-----");
				// While a pick is in effect, edits neither search nor leave join mode; the first
				// touch on the field clears isSelected.
				if(!isSelected)
				{
					navTitleTv.setText("创建圈子");
					// Any edit made without a pick drops back to create mode, so an edited name is
					// never sent as a join of the old circle.
					isJoin=false;
					String tips = s.toString();
					// Whitespace-only text counts as empty: the list is cleared without a request.
					if(tips.trim().length() > 0){
						getTipRequest(tips);
					}else{
						faqCircleList.clear();
						mFaqCircleModelAdapter.notifyDataSetChanged();
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i(TAG, "-------beforeTextChanged-----");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG, "-------afterTextChanged-----");
			}
		});
		
		circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isJoin=true;
				// isSelected is set before setText below, so the onTextChanged that setText fires
				// skips the search and keeps isJoin true.
				isSelected = true;
				navTitleTv.setText("加入圈子");
				fc = faqCircleList.get(position);
				Log.i(TAG, "---fc----" + fc);
				circleNameTv.setText(fc.name);
				circleListView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// filter also stores the field text in name, which doPost's requests send.
		if (filter()) {
			doPost();
		}
	}

	protected void getTipRequest(String tipIndex) {
		// With no connection nothing is sent and the list keeps its old contents.
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("name", tipIndex);

			Log.i(TAG, "-----params-----:" + params);

			GsonRequest<ArrayList<FaqCircleModel>> getTipResponse = new GsonRequest<ArrayList<FaqCircleModel>>(
					1, "http://api.circle-service.example:81/v31/Circle/Search/", 
					new TypeToken<JsonHolder<ArrayList<FaqCircleModel>>>() {
					},
					new Response.Listener<JsonHolder<ArrayList<FaqCircleModel>>>() {
						@Override
						public void onResponse(JsonHolder<ArrayList<FaqCircleModel>> response) {
							Log.e(TAG, "获取用户名信息获取成功" + response.toString());

							// The old list is always cleared, so an error state or empty data
							// leaves an empty list, which is still made visible.
							faqCircleList.clear();
							if (response.state == 200 && response.data != null && response.data.size() > 0) {
								faqCircleList.addAll(response.data);
							}
							
							mFaqCircleModelAdapter.notifyDataSetChanged();
							circleListView.setVisibility(View.VISIBLE);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i(TAG, "----onErrorResponse----");
						}
					}, params);
			// Searches, adds and joins all share tag 1001.
			getTipResponse.setTag(1001);
			getTipResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getTipResponse);
		}
	}

	private void  addCircle(){
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("name", name);
		params.put("userId", mobileUser.id + "");

		getDataResponse = new GsonRequest<String>(1, "http://api.circle-service.example:81/v31/Circle/Add/", new TypeToken<JsonHolder<String>>() {},
				new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						if (response != null) {
							String msg = (String) response.msg;
							if (response.state == 200) {
								if (StringUtil.empty(msg)) {
									msg = "创建成功";
								}
								ToastFactory.toast(NewCircle.this, msg, "success");
								
								fc = new FaqCircleModel();
								// The server's data string is taken as the new circle's id.
								fc.id = response.data;
								fc.name = name;
								
								Intent intent = new Intent(NewCircle.this, CirclePosts.class);
								intent.putExtra("name", name);
								intent.putExtra("circleId", fc.id);
								intent.putExtra("msg_icon", updateSm.getIcon());
								try {
									// A non-numeric id leaves the cid as it was, so onDestroy may
									// then skip saving the message.
									updateSm.setCid(Integer.valueOf(fc.id));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								updateSm.setTitle(fc.name);
								updateSm.setContent("");// 更新对话框内容
								startActivity(intent);
								// Started before leaving this screen, so the back action returns
								// past it to the posts of the circle.
								leftBtnClick(navLeftBtn);
							} else {
								if (StringUtil.empty(msg)) {
									msg = "创建失败";
								}
								ToastFactory.toast(NewCircle.this, msg, "error");
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private void joinCircle(){
		HashMap<String, String> params = AHttpParams.getInstance();
		// Relies on fc from a list pick; isJoin is only true after onItemClick has set fc.
		params.put("circleId", fc.id);
		params.put("userId", mobileUser.id + "");

		getDataResponse = new GsonRequest<String>(1, "http://api.circle-service.example:81/v31/Circle/Join/", new TypeToken<JsonHolder<String>>() {},
				new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						if (response != null) {
							String msg = (String) response.msg;
							if (response.state == 200) {
								if (StringUtil.empty(msg)) {
									msg = "加入成功";
								}
								ToastFactory.toast(NewCircle.this, msg, "success");
								// Any open CirclePosts is removed first, so only the newly started
								// one for this circle is left.
								BaseApp.mApp.getAppManager().removeActivity("CirclePosts");//结束动态
								Intent intent = new Intent(NewCircle.this, CirclePosts.class);
								intent.putExtra("name", name);
								intent.putExtra("circleId", fc.id);
								intent.putExtra("msg_icon", updateSm.getIcon());
								try {
									updateSm.setCid(Integer.valueOf(fc.id));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								updateSm.setTitle(fc.name);
								updateSm.setContent("");// 更新对话框内容
								startActivity(intent);
								leftBtnClick(navLeftBtn);
								
							} else {
								if (StringUtil.empty(msg)) {
									msg = "加入失败";
								}
								ToastFactory.toast(NewCircle.this, msg, "error");
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	@Override
	public void doPost() {
		// The user singleton is fetched again, so the userId sent reflects the current login
		// rather than the one when the screen opened.
		mobileUser = MobileUser.getInstance();
		if(isJoin){
			joinCircle();
		}else{
			addCircle();
		}
		
	}

	@Override
	public boolean filter() {
		// name keeps surrounding spaces; only the emptiness check is done on the trimmed text.
		name = circleNameTv.getText().toString();
		boolean valid = false;
		if (StringUtil.empty(name.trim())) {
			ToastFactory.toast(this, "名称不能为空", "error");
		} else if (UserUtil.isUserLogin(this)) {
			valid = true;
		}
		return valid;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves only when a circle was created or joined (cid above zero) and the message id, read
		// as a string, differs from the circleId extra; the time is set just before the write.
		if (updateSm != null && updateSm.getCid() > 0&&!(updateSm.getId()+"").equals(circleId)) {
			updateSm.setTime(IMTimeHelper.get10TimStamp());
			updateCircleDb(updateSm);
		}
	}
	
	private DatabaseHelper databaseHelper;
	private Dao<SystemMsg, Integer> msgDao;
	private SystemMsgImpl daoImpl;
	private void updateCircleDb(SystemMsg sm) {
		// The DAO wrapper and the DAO are created lazily on first save. If getMsgDataDao throws,
		// the error is printed and msgDao keeps its old value.
		if (daoImpl == null) {
			daoImpl = new SystemMsgImpl();
		}
		try {
			if (msgDao == null) {
				msgDao = getHelper().getMsgDataDao();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		daoImpl.updateCircleMsg(msgDao, sm);
		// 发送广播，更新UI
		Intent it = new Intent();
		// The broadcast carries the updated message so that a registered receiver for this action
		// can refresh its list.
		it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
		it.putExtra("msg_data", sm);
		sendBroadcast(it);
	}
	
	/**
	 * Fetched once through OpenHelperManager and cached for later saves.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * Shows faqCircleList directly, so each change to that list must be followed by
	 * notifyDataSetChanged, as the listeners do.
	 */
	public class FaqCircleModelAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return faqCircleList.size();
			}

			@Override
			public Object getItem(int position) {
				return faqCircleList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position is used as the id; onItemClick indexes faqCircleList by position as
				// well.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				ViewHolder itemHolder;
				// Rows are recycled: a new view gets a holder stored in its tag, and a reused view
				// takes its holder back from the tag.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.faq_circle_item_v, null);
					itemHolder = new ViewHolder();
					view.setTag(itemHolder);

					itemHolder.circleNameTv = (TextView) view.findViewById(R.id.name_tv);
					itemHolder.menNumberTv = (TextView) view.findViewById(R.id.number_tv);
				} else {
					itemHolder = (ViewHolder) view.getTag();
				}

				FaqCircleModel item = faqCircleList.get(position);
				// A null entry keeps the recycled row's old text.
				if (item != null) {
					itemHolder.circleNameTv.setText(item.name);
					// The member count is shown with the 人 suffix, e.g. 12 gives "12人".
					itemHolder.menNumberTv.setText(item.number+"人");
				}
				return view;
			}

			private class ViewHolder {
				TextView circleNameTv;
				TextView menNumberTv;
			}
		}

}
