/*
 * Runs a two-level list in one ListView. When series is null the brand list is showing; when it is
 * non-null, that brand's series list is showing. Item taps and the back press both branch on that
 * field, so it must change together with the adapter. Brands are fetched once on create, and each
 * brand tap fetches its series anew. A series tap copies the chosen series into the CarSelect
 * singleton, returns it as the result and finishes.
 */
package com.fm1031.app.widget.carbrand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.config.Api;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks a car model: first the brand (Api.USEDCAR_CARBRAND), then one of its series
 * (Api.series with brandId). The chosen series comes back as the "CarSelect" extra and is
 * also kept in the shared CarSelect, whose closeCarSelect is then set.
 */
public class CarBrand extends Activity {

	private ListView listView;
	private TextView titleTv;
	private final ArrayList<Brand> brands = new ArrayList<Brand>();
	/**
	 * Null while brands show. It is set only when a series response arrives, so until then taps
	 * still count as brand taps.
	 */
	private ArrayList<CarSelect> series;

	/** A car brand of the brand list. */
	public static class Brand {
		@Expose
		public String id;
		@Expose
		public String name;

		@Override
		public String toString() {
			return name;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleTv = new TextView(this);
		titleTv.setGravity(Gravity.CENTER);
		bar.addView(back);
		bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bar);
		listView = new ListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes brands or series because the adapter in use was built from that
				// same list, in the same order.
				if (series == null) {
					loadSeries(brands.get(position));
				} else {
					choose(series.get(position));
				}
			}
		});
		// The empty brand list is shown at once and filled when the request returns.
		showBrands();
		loadBrands();
	}

	private void showBrands() {
		// Clearing series here is what switches taps and the back press back to brand mode.
		series = null;
		titleTv.setText("选择品牌");
		// The adapter wraps the brands list itself and labels each row with Brand.toString, which
		// is the name.
		listView.setAdapter(new ArrayAdapter<Brand>(this, android.R.layout.simple_list_item_1, brands));
	}

	private void loadBrands() {
		NewGsonRequest<JsonHolder<ArrayList<Brand>>> request = new NewGsonRequest<JsonHolder<ArrayList<Brand>>>(1,
				Api.USEDCAR_CARBRAND, new TypeToken<JsonHolder<ArrayList<Brand>>>() {},
				new Response.Listener<JsonHolder<ArrayList<Brand>>>() {
					@Override
					public void onResponse(JsonHolder<ArrayList<Brand>> response) {
						// Only state 200 with data counts as success; anything else shows the
						// server's msg or the default text.
						if (response != null && response.state == 200 && response.data != null) {
							brands.clear();
							brands.addAll(response.data);
							// If a series list is already open, the brands are updated without
							// replacing it.
							if (series == null) {
								showBrands();
							}
						} else {
							failed(response == null ? null : response.msg);
						}
					}
				}, errorListener, AHttpParams.getInstance());
		AHttp.getRequestQueue().add(request);
	}

	private void loadSeries(final Brand brand) {
		HashMap<String, String> params = AHttpParams.getInstance();
		// Concatenating with "" turns a null id into the text null instead of throwing.
		params.put("brandId", "" + brand.id);
		NewGsonRequest<JsonHolder<ArrayList<CarSelect>>> request = new NewGsonRequest<JsonHolder<ArrayList<CarSelect>>>(1,
				Api.series, new TypeToken<JsonHolder<ArrayList<CarSelect>>>() {},
				new Response.Listener<JsonHolder<ArrayList<CarSelect>>>() {
					@Override
					public void onResponse(JsonHolder<ArrayList<CarSelect>> response) {
						if (response != null && response.state == 200 && response.data != null) {
							// series and the adapter are set together to switch into series mode;
							// a failed load leaves the current list as it is.
							series = response.data;
							titleTv.setText(brand.name);
							ArrayList<String> names = new ArrayList<String>();
							for (CarSelect s : series) {
								// Rows show Brand_Series in the same order as series, so row
								// positions line up with series.
								names.add(s.Brand_Series);
							}
							listView.setAdapter(new ArrayAdapter<String>(CarBrand.this,
									android.R.layout.simple_list_item_1, names));
						} else {
							failed(response == null ? null : response.msg);
						}
					}
				}, errorListener, params);
		AHttp.getRequestQueue().add(request);
	}

	private void choose(CarSelect chosen) {
		// The singleton receives the three series fields, and closeCarSelect is set true alongside
		// them.
		CarSelect shared = CarSelect.getInstance();
		shared.Brand_Series = chosen.Brand_Series;
		shared.Brand_Series_code = chosen.Brand_Series_code;
		shared.Brand_Series_type = chosen.Brand_Series_type;
		shared.closeCarSelect = true;
		Intent data = new Intent();
		// The series object itself goes into the result intent, which for this putExtra call means
		// CarSelect must be Serializable or Parcelable.
		data.putExtra("CarSelect", chosen);
		setResult(RESULT_OK, data);
		finish();
	}

	private void failed(String msg) {
		// A null or empty server message falls back to the fixed error text.
		ToastFactory.toast(this, msg == null || msg.length() == 0 ? "获取车型失败" : msg, "error");
	}

	/**
	 * One listener serves both requests. It passes no message, so network errors always show the
	 * fallback text.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			failed(null);
		}
	};

	@Override
	public void onBackPressed() {
		// Going back from a series list returns to the brands already loaded instead of closing
		// the screen.
		if (series != null) {
			showBrands();
		} else {
			super.onBackPressed();
		}
	}
}
