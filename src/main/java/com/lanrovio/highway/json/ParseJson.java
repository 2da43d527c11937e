/*
 * Turns JSON response strings into lists of beans or string maps, one independent method per
 * response format, reached through a shared instance from getInstance. Each method parses with
 * org.json, checks a status field where the format has one, and copies named keys from each array
 * element into a new bean or map. On JSONException the stack trace is printed and the method
 * returns what it collected so far, so a failure partway yields a partial result rather than none.
 * Input must be non-null: the methods that test for an empty string call equals on it first.
 */
package com.lanrovio.highway.json;

import com.lanrovio.highway.bean.CongestionBean;
import com.lanrovio.highway.bean.HighWayBean;
import com.lanrovio.highway.bean.MaintenanceConstructionBean;
import com.lanrovio.highway.bean.TollStationBean;
import com.lanrovio.highway.bean.TrafficAccidentBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
	private static ParseJson instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the class
	 * holds no other state, so the parsing does not depend on which instance is used.
	 */
	public static ParseJson getInstance() {
		if (instance == null)
			instance = new ParseJson();
		return instance;
	}

	/**附近交通事故接口**/
	public List<TrafficAccidentBean> getTrafficAccident(String s) {
		// Created before the try so that a JSONException on a later record still returns the
		// records already added.
		List<TrafficAccidentBean> mListBeans = new ArrayList<TrafficAccidentBean>();
		// An empty string skips parsing and gives an empty list; a null string throws
		// NullPointerException here, outside the try.
		if (!s.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(s);
				// A missing ReturnMSG key throws JSONException and yields an empty list; any value
				// other than "Y" skips to the final return, also with an empty list.
				if (jsonObject.getString("ReturnMSG").equals("Y")) {
					// With ReturnMSG "Y", msList is an array; a null or missing one gives no records. Every record needs
					// all eighteen keys below, since getString throws on a missing one.
					JSONArray array = jsonObject.optJSONArray("msList");
					for (int i = 0; array != null && i < array.length(); i++) {
						// A non-object element throws here, ending the loop; records from earlier
						// elements stay in the list.
						JSONObject data = array.getJSONObject(i);
						TrafficAccidentBean item = new TrafficAccidentBean();
						item.setDETAIL_ID(data.getString("DETAIL_ID"));
						item.setIMAGE_EXSIT(data.getString("IMAGE_EXSIT"));
						item.setIMAGE_NUM(data.getString("IMAGE_NUM"));
						item.setTYPE(data.getString("TYPE"));
						item.setROAD_NET_NAME(data.getString("ROAD_NET_NAME"));
						item.setACCIDENT_DEC(data.getString("ACCIDENT_DEC"));
						item.setSTART_TIME(data.getString("START_TIME"));
						item.setEND_TIME(data.getString("END_TIME"));
						item.setROAD_SEGMENT_ID(data.getString("ROAD_SEGMENT_ID"));
						item.setROAD_NET_ID(data.getString("ROAD_NET_ID"));
						item.setTOLLNAME(data.getString("TOLLNAME"));
						item.setDIRECTION(data.getString("DIRECTION"));
						item.setX(data.getString("X"));
						item.setY(data.getString("Y"));
						item.setDEC_STUB(data.getString("DEC_STUB"));
						item.setGEOMETRY(data.getString("GEOMETRY"));
						item.setSTART_STUB(data.getString("START_STUB"));
						item.setEND_STUB(data.getString("END_STUB"));
						mListBeans.add(item);
					}
					return mListBeans;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**附近维修施工接口**/
	public List<MaintenanceConstructionBean> getMaintenanceConstruction(String s) {
		// Same response shape, status check and eighteen keys as getTrafficAccident; only the bean
		// type differs.
		List<MaintenanceConstructionBean> mListBeans = new ArrayList<MaintenanceConstructionBean>();
		if (!s.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(s);
				if (jsonObject.getString("ReturnMSG").equals("Y")) {
					JSONArray array = jsonObject.optJSONArray("msList");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						MaintenanceConstructionBean item = new MaintenanceConstructionBean();
						item.setDETAIL_ID(data.getString("DETAIL_ID"));
						item.setIMAGE_EXSIT(data.getString("IMAGE_EXSIT"));
						item.setIMAGE_NUM(data.getString("IMAGE_NUM"));
						item.setTYPE(data.getString("TYPE"));
						item.setROAD_NET_NAME(data.getString("ROAD_NET_NAME"));
						item.setACCIDENT_DEC(data.getString("ACCIDENT_DEC"));
						item.setSTART_TIME(data.getString("START_TIME"));
						item.setEND_TIME(data.getString("END_TIME"));
						item.setROAD_SEGMENT_ID(data.getString("ROAD_SEGMENT_ID"));
						item.setROAD_NET_ID(data.getString("ROAD_NET_ID"));
						item.setTOLLNAME(data.getString("TOLLNAME"));
						item.setDIRECTION(data.getString("DIRECTION"));
						item.setX(data.getString("X"));
						item.setY(data.getString("Y"));
						item.setDEC_STUB(data.getString("DEC_STUB"));
						item.setGEOMETRY(data.getString("GEOMETRY"));
						item.setSTART_STUB(data.getString("START_STUB"));
						item.setEND_STUB(data.getString("END_STUB"));
						mListBeans.add(item);
					}
					return mListBeans;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**附近拥堵状态接口**/
	public List<CongestionBean> getCongestion(String s) {
		// Same response shape, status check and eighteen keys as getTrafficAccident, filling
		// CongestionBean instead.
		List<CongestionBean> mListBeans = new ArrayList<CongestionBean>();
		if (!s.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(s);
				if (jsonObject.getString("ReturnMSG").equals("Y")) {
					JSONArray array = jsonObject.optJSONArray("msList");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						CongestionBean item = new CongestionBean();
						item.setDETAIL_ID(data.getString("DETAIL_ID"));
						item.setIMAGE_EXSIT(data.getString("IMAGE_EXSIT"));
						item.setIMAGE_NUM(data.getString("IMAGE_NUM"));
						item.setTYPE(data.getString("TYPE"));
						item.setROAD_NET_NAME(data.getString("ROAD_NET_NAME"));
						item.setACCIDENT_DEC(data.getString("ACCIDENT_DEC"));
						item.setSTART_TIME(data.getString("START_TIME"));
						item.setEND_TIME(data.getString("END_TIME"));
						item.setROAD_SEGMENT_ID(data.getString("ROAD_SEGMENT_ID"));
						item.setROAD_NET_ID(data.getString("ROAD_NET_ID"));
						item.setTOLLNAME(data.getString("TOLLNAME"));
						item.setDIRECTION(data.getString("DIRECTION"));
						item.setX(data.getString("X"));
						item.setY(data.getString("Y"));
						item.setDEC_STUB(data.getString("DEC_STUB"));
						item.setGEOMETRY(data.getString("GEOMETRY"));
						item.setSTART_STUB(data.getString("START_STUB"));
						item.setEND_STUB(data.getString("END_STUB"));
						mListBeans.add(item);
					}
					return mListBeans;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**附近收费站接口**/
	public List<TollStationBean> getTollStation(String s) {
		// Reads eleven keys rather than eighteen: TOLLID replaces TYPE, and the time, segment, net
		// id, geometry and start/end stub keys are not read.
		List<TollStationBean> mListBeans = new ArrayList<TollStationBean>();
		if (!s.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(s);
				if (jsonObject.getString("ReturnMSG").equals("Y")) {
					JSONArray array = jsonObject.optJSONArray("msList");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject data = array.getJSONObject(i);
						TollStationBean item = new TollStationBean();
						item.setDETAIL_ID(data.getString("DETAIL_ID"));
						item.setIMAGE_EXSIT(data.getString("IMAGE_EXSIT"));
						item.setIMAGE_NUM(data.getString("IMAGE_NUM"));
						item.setTOLLID(data.getString("TOLLID"));
						item.setROAD_NET_NAME(data.getString("ROAD_NET_NAME"));
						item.setACCIDENT_DEC(data.getString("ACCIDENT_DEC"));
						item.setTOLLNAME(data.getString("TOLLNAME"));
						item.setDIRECTION(data.getString("DIRECTION"));
						item.setX(data.getString("X"));
						item.setY(data.getString("Y"));
						item.setDEC_STUB(data.getString("DEC_STUB"));
						mListBeans.add(item);
					}
					return mListBeans;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**高速公路列表接口（事故、施工、收费站、拥堵数量）**/
	public List<HighWayBean> getHighWay(String s) {
		List<HighWayBean> mListBeans = new ArrayList<HighWayBean>();
		if (!s.equals("")) {
			try {
				// The top level must be a bare array with no status field; an object string throws
				// JSONException and gives an empty list.
				JSONArray array = new JSONArray(s);
				for (int i = 0; i < array.length(); i++) {
					// Every element must be an object: optJSONObject yields null otherwise, and
					// the following getString call then throws a NullPointerException that the
					// JSONException handler does not catch.
					JSONObject data = array.optJSONObject(i);
					HighWayBean item = new HighWayBean();
					item.setid(data.getString("id"));
					item.setimgUrl(data.getString("imgUrl"));
					item.settitle(data.getString("title"));
					// Counts are read by fixed position, not by key: imgList
					// [{"Num":"2"},{"Num":"0"},{"Num":"5"},{"Num":"1"}] gives accident 2,
					// construction 0, station 5, congestion 1. Fewer than four entries throws
					// JSONException before this item is added.
					JSONArray selectArray = data.optJSONArray("imgList");
					item.settraffic_accident(selectArray.getJSONObject(0)
							.getString("Num"));
					item.setconstruction(selectArray.getJSONObject(1)
							.getString("Num"));
					item.setstation(selectArray.getJSONObject(2)
							.getString("Num"));
					item.setcongestion(selectArray.getJSONObject(3).getString(
							"Num"));
					mListBeans.add(item);
				}
				return mListBeans;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**高速公路列表接口（事故、施工、收费站、拥堵、分流、预警数量）**/
	public List<HighWayBean> getAllHighWay(String s) {
		// Same as getHighWay but reads six positions of imgList, so every entry needs at least six
		// elements.
		List<HighWayBean> mListBeans = new ArrayList<HighWayBean>();
		if (!s.equals("")) {
			try {
				JSONArray array = new JSONArray(s);
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.optJSONObject(i);
					HighWayBean item = new HighWayBean();
					item.setid(data.getString("id"));
					item.setimgUrl(data.getString("imgUrl"));
					item.settitle(data.getString("title"));
					JSONArray selectArray = data.optJSONArray("imgList");
					item.settraffic_accident(selectArray.getJSONObject(0)
							.getString("Num"));
					item.setconstruction(selectArray.getJSONObject(1)
							.getString("Num"));
					item.setstation(selectArray.getJSONObject(2)
							.getString("Num"));
					item.setcongestion(selectArray.getJSONObject(3).getString(
							"Num"));
					// Positions 4 and 5 go to setFenliu and setWarn; with only four entries
					// getJSONObject(4) throws, the current item is dropped and earlier items are
					// returned.
					item.setFenliu(selectArray.getJSONObject(4).getString(
							"Num"));
					item.setWarn(selectArray.getJSONObject(5).getString(
							"Num"));
					mListBeans.add(item);
				}
				return mListBeans;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**加载就近的站点信息接口**/
	public List<HashMap<String, String>> getNearByStation(String s) {
		List<HashMap<String, String>> mListBeans = new ArrayList<HashMap<String, String>>();
		if (!s.equals("")) {
			try {
				// Renames keys on the way out: m_strFacilitiesName becomes "name", m_iX becomes
				// "X" and m_iY becomes "Y", so callers read the map with the short names.
				JSONArray array = new JSONArray(s);
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.optJSONObject(i);
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("name", data.getString("m_strFacilitiesName"));
					item.put("X", data.getString("m_iX"));
					item.put("Y", data.getString("m_iY"));
					mListBeans.add(item);
				}
				return mListBeans;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	/**加载就近的服务区信息接口**/
	public List<HashMap<String, String>> getNearByServiceArea(String s) {
		// Parses exactly as getNearByStation does and produces maps with the same "name", "X" and
		// "Y" keys.
		List<HashMap<String, String>> mListBeans = new ArrayList<HashMap<String, String>>();
		if (!s.equals("")) {
			try {
				JSONArray array = new JSONArray(s);
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.optJSONObject(i);
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("name", data.getString("m_strFacilitiesName"));
					item.put("X", data.getString("m_iX"));
					item.put("Y", data.getString("m_iY"));
					mListBeans.add(item);
				}
				return mListBeans;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**加载文章列表信息接口**/
	public List<HashMap<String, String>> getArticleList(String s) {
		List<HashMap<String, String>> mListBeans = new ArrayList<HashMap<String, String>>();
		if (!s.equals("")) {
			try {
				JSONObject json = new JSONObject(s);
				// This format uses "Ret" with the text "True" as its status instead of ReturnMSG;
				// any other value returns an empty list.
				if(json.getString("Ret").equals("True")){
					// Records sit under m_GSFW; only three of their keys are copied, and
					// MSG_Content is left for getArticle.
					JSONArray array = json.optJSONArray("m_GSFW");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject data = array.optJSONObject(i);
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("MSG_ID", data.getString("MSG_ID"));
						item.put("MSG_Title", data.getString("MSG_Title"));
						item.put("MSG_Time", data.getString("MSG_Time"));
						mListBeans.add(item);
					}
				}
				return mListBeans;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**加载文章信息接口**/
	public HashMap<String, String> getArticle(String s) {
		// One map for the whole response, not one per record.
		HashMap<String, String> mListBeans = new HashMap<String, String>();
		if (!s.equals("")) {
			try {
				JSONObject json = new JSONObject(s);
				if(json.getString("Ret").equals("True")){
					JSONArray array = json.optJSONArray("m_GSFW");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject data = array.optJSONObject(i);
						// Each array element overwrites the same four keys, so the last element
						// wins: elements with MSG_ID "1" then "2" leave "2" in the map. An empty
						// or missing array leaves the map empty.
						mListBeans.put("MSG_ID", data.getString("MSG_ID"));
						mListBeans.put("MSG_Title", data.getString("MSG_Title"));
						mListBeans.put("MSG_Time", data.getString("MSG_Time"));
						mListBeans.put("MSG_Content", data.getString("MSG_Content"));
					}
				}
				return mListBeans;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mListBeans;
	}
	
	/**景点列表信息接口**/
	public List<HashMap<String, String>> getScenic(String s) {
		List<HashMap<String, String>> mListBeans = new ArrayList<HashMap<String, String>>();
		// No empty-string check here: "" makes the JSONObject constructor throw JSONException,
		// which is caught, giving an empty list. No status field is checked before reading
		// m_ScenicSpot.
		try {
			JSONObject json = new JSONObject(s);
			JSONArray array = json.optJSONArray("m_ScenicSpot");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject data = array.optJSONObject(i);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("SpotName", data.getString("SpotName"));
				item.put("City", data.getString("City"));
				item.put("Desc", data.getString("Desc"));
				item.put("ImagePath", data.getString("ImagePath"));
				mListBeans.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mListBeans;
	}
	
	/**宾馆列表信息接口**/
	public List<HashMap<String, String>> getHotel(String s) {
		List<HashMap<String, String>> mListBeans = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject json = new JSONObject(s);
			// Parsed like getScenic, but records come from m_Hotel and the name key is HotelName.
			JSONArray array = json.optJSONArray("m_Hotel");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject data = array.optJSONObject(i);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("HotelName", data.getString("HotelName"));
				item.put("City", data.getString("City"));
				item.put("Desc", data.getString("Desc"));
				item.put("ImagePath", data.getString("ImagePath"));
				mListBeans.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mListBeans;
	}
	
	/**app升级接口**/
	public HashMap<String, String> getUpdateVersion(String s) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (!s.equals("")) {
			try {
				JSONObject json = new JSONObject(s);
				// The three top-level keys are required and read in order; if m_strUrl is missing,
				// the returned map holds only m_strVer.
				map.put("m_strVer", json.getString("m_strVer"));
				map.put("m_strUrl", json.getString("m_strUrl"));
				map.put("m_strUrlBak", json.getString("m_strUrlBak"));
				JSONArray array = json.optJSONArray("m_arrContents");
				// Starts empty and prefixes each entry with a newline, so entries "a" and "b" give
				// "\na\nb", and no entries give "".
				String content = "";
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject data = array.optJSONObject(i);
					content += "\n"+data.getString("m_strContent");
				}
				// Put only after the loop finishes; a bad entry throws first, leaving m_strContent
				// out of the map while the three version keys remain.
				map.put("m_strContent", content);
				return map;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
