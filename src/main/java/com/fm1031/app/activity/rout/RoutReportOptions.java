/*
 * Shows the route auto-report settings as a full-width panel pinned to the bottom of the window:
 * one master toggle plus three sub-switches for road conditions, nearby friends and free parking
 * spaces. Their on/off states live in optionStrs as "1"/"0" strings, filled from the stored
 * "reportOption" value in initData and kept in step by one shared checked-change listener. Saving
 * joins the four slots into a string and sends them to the server. Only on a successful reply is
 * the string stored locally, the change of master state reported back to the caller and the screen
 * closed. Two other rows open an offline-map settings screen and a web notice page.
 */
package com.fm1031.app.activity.rout;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.setting.OfflineMapSetting;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.RoutInfo;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;

public class RoutReportOptions extends MyActivity implements View.OnClickListener{
	
	public static final String TAG = RoutReportOptions.class.getSimpleName();
	
	/**
	 * Values held by each optionStrs slot; they are compared with OPEN.equals(...), so a null slot
	 * matches neither value.
	 */
	public static final String OPEN = "1";
	public static final String CLOSE = "0";
	private String[] optionStrs = new String[4];//第一位是总开关-- 1开 0关
												//第二位是路况播报开关
												//第三位是周边好友
												//第四位是剩余车位
	
