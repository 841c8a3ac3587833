// Stand-in for the Baidu map SDK's search.route.TransitRouteResult: named by the listener only; this
// stand-in makes no transit search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
