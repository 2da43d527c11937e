/*
 * Holds one list entry made of string fields, up to three images as raw byte arrays, and a list of
 * ImageList entries, with a getter and setter for each.
 */
package com.lanrovio.highway.bean;

import java.util.List;

public class GslkListBean {
	private String POSITION;
	private String ID;
	private String NAME;
	private String CONTENT;
	private String ISSUE_TIME;
	private String ROAD_LD;
	/**
	 * roadList is null until setRoadList is called, and the list is held by reference, not copied.
	 */
	private List<ImageList> roadList;
	/**
	 * The image getters return the stored array itself, and the setters keep the caller's array,
	 * so writing into either array also changes the bean's image.
	 */
	private byte[] IMAGE2;
	private byte[] IMAGE3;
	private byte[] IMAGE1;

	public byte[] getIMAGE2() {
		return IMAGE2;
	}

	public void setIMAGE2(byte[] iMAGE2) {
		IMAGE2 = iMAGE2;
	}

	public byte[] getIMAGE3() {
		return IMAGE3;
	}

	public void setIMAGE3(byte[] iMAGE3) {
		IMAGE3 = iMAGE3;
	}

	public byte[] getIMAGE1() {
		return IMAGE1;
	}

	public void setIMAGE1(byte[] iMAGE1) {
		IMAGE1 = iMAGE1;
	}

	public String getPOSITION() {
		return POSITION;
	}

	public void setPOSITION(String pOSITION) {
		POSITION = pOSITION;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getISSUE_TIME() {
		return ISSUE_TIME;
	}

	public void setISSUE_TIME(String iSSUE_TIME) {
		ISSUE_TIME = iSSUE_TIME;
	}

	public String getROAD_LD() {
		return ROAD_LD;
	}

	public void setROAD_LD(String rOAD_LD) {
		ROAD_LD = rOAD_LD;
	}

	public List<ImageList> getRoadList() {
		return roadList;
	}

	public void setRoadList(List<ImageList> roadList) {
		this.roadList = roadList;
	}

}
