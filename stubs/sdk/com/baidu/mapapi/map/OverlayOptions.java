// Stand-in for the Baidu map SDK's map.OverlayOptions: the description of an overlay, which BaiduMap
// turns into the Overlay it keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
