// Stand-in for the Baidu map SDK's search.route.RoutePlanSearch: a driving search answers, on the main
// looper, a DrivingRouteResult (NO_ERROR) whose one route goes straight from the from-node's location to
// the to-node's; nothing is answered after destroy.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (destroyed || option == null || option.from == null || option.to == null) {
			return false;
		}
		final DrivingRouteResult result = new DrivingRouteResult(new DrivingRouteLine(
				new RouteNode(option.from.location), new RouteNode(option.to.location)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
