/*
 * Shows a library's stores as markers on a Baidu map, along with the user's own position. onCreate
 * posts a request for the store list, drops stores without coordinates, then posts message 500 to
 * the handler. Message 500 reveals the map and starts location updates, and message 150 follows
 * two seconds later to add one marker per store. Tapping a marker finds the store at the same
 * index in storeInfos and shows an info window with its distance from the last fix. The loading
 * dialog stays up from the request until the markers are drawn or the request fails, and it blocks
 * back navigation meanwhile.
 */
package com.callerix.colorcloud_zj.upgrade.activity.home.oldcy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.callerix.colorcloud_zj.MyApplication;
import com.callerix.colorcloud_zj.R;
import com.callerix.colorcloud_zj.upgrade.BaseActivity;
import com.callerix.colorcloud_zj.upgrade.HttpUrls;
import com.callerix.colorcloud_zj.upgrade.bean.StoresBean;
import com.callerix.colorcloud_zj.upgrade.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the back and locate buttons, and as its own geocoder result
 * listener.
 */
public class CaiyunShopActivity extends BaseActivity implements
		OnGetGeoCoderResultListener, View.OnClickListener {
	// 定位相关
	LocationClient mLocClient;
	/**
	 * An inner-class instance, so each callback writes straight into this activity's latitude,
	 * longitude and isFirstLoc fields.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	// 是否首次定位
	boolean isFirstLoc = true;

	BitmapDescriptor mCurrentMarker;
	private MapView mMapView;
	BaiduMap mBaiduMap;

	private InfoWindow mInfoWindow;

	private TextView tv_store_name;// 漫游店名称
	private TextView tv_store_code;// 漫游店标识码
	private TextView tv_store_distance;// 距离我的位置
	private TextView tv_store_address;// 漫游店地址
	private TextView tv_store_phone;// 漫游店电话
	private TextView tv_store_linkman;// 漫游店联系人
	private ImageView bt_location;
	/**
	 * One icon shared by every store marker, recycled in onDestroy.
	 */
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	/**
	 * The last fix in bd09ll coordinates; both stay 0.0 until the first fix arrives.
	 */
	private double latitude, longitude;
	/**
	 * Markers are added in storeInfos order, so a marker's index here is the index of its store in
	 * storeInfos.
	 */
	private List<Marker> list;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	/**
	 * Equatorial radius in meters, so DistanceOfTwoPoints returns meters.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	
	/**
	 * Created in initLocation and destroyed in onDestroy; it stays null until message 500 has been
	 * handled.
	 */
	GeoCoder coder = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caiyun_shop);
		// The dialog cannot be cancelled by the user; only the request callbacks or initOverlay
		// dismiss it.
		dialog_loading.setCanceledOnTouchOutside(false);
		dialog_loading.setCancelable(false);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		bt_location = (ImageView) findViewById(R.id.bt_location);
		TextView tv_head = (TextView) findViewById(R.id.tv_bar);
		tv_head.setText(this.getResources().getString(R.string.item2));
		iv_back.setOnClickListener(this);
		bt_location.setOnClickListener(this);

		// Only the view is looked up here; mBaiduMap is fetched later in initLocation, so it is
		// null until message 500 runs.
		mMapView = (MapView) findViewById(R.id.bmapView);
		// The returned view is discarded; the call only binds the tv_store_* fields, and viewText
		// rebinds them again for each info window.
		button_view();
		initStoreInfo();
	
	}

	/**
	 * Replaced wholesale by the server's list once a successful response arrives.
	 */
	private List<StoresBean.Stores> storeInfos = new ArrayList<StoresBean.Stores>();
	

	/**
	 * Runs from handler case 500, after the store list has been filtered.
	 */
	public void initLocation() {
		mBaiduMap = mMapView.getMap();
		// 初始化搜索模块，注册事件监听
		coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(this);
		/**
		 * 设置地图的显示范围
		 */
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(13).build());
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span makes onReceiveLocation fire repeatedly, and each call refreshes the
		// dot and the stored position.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// Once location is started, message 150 is queued two seconds later, so markers are drawn
		// whether or not a fix has arrived yet.
		mLocClient.start();

		// 延迟添加覆盖物
		handler.sendEmptyMessageDelayed(150, 2000);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// 首次定位时移到我的位置
			if (isFirstLoc) {
				isFirstLoc = false;
				// Only the first fix recentres the map; later fixes move the dot but leave the
				// camera alone.
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * The handler is built with no Looper, so it is tied to the thread that creates the activity.
	 * Both cases therefore run on that thread. What 500 starts location and schedules 150. Once
	 * onDestroy has released the map, a late message does nothing.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mMapView == null)
				return;
			switch (msg.what) {
			case 150:// 覆盖物
				initOverlay();
				break;
			case 500:
				mMapView.setVisibility(View.VISIBLE);
				bt_location.setVisibility(View.VISIBLE);
				initLocation();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Dispatches by view id; only the back arrow and the locate button are registered.
		switch (v.getId()) {

		case R.id.iv_back:
			// While the loading dialog shows, the back arrow is ignored, which matches onKeyDown.
			if (dialog_loading != null) {
				if (dialog_loading.isShowing()) {
					break;
				}
			}
			finish();
			break;
		case R.id.bt_location:
			// isFirstLoc turns false only inside the location listener, and that listener runs
			// only after initLocation has set mBaiduMap. This check therefore also keeps mBaiduMap
			// non-null and avoids centring on 0.0, 0.0.
			if (isFirstLoc)
				break;
			LatLng ll = new LatLng(latitude, longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			break;
		}
	}

	@Override
	protected void onPause() {
		// The Baidu MapView needs the activity's pause and resume forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pending 500 and 150 messages are dropped first, so neither runs against a destroyed map.
		handler.removeCallbacksAndMessages(null);
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (coder != null) {
			coder.destroy();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			// Nulling the view makes the handler and the location listener ignore any call that
			// arrives late.
			mMapView = null;
		}

		if (bdB != null) {
			bdB.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		} else {
			// On success, clear() removes every overlay, including the store markers, and leaves a
			// single marker at the result.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions()
					.position(result.getLocation()).icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.icon_gcoding)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		}

	}

	// 获取所有漫游店信息
	private void initStoreInfo() {
		// Shown here; every failure path below dismisses it, and the success path leaves it for
		// initOverlay to dismiss.
		dialog_loading.show();
		// 获取书店
		if (netWorkUtil.isNetworkAvailable()) {
			getbookStore();
		} else {
			dialog_loading.dismiss();
			UIs.showToast(
					CaiyunShopActivity.this,
					R.string.network_not_available,
					Toast.LENGTH_SHORT);
		}
	}

	// 获取书店
	private void getbookStore() {
		RequestParams params = new RequestParams();
		// Posts the reader's library code as the only body parameter.
		params.addBodyParameter("libcode", reader.getLibcode());
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
				HttpUrls.lib_store_url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A null or non-JSON body is reported the same way as a network failure.
						if (result != null && utility.isJson(result)) {
							Gson gson = new Gson();
							StoresBean bean = gson.fromJson(result,
									StoresBean.class);
							// The message is compared case-insensitively with "success"; any other
							// message is shown to the user as a toast.
							if (bean.getMessage().equalsIgnoreCase("success")) {
								storeInfos = bean.getStores();
								//过滤没有坐标的店铺
								for(int i = 0;i<storeInfos.size();i++){
									String mapxy = storeInfos.get(i).getMapxy();
									if(mapxy == null || TextUtils.isEmpty(mapxy)){
										storeInfos.remove(i);
										i--;
									}
								}
								// Goes through the handler rather than calling initLocation
								// directly, so map setup runs on the handler's thread.
								getBookStoredata();
							} else {
								dialog_loading.dismiss();
								UIs.showToast(CaiyunShopActivity.this,
										bean.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							dialog_loading.dismiss();
							UIs.showToast(
									CaiyunShopActivity.this,
									R.string.network_not_available,
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						UIs.showToast(
								CaiyunShopActivity.this,
								R.string.network_not_available,
								Toast.LENGTH_SHORT);
					}
				});
	}
	
	public void getBookStoredata(){
				handler.sendEmptyMessage(500);
	}

	/**
	 * Adds a marker for each store, then installs the marker and map click listeners and recentres
	 * on the user once a fix exists.
	 */
	public void initOverlay() {
		if (storeInfos != null) {
			list = new ArrayList<Marker>();
			for (int i = 0; i < storeInfos.size(); i++) {
				final StoresBean.Stores store = storeInfos.get(i);
				// mapxy must be "latitude,longitude" with numeric parts; the filter above only
				// guarantees it is non-empty.
				String storeLatitude = store.getMapxy().split(",")[0];
				String storeLongitude = store.getMapxy().split(",")[1];
				LatLng llB = new LatLng(Double.parseDouble(storeLatitude),
						Double.parseDouble(storeLongitude));
				OverlayOptions ooB = new MarkerOptions().position(llB)
						.icon(bdB).zIndex(5);
				if (mBaiduMap != null && mMapView != null) {
					Marker mMarkerB = (Marker) mBaiduMap.addOverlay(ooB);
					list.add(mMarkerB);
				}
				// Set anew on each pass of the loop, so the last listener set is the one that
				// takes effect. It reads list and storeInfos only when a click happens.
				mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(final Marker marker) {
						for (int j = 0; j < list.size(); j++) {
							// Matched by identity against the markers added above, which gives the
							// store index j.
							if (marker == list.get(j)) {
								String latitude = storeInfos.get(j)
										.getMapxy().split(",")[0];
								String longitude = storeInfos.get(j).getMapxy().split(",")[1];
								double distance = DistanceOfTwoPoints(
										CaiyunShopActivity.this.latitude,
										CaiyunShopActivity.this.longitude,
										Double.parseDouble(latitude),
										Double.parseDouble(longitude));
								// Meters to kilometres. With "###.0", 2345.6 m becomes 2.3456 km
								// and shows as "2.3", while 800 m shows as ".8" because no integer
								// digit is forced.
								distance = distance / 1000;
								DecimalFormat df = new DecimalFormat("###.0");
								String distance_s = df.format(distance);
								View view = viewText(
										storeInfos.get(j), distance_s);
								LatLng ll = marker.getPosition();
								// The third argument is a vertical pixel offset, which lifts the
								// window above the marker icon.
								mInfoWindow = new InfoWindow(view, ll, -65);
								mBaiduMap.showInfoWindow(mInfoWindow);
							}
						}
						// Returning true consumes the click, for any marker.
						return true;
					}
				});
				mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
					public void onMapClick(LatLng point) {
						// Tapping empty map hides any open info window.
						mBaiduMap.hideInfoWindow();
					}

					public boolean onMapPoiClick(MapPoi poi) {
						return false;
					}
				});
				// Until the first location fix arrives, latitude and longitude are still 0.0, so the
				// map is left for the listener to centre when the fix comes.
				if (!isFirstLoc) {
					LatLng ll = new LatLng(latitude, longitude);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			}

		}
		// Dismissed even when storeInfos is null, which ends the loading state the request began.
		if (dialog_loading != null) {
			dialog_loading.dismiss();
		}
	}

	private double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Haversine great-circle distance in meters. Two points 0.01° of latitude apart on one
	 * meridian give a = 1.745e-4 rad and s ≈ a, and a × 6378137 ≈ 1113.19 m.
	 */
	public double DistanceOfTwoPoints(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimal places of a meter.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	/**
	 * Inflates a new info window layout on each call and points the tv_store_* fields at the new
	 * views. Each label is measured at its natural width, and its value field is capped at three
	 * quarters of the screen width minus that label. For a 1080 px screen the window is 810 px
	 * wide, so a 200 px label leaves the value 610 px.
	 */
	private View button_view(){
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_caiyun_shop_btn, null);
		tv_store_name = (TextView) view.findViewById(R.id.tv_store_name);
		TextView store_name = (TextView) view.findViewById(R.id.store_name);
		tv_store_code = (TextView) view.findViewById(R.id.tv_store_code);
		TextView store_code = (TextView) view.findViewById(R.id.store_code);
		tv_store_linkman = (TextView) view.findViewById(R.id.tv_store_linkman);
		TextView store_linkman = (TextView) view.findViewById(R.id.store_linkman);
		tv_store_phone = (TextView) view.findViewById(R.id.tv_store_phone);
		TextView store_phone = (TextView) view.findViewById(R.id.store_phone);
		tv_store_address = (TextView) view.findViewById(R.id.tv_store_address);
		TextView store_address = (TextView) view.findViewById(R.id.store_address);
		tv_store_distance = (TextView) view.findViewById(R.id.tv_store_distance);
		TextView store_distance = (TextView) view.findViewById(R.id.store_distance);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				MyApplication.getWidth() * 3 / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		store_name.measure(w, h);
		store_code.measure(w, h);
		store_linkman.measure(w, h);
		store_phone.measure(w, h);
		store_address.measure(w, h);
		store_distance.measure(w, h);
		int width_name = store_name.getMeasuredWidth();
		int width_code = store_code.getMeasuredWidth();
		int width_link = store_linkman.getMeasuredWidth();
		int width_phone = store_phone.getMeasuredWidth();
		int width_address = store_address.getMeasuredWidth();
		int width_distance = store_distance.getMeasuredWidth();
		int width = MyApplication.getWidth() * 3 / 4;
		
		tv_store_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_store_name.setMaxWidth(width - width_name);
		tv_store_code.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_store_code.setMaxWidth(width - width_code);
		tv_store_linkman.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_store_linkman.setMaxWidth(width - width_link);
		tv_store_phone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_store_phone.setMaxWidth(width - width_phone);
		tv_store_address.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_store_address.setMaxWidth(width - width_address);
		tv_store_distance.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_store_distance.setMaxWidth(width - width_distance);
		return view;
	}
	private View viewText(final StoresBean.Stores stores,
			final String distance_s) {
		// Relies on button_view reassigning the fields before setText, so each window gets its own
		// views.
		View view = button_view();
		tv_store_name.setText(stores.getStore_name());
		tv_store_code.setText(stores.getStore_code());
		tv_store_linkman.setText(stores.getContact());
		tv_store_phone.setText(stores.getTel());
		tv_store_address.setText(stores.getAddress());
		tv_store_distance.setText(distance_s + "km");
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is also consumed when this method finishes the activity itself, so super never
		// receives KEYCODE_BACK.
		boolean flag = true;
		// While the dialog shows, the back key is swallowed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog_loading != null) {
				if (dialog_loading.isShowing()) {
					flag = true;
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
