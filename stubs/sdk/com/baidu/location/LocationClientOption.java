// Stand-in for the Baidu location SDK's LocationClientOption: of the settings only openGps (GPS or
// network fix) and scanSpan (repeat interval, single fix below 1000 ms) change what LocationClient does;
// the device's position is already in bd09ll.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