	private boolean isAutoReport;//来时的自动上报状态
	/**
	 * 自动上报总开关
	 */
	private ToggleButton reportTb;
	/**
	 * 路况开关 整体view
	 */
	private View routCbV;
	/**
	 * 路况开关
	 */
	private CheckBox routCb;
	/**
	 * 周边好友开关 整体view
	 */
	private View friendCbV;
	/**
	 * 周边好友开关
	 */
	private CheckBox friendCb;
	/**
	 * 剩余车位开关 整体view
	 */
	private View spitslotCbV;
	/**
	 * 剩余车位开关
	 */
	private CheckBox spitslotCb;
	/**
	 * 周边好友公示
	 */
	private TextView friendFicationTv;
	/**
	 * 离线地图设置
	 */
	private TextView offlineMapTv;
	/**
	 * 保存tv
	 */
	private TextView saveTv;
	/**
	 * 保存到kv的选项串
	 */
	private String optionsStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rout_report_options_v);
		// Full width and content height, with BOTTOM gravity, make the screen appear as a panel
		// along the bottom edge.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().gravity = Gravity.BOTTOM;
	}
	
	/**
	 * 发送数据的菊花
	 */
	public LoadingDialog postDataPgb;
	@Override
	public void initUi() {
		reportTb = (ToggleButton) findViewById(R.id.report_tb);
		routCbV = findViewById(R.id.rout_cb_v);
		routCb = (CheckBox) findViewById(R.id.rout_cb);
		friendCbV = findViewById(R.id.friend_cb_v);
		friendCb = (CheckBox) findViewById(R.id.friend_cb);
		spitslotCbV = findViewById(R.id.spitslot_cb_v);
		spitslotCb = (CheckBox) findViewById(R.id.spitslot_cb);
		saveTv = (TextView) findViewById(R.id.save_tv);
		offlineMapTv = (TextView) findViewById(R.id.set_offline_map_tv);
		friendFicationTv = (TextView) findViewById(R.id.rout_friendfication_ll);
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText("正在保存");
	}

	@Override
	public void initListener() {
		offlineMapTv.setOnClickListener(this);
		friendFicationTv.setOnClickListener(this);
		routCbV.setOnClickListener(this);
		friendCbV.setOnClickListener(this);
		spitslotCbV.setOnClickListener(this);
		// One listener serves all four buttons. The first block maps a sub-switch to its slot (1,
		// 2 or 3); reportTb matches none of those branches and is handled only by the second
		// block, which also enables or disables the three sub-switches.
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					if (buttonView == routCb){
						optionStrs[1] = "1";
					}else if (buttonView == friendCb){
						optionStrs[2] = "1";
					}else if (buttonView == spitslotCb){
						optionStrs[3] = "1";
					}
				}else {
					if (buttonView == routCb){
						optionStrs[1] = "0";
					}else if (buttonView == friendCb){
						optionStrs[2] = "0";
					}else if (buttonView == spitslotCb){
						optionStrs[3] = "0";
					}
				}
				if (buttonView == reportTb){
					if (isChecked){
						optionStrs[0] = "1";
						routCb.setEnabled(true);
						friendCb.setEnabled(true);
						spitslotCb.setEnabled(true);
					}else {
						optionStrs[0] = "0";
						routCb.setEnabled(false);
						friendCb.setEnabled(false);
						spitslotCb.setEnabled(false);
					}
				}
			}
		};
		reportTb.setOnCheckedChangeListener(checkedListener);
		routCb.setOnCheckedChangeListener(checkedListener);
		friendCb.setOnCheckedChangeListener(checkedListener);
		spitslotCb.setOnCheckedChangeListener(checkedListener);
		saveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When all three sub-switches are off, the master is unchecked. If that changes
				// its state, checkedListener runs at once and writes "0" into slot 0 before the
				// string below is built.
				if (OPEN.equals(optionStrs[0])){
					if (CLOSE.equals(optionStrs[1]) && CLOSE.equals(optionStrs[2]) && CLOSE.equals(optionStrs[3])){
						reportTb.setChecked(false);
					}
				}else {
					if (CLOSE.equals(optionStrs[1]) && CLOSE.equals(optionStrs[2]) && CLOSE.equals(optionStrs[3])){
						reportTb.setChecked(false);
					}
				}
				postDataPgb.show();
				// Joins the slots in order, for example master on, road off, friends on, parking
				// on gives "1011".
				StringBuilder sb = new StringBuilder();
				for (int i=0;i<optionStrs.length;i++){
					sb.append(""+optionStrs[i]);
				}
				optionsStr = sb.toString();

				// The server gets the three sub-flags and the master flag separately; for "1011"
				// that is ("011", "1").
				RequestFactory.Road.routVoiceConfig(sb.substring(1), sb.charAt(0)+"")
				.requestAsync(new RequestCallback() {
					@Override
					public void onRequestComplete(DataHull datahull) {
						postDataPgb.dismiss();
						if (datahull.isRequestSuccess()){
							JsonHolder<String> json = (JsonHolder<String>) datahull.getParsedData();
							String msg;
							if (!StringUtil.empty(json.msg)){
								msg = json.msg;
							}else {
								msg = "保存成功";
							}
							ToastFactory.toast(RoutReportOptions.this, msg, "success");
							// The stored string changes only after a successful reply; on failure
							// the previous value stays and the screen remains open.
							BaseApp.mApp.kv.put("reportOption", optionsStr);
							BaseApp.mApp.kv.commit();
							Intent intent = new Intent();
							//判断设置前后自动上报的状态是否一样
							if (OPEN.equals(optionStrs[0]) && isAutoReport == false){
								intent.putExtra("isAutoReport", 1);
							}else if(CLOSE.equals(optionStrs[0]) && isAutoReport == true){
								intent.putExtra("isAutoReport", 0);
							}
							RoutReportOptions.this.setResult(RESULT_OK, intent);
							BaseApp.exitActivity(TAG);
						}else {
							String msg = "保存失败";
							ToastFactory.toast(RoutReportOptions.this, msg, "error");
						}
					}
				});
				
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		
		// With nothing stored, "1111" means everything starts on; a stored value of any length
		// other than 4 leaves the slots and the controls untouched.
		String options = BaseApp.mApp.kv.getString("reportOption", "1111");
		if (options != null && options.length() == 4){
			for (int i=0;i<options.length();i++){
				optionStrs[i] = ""+options.charAt(i);
			}
			// isAutoReport records the master state on entry so the save callback can tell whether
			// it changed.
			if (OPEN.equals(optionStrs[0])){
				isAutoReport = true;
				// Once checkedListener is registered, each setChecked that changes a button's
				// state also updates its slot and, for the master, the enabled state of the
				// sub-switches.
				reportTb.setChecked(true);
			}else {
				reportTb.setChecked(false);
			}
			if (OPEN.equals(optionStrs[1])){
				routCb.setChecked(true);
			}else {
				routCb.setChecked(false);
			}
			if (OPEN.equals(optionStrs[2])){
				friendCb.setChecked(true);
			}else {
				friendCb.setChecked(false);
			}
			if (OPEN.equals(optionStrs[3])){
				spitslotCb.setChecked(true);
			}else {
				spitslotCb.setChecked(false);
			}
		}
	}
	/**
	 * 获取自动上报的信息
	 */
	private void initInfo(){
		RequestFactory.Road.routInfo().requestAsync(new RequestCallback() {
			@Override
			public void onRequestComplete(DataHull datahull) {
				if (datahull.isRequestSuccess()){
					JsonHolder<RoutInfo> json =  (JsonHolder<RoutInfo>) datahull.getParsedData();
					if (!StringUtil.emptyAll(json.data.title)){
						
					}
					
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The three row views toggle their checkbox by hand, so tapping anywhere in a row goes
		// through the same checkedListener path as tapping the box itself.
		if (v == offlineMapTv){
			//离线地图设置
			Intent intent = new Intent(RoutReportOptions.this, OfflineMapSetting.class);
			startActivity(intent);
		}else if (v == friendFicationTv){
			//周边车友公示
			initInfo();
			// initInfo only starts an asynchronous request; the notice page opens straight away
			// without waiting for its reply.
			Intent intent = new Intent(RoutReportOptions.this, AdWebDetail.class);intent.putExtra("cur_url", "http://carservice.example/f/down/notice.html");
			startActivity(intent);
		}else if (v == routCbV){
			//路况开关
			if (routCb.isChecked()){
				routCb.setChecked(false);
			}else {
				routCb.setChecked(true);
			}
		}else if (v == friendCbV){
			//周边车友开关
			if (friendCb.isChecked()){
				friendCb.setChecked(false);
			}else {
				friendCb.setChecked(true);
			}
		}else if (v == spitslotCbV){
			//剩余车位开关
			if (spitslotCb.isChecked()){
				spitslotCb.setChecked(false);
			}else {
				spitslotCb.setChecked(true);
			}
		}
	}
}
