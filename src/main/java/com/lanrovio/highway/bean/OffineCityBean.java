/*
 * Holds one row of the offline-map lists with plain getters and setters and no checks on the
 * values.
 */
package com.lanrovio.highway.bean;

/**
 * One row of the offline-map lists. type 0 is a city inside a province, 1 a province header and
 * 2 a city listed on its own. flag is the download state: -1 idle, 0 waiting, 1 downloading
 * (progress in percent), 2 downloaded. dataSize is in bytes.
 */
public class OffineCityBean {
	private int cityCode;
	private String cityName;
	private long dataSize;
	private int progress;
	private int flag;
	private int type;

	/**
	 * All ints start at 0, so a bean made here is a type 0 city with flag 0 until the setters
	 * change them.
	 */
	public OffineCityBean() {
	}

	/**
	 * Header row: only the name and the type are set.
	 */
	public OffineCityBean(String cityName, int type) {
		// Leaves cityCode, dataSize, progress and flag at 0.
		this.cityName = cityName;
		this.type = type;
	}

	public boolean isProvince() {
		// Only type 1 counts as a province; types 0 and 2 are both cities.
		return type == 1;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public long getDataSize() {
		return dataSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
