/*
 * Wraps a single list of ImageList entries, held by reference and null until set.
 */
package com.lanrovio.highway.bean;

import java.util.List;

public class LksbListBean {

	private List<ImageList> roadList;

	public List<ImageList> getRoadList() {
		return roadList;
	}

	public void setRoadList(List<ImageList> roadList) {
		this.roadList = roadList;
	}

}
