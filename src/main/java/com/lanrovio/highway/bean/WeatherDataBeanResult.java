/*
 * Holds one place's forecast list as parsed by Gson; the field name matches the JSON key
 * weather_data, and the list is stored and returned by reference.
 */
package com.lanrovio.highway.bean;

import java.util.List;

/**
 * One place of the weather reply: its forecast days in weather_data, today first.
 */
public class WeatherDataBeanResult {
	private List<WeatherDataBean> weather_data;

	public List<WeatherDataBean> getWeather_data() {
		return weather_data;
	}

	public void setWeather_data(List<WeatherDataBean> weather_data) {
		this.weather_data = weather_data;
	}

}
