/*
 * Holds a parsed weather reply. error is an int, so a reply without that key leaves it at 0, and
 * the accessors only read or replace fields.
 */
package com.lanrovio.highway.bean;

import java.util.List;

/**
 * Weather reply, filled by Gson: error 0 with status "success" and one result per requested place,
 * otherwise a non-zero error with the reason in status.
 */
public class WeatherBean {
	private int error;
	private String status;
	/**
	 * One entry per requested place, in the reply's order; null when the key is absent.
	 */
	private List<WeatherDataBeanResult> results;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<WeatherDataBeanResult> getResults() {
		return results;
	}

	public void setResults(List<WeatherDataBeanResult> results) {
		this.results = results;
	}

}
