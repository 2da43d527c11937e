/*
 * Holds one data item as nine string fields, each with a setter and getter and no other logic;
 * values are stored as given and may be null.
 */
package com.lanrovio.highway.bean;

public class HighWayBean {

	/**
	 * The id is a string, so no numeric order or range is kept for it.
	 */
	private String id; //数据ID
	private String imgUrl; //图片路径
	private String title; //类型描述
	private String traffic_accident; //交通事故
	private String construction; //养护施工
	private String congestion; // 交通拥堵
	private String station; //收费站
	/**
	 * fenliu and warn use camel-case accessors such as getFenliu, while the other fields use a
	 * lower-case letter after get or set, as in getid and gettitle, so callers must use those
	 * exact names.
	 */
	private String fenliu;
	private String warn;
	
	public void setFenliu(String fenliu) {
		this.fenliu = fenliu;
	}
	public String getFenliu() {
		return fenliu;
	}
	
	public void setWarn(String warn) {
		this.warn = warn;
	}
	public String getWarn() {
		return warn;
	}
	
	public void setid(String id) {
		this.id = id;
	}
	public String getid() {
		return id;
	}
	public void setimgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getimgUrl() {
		return imgUrl;
	}
	public void settitle(String title) {
		this.title = title;
	}
	public String gettitle() {
		return title;
	}
	public void settraffic_accident(String traffic_accident) {
		this.traffic_accident = traffic_accident;
	}
	public String gettraffic_accident() {
		return traffic_accident;
	}
	public void setconstruction(String construction) {
		this.construction = construction;
	}
	public String getconstruction() {
		return construction;
	}
	public void setcongestion(String congestion) {
		this.congestion = congestion;
	}
	public String getcongestion() {
		return congestion;
	}
	public void setstation(String station) {
		this.station = station;
	}
	public String getstation() {
		return station;
	}
}
