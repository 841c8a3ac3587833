// Stand-in for the Baidu map SDK's map.Overlay: what BaiduMap.addOverlay puts on the map (a Marker or a
// Polyline here).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
