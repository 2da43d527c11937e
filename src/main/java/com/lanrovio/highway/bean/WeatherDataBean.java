/*
 * Holds one forecast day as five strings copied straight from the weather reply by Gson; nothing
 * is parsed or converted, so temperature and wind stay as display text.
 */
package com.lanrovio.highway.bean;

/**
 * One forecast day: weather text, wind, temperature and the day and night icon URLs.
 */
public class WeatherDataBean {
	/**
	 * Null for any key missing from the reply; no default is applied.
	 */
	private String weather;
	private String wind;
	private String temperature;
	/**
	 * Only a URL string; no image is fetched or checked here.
	 */
	private String dayPictureUrl;
	private String nightPictureUrl;

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public String getNightPictureUrl() {
		return nightPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}

}
