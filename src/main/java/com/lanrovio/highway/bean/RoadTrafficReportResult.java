/*
 * Holds the parsed androidUpload reply with every value kept as a string, so the result codes "1"
 * and "2" are text, not numbers; the accessors only read or replace fields.
 */
package com.lanrovio.highway.bean;

/**
 * Reply of androidUpload, filled by Gson: result "1" accepted, "2" rejected for sensitive words,
 * which are then given in roadLd (road text) and content (report text).
 */
public class RoadTrafficReportResult {
	private String result;
	/**
	 * Null when the reply carries no such key.
	 */
	private String content;
	private String roadLd;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRoadLd() {
		return roadLd;
	}

	public void setRoadLd(String roadLd) {
		this.roadLd = roadLd;
	}

}
