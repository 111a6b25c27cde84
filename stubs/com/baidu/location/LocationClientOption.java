package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client always asks the
 * GPS provider and gives WGS84 without an address, so only the scan span is kept.
 */
public class LocationClientOption {

	public static final int GpsFirst = 1;

	private int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Ignored here, while the Baidu SDK converts fixes to this type.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	/** 两次定位之间的毫秒数 */
	public int getScanSpan() {
		return scanSpan;
	}
}
