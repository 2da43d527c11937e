// Stand-in for the Baidu location SDK's LocationClientOption: what a LocationClient reports
// (coordinate type "bd09ll" or "gcj02", the default; scan span in ms; whether to add the address).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/**
		 * Only Hight_Accuracy is offered, while Baidu's enum also has Battery_Saving and
		 * Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress;
	boolean needDeviceDirect;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}
