// Stand-in for the Baidu map SDK's search.route.DrivingRouteResult: the driving routes found (one here).
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

	DrivingRouteResult(DrivingRouteLine line) {
		routeLines.add(line);
	}

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
