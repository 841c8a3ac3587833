// Stand-in for the Baidu map SDK's search.route.WalkingRouteResult: named by the listener only; this
// stand-in makes no walking search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
