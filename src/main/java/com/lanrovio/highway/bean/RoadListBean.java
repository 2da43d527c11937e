/*
 * Holds the parsed road_list reply as plain fields; every accessor only reads or replaces a
 * reference, with no checks or copies.
 */
package com.lanrovio.highway.bean;

import java.util.List;

/**
 * Reply of road_list, filled by Gson: Ret ("True" on success), Msg and the page of reports in
 * m_GSLK.
 */
public class RoadListBean {
	/**
	 * By default Gson matches JSON keys to these field names exactly, capitals included.
	 */
	private String Ret;
	private String Msg;
	private List<GslkListBean> m_GSLK;

	public String getRet() {
		return Ret;
	}

	public void setRet(String ret) {
		Ret = ret;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public List<GslkListBean> getM_GSLK() {
		return m_GSLK;
	}

	public void setM_GSLK(List<GslkListBean> m_GSLK) {
		this.m_GSLK = m_GSLK;
	}

}
