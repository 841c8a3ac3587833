/*
 * Shows a map for a destination passed as "mLat"/"mLon"/"address" extras and plans a driving route
 * to it from the device's position. onCreate centres and marks the destination, and once the map
 * has loaded it adds an info window with the address. drawMyLocation starts periodic location
 * updates. The first usable fix, when a destination is set, starts a single driving search, and
 * onGetDrivingRouteResult draws it. toBaidu hands the destination to the Baidu Maps app. The
 * lifecycle methods pass events on to the MapView and release the search and location client.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.view.MyDrivingRouteOverlay;

public class MapActivity extends BaseActivity implements OnGetRoutePlanResultListener {
	private TextView top_name;
	MapView mMapView = null;
	private String address = "";
	private InfoWindow mInfoWindow;
	private BaiduMap mBaiduMap;
	private Marker mMarkerA;
	LocationClient mLocationClient;
	boolean isFirstLoc = true;
	private Double mLat;
	private Double mLon;
	private ProgressDialog dialog;
	RoutePlanSearch search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK must be initialised before the layout with the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		top_name = (TextView) this.findViewById(R.id.top_name);
		top_name.setText(this.getIntent().getStringExtra("moduleName"));
		// Missing extras default to 0.0, which the checks below treat as "no destination".
		mLat = this.getIntent().getDoubleExtra("mLat", 0.0);
		mLon = this.getIntent().getDoubleExtra("mLon", 0.0);
		address = this.getIntent().getStringExtra("address");

		mMapView = (MapView) this.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// Only positive latitude and longitude centre the map at zoom 18 and add marker A.
		// Otherwise the zoom-14 status set just above stays.
		if (mLat > 0 && mLon > 0) {
			// 移动到中心
			LatLng cenpt = new LatLng(mLat, mLon);
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
					.zoom(18).build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			// 改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);

			// 定义Maker坐标点
			LatLng llA = new LatLng(mLat, mLon);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions ooA = new MarkerOptions().position(llA)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marka))
					.zIndex(9);
			// 在地图上添加Marker，并显示
			mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
			// showInfoWindow converts through the screen projection, so it runs after the map
			// loads. Any exception becomes a toast.
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					try {
						showInfoWindow();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "加载地点失败"+e.getMessage(),
						Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		// Runs whether or not a destination was given, so the device position is always shown.
		drawMyLocation();
	}

	protected void drawMyLocation() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位按钮的某些属性定制
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		mBaiduMap.setMyLocationConfigeration(config);

		// 定位初始化
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置定位模式为高精度
		option.setCoorType("bd09ll");
		// 设置坐标类型,返回百度经纬度坐标系 :bd09ll
		option.setScanSpan(10000);
		// 设置发起定位请求的间隔,int类型,单位ms
		// 如果设置为0，则代表单次定位，即仅定位一次，默认为0
		// 如果设置非0，需设置1000ms以上才有效
		option.setIsNeedAddress(true);
		// 设置locationclient回调的location包含地址信息
		option.setNeedDeviceDirect(true);
		// 设置是否需要设备方向结果
		// 几项参数优先根据需要进行设定，暂不做过多自定义
		mLocationClient = new LocationClient(getApplicationContext(), option);
		// 初始化location client
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
		// This test truncates instead of checking > 0. mLat -33.8 gives -33 and passes here but
		// not in onCreate, while 0.5 gives 0 and fails here but passes there.
		if (mLat.intValue() != 0 && mLon.intValue() != 0) {
			MarkerOptions mOpt;
			// A second "终点" marker with its own icon, on the same point as marker A.
			mOpt = new MarkerOptions().title("终点");
			LatLng target = new LatLng(mLat, mLon);
			mOpt.position(target);// 设置marker定位点位置
			mOpt.perspective(true);
			mOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon21));
			mBaiduMap.addOverlay(mOpt);
		}
	}

	/**
	 * Only GPS and network fixes are used. Each one moves the my-location dot until the listener
	 * is removed.
	 */
	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation || location
							.getLocType() == BDLocation.TypeNetWorkLocation)) {
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				MyLocationData locData = new MyLocationData.Builder()
						.latitude(location.getLatitude())
						.longitude(location.getLongitude())
						.direction(location.getDirection())
						.speed(location.getSpeed()).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);
				if (mLat.intValue() != 0 && mLon.intValue() != 0) {
					// Unregistering after the first usable fix stops further dot updates. The null
					// check on search guarantees that only one route search starts.
					mLocationClient.unRegisterLocationListener(myListener);
					if (search == null) {
						search = RoutePlanSearch.newInstance();
						search.setOnGetRoutePlanResultListener(MapActivity.this);
						PlanNode stNode = PlanNode.withLocation(latLng);
						PlanNode enNode = PlanNode.withLocation(new LatLng(
								mLat, mLon));
						search.drivingSearch((new DrivingRoutePlanOption())
								.from(stNode).to(enNode));
					}

				}
			} else {
				// Every failed fix raises this toast, up to once per scan interval.
				Toast.makeText(getApplicationContext(), "定位异常", Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	/**
	 * Needs mMarkerA, which exists only when onCreate took the positive-coordinate branch that
	 * also registers the load callback.
	 */
	public void showInfoWindow() {
		Button button = (Button) this.getLayoutInflater().inflate(
				R.layout.map_text, null).findViewById(R.id.map_row_name);
		LatLng ll = mMarkerA.getPosition();
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		// Moves the window 70 screen pixels above the marker point before converting back to map
		// coordinates.
		p.y -= 70;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		if (address != null) {
			// Addresses longer than 8 characters are cut to 9. A 12-character address shows its
			// first 9, and one of 9 or fewer shows whole.
			button.setText(address.length()>8?address.substring(0,9):address);
		}
		mInfoWindow = new InfoWindow(button,llInfo,null);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	public void toBaidu(View view) {
		try {
			// 启动本地百度导航
			if (mLat > 0 && mLon > 0) {
				if (dialog == null) {
					dialog = new ProgressDialog(this);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setCancelable(false);
					dialog.setMessage("正在打开导航软件!");
					dialog.show();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// A geo URI with the address appended, limited to the Baidu Maps package. If that
				// app is absent, startActivity throws and the catch below reports it.
				Uri uri = Uri.parse("geo:" + mLat + "," + mLon + ","
						+ address);
				intent.setData(uri);
				intent.setPackage("com.baidu.BaiduMap");
				startActivity(intent); // 启动内置地图
			} else {
				Toast.makeText(this, "无效经纬度", Toast.LENGTH_LONG).show();
				cancelDialog();
			}
		} catch (Exception e) {
			Toast.makeText(this, "请安装百度地图", Toast.LENGTH_LONG).show();
			cancelDialog();
		}
	}

	@Override
	public void topBak(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Order: release the route search, stop location updates, turn off the location layer,
		// then destroy the map view.
		super.onDestroy();
		// 释放检索
		if(search!=null){
			search.destroy();
		}
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	public void cancelDialog(){
		if(dialog!=null){
			dialog.cancel();
			dialog=null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Closes the "opening navigation" spinner once the navigation app takes over the screen.
		cancelDialog();
	}

	PolylineOptions lineOpt = null;
	Overlay lineOptOverlay = null;

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有歧义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Draws the first returned route, sends marker taps to the overlay and zooms to fit
			// the route.
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			mBaiduMap
					.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}
	/**
	 * Only driving searches are issued here, so transit and walking results never arrive.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}

}
