/*
 * Holds one toll-station record as eleven string fields, each with a setter and getter and no
 * other logic. Unlike the congestion, construction and accident beans, it has TOLLID but no
 * segment or network ID, TYPE, times, geometry or start and end stubs, so code shared with those
 * beans cannot read those properties here.
 */
package com.lanrovio.highway.bean;

public class TollStationBean {
    private String DETAIL_ID;// 详细信息ID
    private String TOLLID;// 收费站ID
    private String ROAD_NET_NAME;// 路网名称
    private String TOLLNAME; //收费站名
    /**
     * Coordinates stay as strings, and parsing and range checks are left to callers.
     */
    private String X;// x坐标
    private String Y;// y 坐标
    private String IMAGE_EXSIT; // 是否存在
    /**
     * The count is text, so it may be null or not a number until a caller parses it.
     */
    private String IMAGE_NUM; // 个数
    private String DEC_STUB; // 事故桩号
    private String ACCIDENT_DEC;// 事故描述
    private String DIRECTION;//方向
    
	/**
	 * Each setter stores its argument as given, so null clears the field.
	 */
	public void setDETAIL_ID(String dETAIL_ID) {
		DETAIL_ID = dETAIL_ID;
	}
	public String getDETAIL_ID() {
		return DETAIL_ID;
	}
	public void setIMAGE_EXSIT(String iMAGE_EXSIT) {
		IMAGE_EXSIT = iMAGE_EXSIT;
	}
	public String getIMAGE_EXSIT() {
		return IMAGE_EXSIT;
	}
	public void setIMAGE_NUM(String iMAGE_NUM) {
		IMAGE_NUM = iMAGE_NUM;
	}
	public String getIMAGE_NUM() {
		return IMAGE_NUM;
	}
	public void setTOLLID(String tOLLID) {
		TOLLID = tOLLID;
	}
	public String getTOLLID() {
		return TOLLID;
	}
	public void setROAD_NET_NAME(String rOAD_NET_NAME) {
		ROAD_NET_NAME = rOAD_NET_NAME;
	}
	public String getROAD_NET_NAME() {
		return ROAD_NET_NAME;
	}
	public void setACCIDENT_DEC(String aCCIDENT_DEC) {
		ACCIDENT_DEC = aCCIDENT_DEC;
	}
	public String getACCIDENT_DEC() {
		return ACCIDENT_DEC;
	}
	public void setTOLLNAME(String tOLLNAME) {
		TOLLNAME = tOLLNAME;
	}
	public String getTOLLNAME() {
		return TOLLNAME;
	}
	public void setDIRECTION(String dIRECTION) {
		DIRECTION = dIRECTION;
	}
	public String getDIRECTION() {
		return DIRECTION;
	}
	public void setX(String x) {
		X = x;
	}
	public String getX() {
		return X;
	}
	public void setY(String y) {
		Y = y;
	}
	public String getY() {
		return Y;
	}
	public void setDEC_STUB(String dEC_STUB) {
		DEC_STUB = dEC_STUB;
	}
	public String getDEC_STUB() {
		return DEC_STUB;
	}
    

}
