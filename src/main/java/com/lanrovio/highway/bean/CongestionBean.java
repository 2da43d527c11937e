/*
 * Holds one congestion record as eighteen string fields, each with a plain setter and getter and
 * no other logic. Nothing is parsed or checked, so coordinates, times and counts stay as text and
 * any field may be null until it is set. The field set and accessor names are the same as in
 * MaintenanceConstructionBean and TrafficAccidentBean, so code that fills one of them by property
 * name can fill the others the same way.
 */
package com.lanrovio.highway.bean;

public class CongestionBean {
	
	   /**
	    * Each accessor repeats the upper-case field name after get or set, so renaming a field
	    * without its accessors, or the reverse, changes the property name that the JavaBeans
	    * convention derives.
	    */
	   private String DETAIL_ID; //详细数据ID
	    private String ROAD_SEGMENT_ID; //路段
	    private String ROAD_NET_ID;// 路网ID
	    private String ROAD_NET_NAME;// 路网NAME
	    private String TOLLNAME;//收费站名称
	    /**
	     * X and Y are strings, so callers must parse them to numbers, and a malformed value goes
	     * unnoticed here.
	     */
	    private String X;//x坐标
	    private String Y;// y坐标
	    private String TYPE;
	    private String IMAGE_EXSIT;// 是否存在图片
	    /**
	     * The count is text, not an int, so a reader must parse it and may get null or a
	     * non-numeric value.
	     */
	    private String IMAGE_NUM;//数量
	    private String DIRECTION;//方向
	    private String DEC_STUB;// 交通拥堵描述
	    /**
	     * No time format is enforced, and nothing checks that the start comes before the end.
	     */
	    private String START_TIME;//开始时间
	    private String END_TIME;// 结束时间
	    private String ACCIDENT_DEC;//交通事故描述
	    private String GEOMETRY;//空间要素
	    private String START_STUB;// 开始桩号
	    private String END_STUB;// 结束桩号
		/**
		 * Setters overwrite without any check, so passing null simply clears the field.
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
		public void setTYPE(String tYPE) {
			TYPE = tYPE;
		}
		public String getTYPE() {
			return TYPE;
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
		public void setSTART_TIME(String sTART_TIME) {
			START_TIME = sTART_TIME;
		}
		public String getSTART_TIME() {
			return START_TIME;
		}
		public void setEND_TIME(String eND_TIME) {
			END_TIME = eND_TIME;
		}
		public String getEND_TIME() {
			return END_TIME;
		}
		public void setROAD_SEGMENT_ID(String rOAD_SEGMENT_ID) {
			ROAD_SEGMENT_ID = rOAD_SEGMENT_ID;
		}
		public String getROAD_SEGMENT_ID() {
			return ROAD_SEGMENT_ID;
		}
		public void setROAD_NET_ID(String rOAD_NET_ID) {
			ROAD_NET_ID = rOAD_NET_ID;
		}
		public String getROAD_NET_ID() {
			return ROAD_NET_ID;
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
		public void setGEOMETRY(String gEOMETRY) {
			GEOMETRY = gEOMETRY;
		}
		public String getGEOMETRY() {
			return GEOMETRY;
		}
		public void setSTART_STUB(String sTART_STUB) {
			START_STUB = sTART_STUB;
		}
		public String getSTART_STUB() {
			return START_STUB;
		}
		public void setEND_STUB(String eND_STUB) {
			END_STUB = eND_STUB;
		}
		public String getEND_STUB() {
			return END_STUB;
		}
	    
	    

}
