/*
 * Collects a maintenance booking (car type, mileage, purchase date and an optional note),
 * validates it, and posts it to the maintenance-order endpoint with a street string from reverse
 * geocoding. The geocoder is created in doBeforSetUI, registered in initListener and queried in
 * initData, and its callback fills street. The purchase date comes from a picker that writes into
 * the shared Calendar c and rejects today or later. The right button runs getDate, which validates
 * the fields and only then calls reservaInfo; a successful reply opens PutMerchantActivity and
 * closes this screen.
 */
package com.fm1031.app.activity.merchant;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ResultDataModel;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MyDatePickerDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MerchantMaintainActivity extends MyActivity implements View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	public static final String TAG = "MerchantMaintainActivity";
	public static final int SELECT_ADDRESS_REQUEST_CODE=0X350;
	private View timeV;
	private TextView timeTv;

	private EditText CarNameEt;
	private EditText distanceEt;
	private EditText explainEt;
	private DatePickerDialog dpd;
	private boolean isSelectedTime;
	private String distanceStr;
	private String CarNameStr;
	private String timeStr;
	private String explainStr;
	private ResultDataModel resultData;
	LoadingDialog postDataPgb;
	MobileUser mobileUser = MobileUser.getInstance();
	private GeocodeSearch geocoderSearch;
	private String street;
	/**
	 * Holds the chosen purchase date. It starts at the current moment and keeps that time of day;
	 * the picker both opens at it and writes into it.
	 */
	Calendar c = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_maintain);
		
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("我要保养");
		navLeftBtn.setText(R.string.ic_cancel);
		navRightBtn.setOnClickListener(this);
	
		timeV=findViewById(R.id.act_time_v);
		timeV.setOnClickListener(this);
		timeTv=(TextView) findViewById(R.id.act_time_tv);
		
		CarNameEt=(EditText)findViewById(R.id.carname_et);
		distanceEt=(EditText)findViewById(R.id.distance_et);
		explainEt=(EditText)findViewById(R.id.explain_et);
		CarNameEt.setText(StringUtil.getRealStr(mobileUser.Brand_Series, ""));
		
		new SimpleDateFormat("yyyy-MM-dd");
		UserUtil.isUserLogin(this);
	}
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		geocoderSearch=new GeocodeSearch(this);
	}
	
  
	@Override
    public void initListener() {
        super.initListener();
        geocoderSearch.setOnGeocodeSearchListener(this);
    }
	@Override
	protected void rightBtnClick(View v) {
			// Validation happens in getDate, which calls reservaInfo only when the required fields
			// are present.
			getDate();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.act_time_v:
			selectDate();
			break;

		default:
			break;
		}
	}
	@Override
	public void initData() {
		super.initData();
		getAddress();
		postDataPgb=new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
	}
	/**
	 * 预定保养
	 */
	public void reservaInfo() {
		// Each call builds a fresh codeNo, sent as key and combined with the stored password
		// setting to derive code. Values are prefixed with "", so a null field is sent as the text
		// "null".
		postDataPgb.show();
		String	codeNo = RandomUtils.getOutTradeNo(12);
		HashMap<String,String> params=AHttpParams.getInstance();
		params.put("userId",""+mobileUser.id);
		params.put("car_type",""+CarNameStr);
		params.put("miles",""+distanceStr);
		params.put("buy_car_time",""+timeStr);
		params.put("content",""+explainStr);
		params.put("street", ""+street);
		params.put("key",""+codeNo);
		try {
			params.put("code", AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), codeNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "请求参数:"+params.keySet().toString());
		
		// Method 1 request with caching off; the reply is parsed into JsonHolder<ResultDataModel>,
		// and failures go to the inherited errorListener.
		getDataResponse=new NewGsonRequest<JsonHolder<ResultDataModel>>(1, "http://api.carservice.example:81/v33/BusinessOrder/AddMaintenance",new TypeToken<JsonHolder<ResultDataModel>>(){},responseListenerOrder(), errorListener,params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	
	}
	private void getDate(){
		CarNameStr=CarNameEt.getText().toString().trim();
		distanceStr=distanceEt.getText().toString().trim();
		// timeTv stays empty until a valid date is picked, so the purchase-date check fails until
		// then.
		timeStr=timeTv.getText().toString().trim();
		explainStr=explainEt.getText().toString().trim();
		
		// Car type, mileage and purchase date are required and checked in that order, and only the
		// first missing one is reported; the note may be empty.
		if (StringUtil.emptyAll(CarNameStr)) {
			ToastFactory.toast(this, "请输入你的车型","failed",false);
		} else if (StringUtil.emptyAll(distanceStr)) {
			ToastFactory.toast(this, "请输入行驶里程","failed",false);
		} else if (StringUtil.emptyAll(timeStr)) {
			ToastFactory.toast(this, "请输入购车时间","failed",false);
		}else{
			reservaInfo();
		}
	}
	private Response.Listener<JsonHolder<ResultDataModel>> responseListenerOrder()
	{
		return new Response.Listener<JsonHolder<ResultDataModel>>() {

			@Override
			public void onResponse(JsonHolder<ResultDataModel> response) {
				postDataPgb.dismiss();
				// State 200 forwards the reply's count to PutMerchantActivity and closes this
				// screen. Any other state keeps the form and shows the server message, or a
				// default one when that message is empty.
				if (response.state==200) {
					resultData=response.data;
					String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success) : response.msg;
					ToastFactory.toast(MerchantMaintainActivity.this, msg,"success",false);
					Intent intent = new Intent();
					intent.setClass(MerchantMaintainActivity.this,PutMerchantActivity.class);
					intent.putExtra("count", ""+resultData.count);
					startActivity(intent);
					BaseApp.exitActivity("MerchantMaintainActivity");
				} else {
					String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed):response.msg;
					ToastFactory.toast(MerchantMaintainActivity.this,msg,"failed",false);
				}
				
			}
		};
	}
	/**
	 * 设置购车时间
	 */
	private void setTime() {
		// Shows c as yyyy-MM-dd; isSelectedTime records that a valid date was set.
		timeTv.setText(DateFormat.format("yyyy-MM-dd", c));
		isSelectedTime = true;
	}

	private void selectDate() {
		dpd = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Log.i(MerchantMaintainActivity.TAG, "----aaa----");
				Log.i(MerchantMaintainActivity.TAG, "----eee----");
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Calendar cdar = Calendar.getInstance();
				// Sets the year, month, day, hour and minute to today at 00:00 while the seconds
				// of now are kept, so cdar marks the start of today.
				cdar.set(cdar.get(Calendar.YEAR),
						cdar.get(Calendar.MONTH),
						cdar.get(Calendar.DAY_OF_MONTH), 0, 0);
				// Any pick on or after the start of today is rejected. Picking today fails because
				// c keeps the current time of day, while yesterday passes. On rejection, c already
				// holds the rejected date, so the reopened picker starts there.
				if (c.getTimeInMillis() >= cdar.getTimeInMillis()) {
					ToastFactory.toast(
							MerchantMaintainActivity.this,
							"你选择的时间应小于当前时间",
							"error");
					selectDate();
				} else {
					java.util.Date dt = new Date(c.getTimeInMillis());
					Log.i(MerchantMaintainActivity.TAG, "时间：" + dt.toLocaleString());
					setTime();
				}
				Log.i(MerchantMaintainActivity.TAG, "----bbb----");
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.e("-----------------------"+MerchantMaintainActivity.TAG , "--------------------------"+MerchantMaintainActivity.TAG );
		// Only rCode 0 is handled; street keeps the district plus at most the first road name, and
		// any other code leaves street as it was.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					
					StringBuilder sb = new StringBuilder(); 
					sb.append(regeocodeAddress.getDistrict());
					if (regeocodeAddress.getRoads().size() > 0) {
						for (RegeocodeRoad r : result.getRegeocodeAddress().getRoads()) {
							sb.append(r.getName());
							break;
						}
					}
					street=sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	 
	public void getAddress() {
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),LocationUtil.getLongitude(this));
		// Searches 200 metres around the current coordinates; the answer arrives asynchronously in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
}
