// Stand-in for the Baidu map SDK's search.route.OnGetRoutePlanResultListener: receives RoutePlanSearch
// answers (walking, transit, driving).
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
