/*
 * Shows one highway segment as a vertical list of facilities with event icons on either side, and
 * opens a detail popup when a facility or an icon is tapped. Every server request runs on its own
 * thread through WebServiceHandler, which calls do_post for a SOAP reply and posts the reply text,
 * the request type and the tapped id to the main-thread handler. Type 10 goes to drawRoadImg,
 * which turns the segment JSON into the mData rows that MyAdapter draws. Every other type goes
 * through dataIni and showPopWindo to pick the matching record, and then to showPopWin to display
 * it. serviceMsg and serviceData hold, for each request type 0 to 3, the key and the list from the
 * last "Y" reply, so that an "N" reply reuses the stored list.
 */
package com.lanrovio.highway.wuhe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.view.TitleView.OnLeftButtonClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity expects the intent extras "road_id" and "name". All view changes happen on the main
 * thread through handler; the worker threads only run do_post and post a message.
 */
public class RoadImg extends Activity {	
	private ListView listView; 
	private MyAdapter adapter;
	private TitleView mTitleView;
	private Intent intent;
	/**
	 * The popup created most recently; each showPopWin call creates a new one and replaces this
	 * reference.
	 */
	private PopupWindow pwMapPopWindow;
	/**
	 * Slot i holds the Key from the last "Y" reply for request type i, and do_post sends it back
	 * as _IN_sCode. onCreate creates four slots, so types 0 to 3 are the only valid indexes.
	 */
	private ArrayList<String> serviceMsg = new ArrayList<String>();
	/**
	 * Slot i holds the msList text from the last "Y" reply for type i, and dataIni shows it again
	 * when the server answers "N". Type 1 is used by the FL, other-event and maintenance lookups
	 * alike, so those three lookups read and overwrite the same key and the same stored list.
	 */
	private ArrayList<String> serviceData = new ArrayList<String>();
	/**
	 * One map per facility row, built by drawRoadImg and read by MyAdapter. It is swapped as a
	 * whole list rather than edited in place, so the adapter never sees a half-built list.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Read from the "road_id" extra and sent only with the type-10 segment request.
	 */
	private String sRoadSegmentId="";
	
	 /**
	  * Runs one SOAP request off the main thread and hands the reply to handler. id is the tapped
	  * facility name or event id; it stays empty for the initial type-10 segment request.
	  */
	 class WebServiceHandler  implements Runnable {
		private String methodName = "";
		private int imgType = 0;// 10路段  2收费站  3服务区  其余为路况事件
		private String id="";
		public WebServiceHandler(String _name, int _type) {
			methodName = _name;
			imgType = _type;		
		}
		
		/**
		 * Used by facility and icon taps. The extra value comes back as the "id" field of the
		 * message and becomes the name that showPopWindo matches against.
		 */
		public WebServiceHandler(String _name, int _type,String s) {
			methodName = _name;
			imgType = _type;	
			id=s;
		}
		
		/**
		 * Looper.prepare gives this thread a looper. quit is requested before loop is entered, so
		 * loop returns at once and the thread ends after sending its single message.
		 */
		public void run() {
			Looper.prepare();
			// Blocks on the network. On any failure it returns an empty string, which the JSON
			// parsing in the handler then rejects.
			String result2 = do_post(methodName,imgType);
			 Message message = new Message();
				 Bundle bundle = new Bundle();
				 // handleMessage reads exactly these three keys: result, type and id.
				 bundle.putString("result",result2);
				 bundle.putInt("type", imgType);
				 bundle.putString("id", id);
	    	        message.what = 1;
	    	        message.obj = "zxn";
	    	        message.setData(bundle);
	    	        // handler is bound to the main looper, so the parsing and view work in
	    	        // handleMessage run on the UI thread and not on this worker.
	    	        handler.sendMessage(message);
	    	        Looper.myLooper().quit();
	    	        Looper.loop();
	    }
	}	
	 
	 /**
	  * Starts the segment request before the views are set up. This order is harmless because
	  * handler only runs the reply after onCreate has returned on the main thread, and by then
	  * adapter exists.
	  */
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.roadimg);
			intent=getIntent();
			sRoadSegmentId = intent.getStringExtra("road_id");
			// Four placeholder slots, one per request type 0 to 3. do_post and dataIni index these
			// lists by type, so the slots must exist before any tap.
			serviceMsg.add(0,"");
			serviceMsg.add(1,"");
			serviceMsg.add(2,"");
			serviceMsg.add(3,"");
			
			serviceData.add(0,"");
			serviceData.add(1,"");
			serviceData.add(2,"");
			serviceData.add(3,"");
			
			// Type 10 selects the segment service in do_post and routes the reply to drawRoadImg
			// in handler.
			Thread accessWebServiceThread = new Thread(new WebServiceHandler("GetRoadByID",10));
	    	accessWebServiceThread.start();
	    	initTitleView();
	    	initListView();	
	 }
	 
	private void initTitleView() {
		mTitleView = (TitleView) findViewById(R.id.RoadImgTitleView);
		// The left button closes the screen; the title text comes from the "name" extra.
		mTitleView.setLeftButton(null, new OnLeftButtonClickListener() {
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setTitle(intent.getExtras().getString("name"));
	}
	
	private void initListView(){
		listView=(ListView)findViewById(R.id.listViewRoadImg);	
		// The adapter reads mData directly, so it starts with an empty list and is refreshed when
		// drawRoadImg swaps in the rows.
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
	}
	
	 /**
	  * Converts density-independent pixels to pixels, rounding to the nearest whole pixel. For
	  * example, 45 at density 1.5 gives 67.5 + 0.5 = 68.
	  */
	 private int dp2dip(int dip) {
	        Resources resources = getApplicationContext().getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	        float f = metrics.density;
	        return (int) ((dip * f) + 0.5f);
	    }
	 
	 /**
	  * Builds a SOAP 1.0 request for the chosen service and returns the reply as text. Type 10
	  * calls the Java service with the segment id. Type 4 calls the .NET service with no
	  * arguments. Every other type calls the .NET service with the key stored for that type. Any
	  * exception, including a reply that is not a SoapPrimitive, yields an empty string.
	  */
	 private String do_post(String methodName,int _type) {  
		 SoapObject soapObject = null;
	        String ret = "";
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);// 声明SOAP封套版本
	        String url = "";
			if(_type==10){
				url="http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
	     		soapObject = new SoapObject("http://comm.app.roadsoft.example", methodName); 
	     		// The segment id is the only argument of the type-10 call.
	     		soapObject.addProperty("p_strRoadSegmentID", sRoadSegmentId);
			}else if(_type==4){
				url="http://www.highway-info.example/webservice/GISWebService.asmx?wsdl";
				// Type 4 sends no key, so the server returns the whole list, and showPopWindo
				// filters it on the device.
				soapObject= new SoapObject("http://www.highway-info.example/", methodName); 
				envelope.dotNet=true;// 服务方式  如果是.net提供的服务 值为true 如果是Java提供的服务 值为 false(默认)  
			}else{
				url="http://www.highway-info.example/webservice/GISWebService.asmx?wsdl";
				soapObject= new SoapObject("http://www.highway-info.example/", methodName); 
				// serviceMsg.get throws for a type outside 0 to 3, but the taps only ever pass 0,
				// 1, 2 or 3 into this branch. Until the first "Y" reply for that type, the slot
				// still holds the value that onCreate put there.
				soapObject.addProperty("_IN_sCode", serviceMsg.get(_type));
				envelope.dotNet=true;// 服务方式  如果是.net提供的服务 值为true 如果是Java提供的服务 值为 false(默认)  
			}
			 envelope.setOutputSoapObject(soapObject);
		        HttpTransportSE ht = new HttpTransportSE(url); 
		        try{
		              ArrayList <HeaderProperty> heads = new ArrayList <HeaderProperty>();  
			          // Asks the server to close the connection after this single call.
			          heads.add( new HeaderProperty("Connection", "close"));  
			          ht.call(null, envelope, heads);   
			        // 获得返回结果
			        if (envelope.getResponse() != null) {
			            // The cast expects a simple-typed reply. A complex reply throws
			            // ClassCastException, and the catch below turns that into an empty string.
			            SoapPrimitive result = (SoapPrimitive)envelope.getResponse();
			            ret = result.toString();
			        }  
			        else{
			        	ret="";
			      }
		        }catch(Exception e){
		        	ret="";
		        }	
		        return ret;
	   
	    }

	 /**
	  * Type 4 replies are the event list itself and go straight to showPopWindo. Other types
	  * arrive as a JSON object whose ReturnMSG decides the list: "Y" stores the new Key and msList
	  * for that type and shows msList, while "N" shows the list kept from the last "Y". Any other
	  * ReturnMSG shows nothing. An empty or non-JSON reply throws JSONException, which handler
	  * swallows.
	  */
	 private void dataIni(String result,int type,String name) throws JSONException{
		 if(type==4){
			 showPopWindo( result, type, name);
		 }else{
			  JSONObject jsonObject = new JSONObject();
			   jsonObject=new JSONObject(result);
			  
			   if(jsonObject.getString("ReturnMSG").toString().equals("N")){
				   // If "N" arrives before any "Y", the stored list is still the placeholder from
				   // onCreate. With a non-empty name, showPopWindo then falls to its default
				   // branch: types 2 and 3 show the fixed normal-state popup, and types 0 and 1
				   // show nothing.
				   showPopWindo( serviceData.get(type), type, name);
			   }else if(jsonObject.getString("ReturnMSG").toString().equals("Y")){
				   // Both slots are updated before showing, so the next request of the same type
				   // sends this Key.
				   serviceMsg.set(type, jsonObject.getString("Key").toString());
				   serviceData.set(type, jsonObject.getString("msList").toString());
				   showPopWindo( serviceData.get(type), type, name);
			   }
		 }
	  }
	 
	 /**
	  * Finds the records in the list text s that match name and opens one popup per match. A plain
	  * substring test on the raw text comes first. If name does not occur anywhere in s, types 3
	  * and 2 get a popup filled with fixed normal-state texts, and types 0, 1 and 4 get nothing.
	  * Otherwise s is parsed as a JSON array and filtered by a field that depends on the type.
	  */
	 private void showPopWindo(String s,int type,String name) throws JSONException{
		 if(s.contains(name)){
			 JSONArray jsonArray = new JSONArray();
			 JSONObject n_item;
			 jsonArray=new JSONArray(s);
			 // Service zones match when SERVICEZONENAME contains name. A name that is part of
			 // several zone names therefore opens several popups in turn, and pwMapPopWindow keeps
			 // only the last one.
			 if(type==3){
				 for (int i = 0; i < jsonArray.length(); i++) {
					
					n_item = new JSONObject();
					n_item = jsonArray.getJSONObject(i);
					 if( n_item.getString("SERVICEZONENAME").toString().contains(name)){
						 Bundle bundle=new Bundle();
						 bundle.putString("SERVERID", n_item.getString("SERVERID").toString());		
						 bundle.putString("SERVICEZONENAME", n_item.getString("SERVICEZONENAME").toString());
						 bundle.putString("CURRNET_STATE", n_item.getString("CURRNET_STATE").toString());
						 bundle.putString("DEC_STUB", n_item.getString("DEC_STUB").toString());
						 bundle.putString("ROADSEGMENTNAME", n_item.getString("ROADSEGMENTNAME").toString());
						 bundle.putString("DININGROOM_STATE", n_item.getString("DININGROOM_STATE").toString());
						 bundle.putString("GUESTROOM_STATE", n_item.getString("GUESTROOM_STATE").toString());
						 bundle.putString("REPAIRFACTORY_STATE", n_item.getString("REPAIRFACTORY_STATE").toString());
						 bundle.putString("GASSTATION_STATE", n_item.getString("GASSTATION_STATE").toString());
						 showPopWin( type, bundle);
					 }
				 }
			 }else if(type==2){
				 // Toll stations need an exact TOLLNAME match. The values are stored under the
				 // keys that showPopWin reads for type 2 (name, state, des), with DIRECTION shown
				 // as the state.
				 for (int i = 0; i < jsonArray.length(); i++) {
						
						n_item = new JSONObject();
						n_item = jsonArray.getJSONObject(i);
						if( n_item.getString("TOLLNAME").toString().equals(name)){
							 Bundle bundle=new Bundle();
							 bundle.putString("DETAIL_ID", n_item.getString("DETAIL_ID").toString());
							 bundle.putString("name", n_item.getString("TOLLNAME").toString());
							 bundle.putString("state", n_item.getString("DIRECTION").toString());
							 bundle.putString("km", n_item.getString("DEC_STUB").toString());
							 bundle.putString("des", n_item.getString("ACCIDENT_DEC").toString());
							 showPopWin( type, bundle);
						}
					 
				}	
			 }else if(type==1){
				 // Type 1 covers the FL, other and maintenance events. Here name is the event id
				 // taken from the tapped icon, and it is compared with DETAIL_ID.
				 for (int i = 0; i < jsonArray.length(); i++) {
						
						n_item = new JSONObject();
						n_item = jsonArray.getJSONObject(i);
						if( n_item.getString("DETAIL_ID").toString().equals(name)){
							 Bundle bundle=new Bundle();
							 bundle.putString("DEC_STUB", n_item.getString("DEC_STUB").toString());
							 bundle.putString("START_TIME", n_item.getString("START_TIME").toString());
							 bundle.putString("ACCIDENT_DEC", n_item.getString("ACCIDENT_DEC").toString());
							 showPopWin( type, bundle);
						}
					 
				}	
			 }else if(type==0){
				 // Accidents match on DETAIL_ID. START_TIME and END_TIME are stored as
				 // ACCIDENT_time1 and ACCIDENT_time2, the keys that showPopWin reads for types 0
				 // and 4.
				 for (int i = 0; i < jsonArray.length(); i++) {
						
						n_item = new JSONObject();
						n_item = jsonArray.getJSONObject(i);
						if( n_item.getString("DETAIL_ID").toString().equals(name)){
							 Bundle bundle=new Bundle();
							 bundle.putString("DEC_STUB", n_item.getString("DEC_STUB").toString());
							 bundle.putString("ACCIDENT_time1", n_item.getString("START_TIME").toString());
							 bundle.putString("ACCIDENT_time2", n_item.getString("END_TIME").toString());
							 bundle.putString("ACCIDENT_DES", n_item.getString("ACCIDENT_DEC").toString());
							 showPopWin( type, bundle);
						}
					 
				}	
			 }else if(type==4){
				 // Congestion records use the same fields and keys as accidents. The list comes
				 // unfiltered from the server, so this loop is the only place where the tapped id
				 // is applied.
				 for (int i = 0; i < jsonArray.length(); i++) {
						
						n_item = new JSONObject();
						n_item = jsonArray.getJSONObject(i);
						if( n_item.getString("DETAIL_ID").toString().equals(name)){
							 Bundle bundle=new Bundle();
							 bundle.putString("DEC_STUB", n_item.getString("DEC_STUB").toString());
							 bundle.putString("ACCIDENT_time1", n_item.getString("START_TIME").toString());
							 bundle.putString("ACCIDENT_time2", n_item.getString("END_TIME").toString());
							 bundle.putString("ACCIDENT_DES", n_item.getString("ACCIDENT_DEC").toString());
							 showPopWin( type, bundle);
						}
					 
				}	
			 }	 
		 }else{
			 // Reached when name is absent from the list text. Service zones and toll stations are
			 // then shown with fixed texts instead of server data.
			 if(type==3){
				 // Only the keys that showPopWin reads for type 3 are filled, so no SERVERID or
				 // DEC_STUB is needed here.
				 Bundle bundle=new Bundle();
				 bundle.putString("SERVICEZONENAME",name);
				 bundle.putString("CURRNET_STATE","开启");
				 bundle.putString("ROADSEGMENTNAME","正常");
				 bundle.putString("DININGROOM_STATE", "正常");
				 bundle.putString("GUESTROOM_STATE", "正常");
				 bundle.putString("REPAIRFACTORY_STATE", "正常");
				 bundle.putString("GASSTATION_STATE", "正常");
				 showPopWin( type, bundle);
			 }else if(type==2){
				 Bundle bundle=new Bundle();
				 bundle.putString("name",name);
				 bundle.putString("state", "正常");
				 bundle.putString("des", "收费站一切正常");
				 showPopWin( type, bundle);
			 }
		 }
	    	
	 }
	 
	 /**
	  * Creates a fresh PopupWindow for each popup and stores it in pwMapPopWindow, replacing the
	  * previous reference. The window is not focusable and accepts outside touches. The content
	  * inflated here is replaced by showPopWin with a separately inflated and filled copy.
	  */
	 private void iniMapPopupWindow(int resoutce) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(resoutce, null);
			pwMapPopWindow = new PopupWindow(layout);
			pwMapPopWindow.setFocusable(false);

			pwMapPopWindow.setAnimationStyle(R.style.AnimationPreview);
			pwMapPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit));
			pwMapPopWindow.setOutsideTouchable(true);
		}
	 
	 /**
	  * Turns the segment reply into list rows. Each entry of m_arrSonRoads holds m_arrFacilities,
	  * and each facility becomes one row, in order. Each event array of a facility becomes a list
	  * of id and direction maps under a fixed row key. A son road with an empty facility array
	  * adds no row, so its name and side texts are not shown.
	  */
	 private void drawRoadImg(String result) throws JSONException{
		 List<Map<String, Object>> data=new ArrayList<Map<String, Object>>();	 		 
		 JSONObject jsonObject = new JSONObject();
		 jsonObject=new JSONObject(result);
		 JSONArray jsonArray = new JSONArray();
		 JSONObject n_item;
		 // Nested arrays are read with get and parsed again from their text form.
		 jsonArray=new JSONArray(jsonObject.get("m_arrSonRoads").toString());
		 for (int i = 0; i < jsonArray.length(); i++) {
			n_item = new JSONObject();
			n_item = jsonArray.getJSONObject(i);
			JSONArray jsonArray_ = new JSONArray();
			jsonArray_=new JSONArray(n_item.get("m_arrFacilities").toString());
			JSONObject n_item_;
			for (int j = 0; j < jsonArray_.length(); j++) {
				
						String roadName="";
						String left_text="";
						String right_text="";
					    List<HashMap<String, Object>> dataFacilities=new ArrayList<HashMap<String, Object>>();
					    List<HashMap<String, Object>> dataConstruction=new ArrayList<HashMap<String,Object>>();
					    List<HashMap<String, Object>> dataCongestion=new ArrayList<HashMap<String, Object>>();
					    List<HashMap<String, Object>> data_fl=new ArrayList<HashMap<String, Object>>();
					    List<HashMap<String, Object>> data_Stub=new ArrayList<HashMap<String, Object>>();
					    List<HashMap<String, Object>> data_Other=new ArrayList<HashMap<String, Object>>();
				    	Map<String, Object> map=new HashMap<String, Object>();
				    	// Only the first row of a son road gets roadname and the side texts. For a
				    	// son road with three facilities, rows two and three carry empty strings,
				    	// and getView hides their title and side markers.
				    	if(j==0){
				    		 roadName=n_item.get("m_strSonRoadName").toString();
				    		 left_text=n_item.get("m_strLeft").toString();
				    		 right_text=n_item.get("m_strRight").toString();
				    	}
						n_item_ = jsonArray_.getJSONObject(j);
						map.put("roadname", roadName);
						map.put("lefttext", left_text);
						map.put("righttext", right_text);
						map.put("title", n_item_.get("m_strFacilitiesName").toString());
						// A facility state of "0" selects bg_roadstationtitle; any other value
						// selects bg_roadstationtitle1.
						if(n_item_.get("m_iState").toString().equals("0")){
							map.put("img", R.drawable.bg_roadstationtitle);
						}else{
							map.put("img", R.drawable.bg_roadstationtitle1);
						}
						
						// Kept as text. The tap handler in getView reads "0" as a toll station and
						// "1" as a service zone.
						map.put("m_iFacilitiesType", n_item_.get("m_iFacilitiesType").toString());
						// The last facility of a son road gets no connector images. getView sees
						// the null and hides both connectors, which ends the son road visually.
						if(j==jsonArray_.length()-1){
							map.put("img1", null);
							map.put("img2", null);
						}else{
							map.put("img1", R.drawable.bg_road_3);
							map.put("img2", R.drawable.bg_road_3);
						}
						
						// 最后一个设施的事件归入上一行显示
						if(!n_item_.get("m_arrAccidents").toString().equals("null")){
							// An event field whose text is "null" is skipped. Each event becomes a
							// map holding its id and its direction.
							JSONArray jsonArray_Facilities = new JSONArray();
							jsonArray_Facilities=new JSONArray(n_item_.get("m_arrAccidents").toString());
							for (int k = 0; k < jsonArray_Facilities.length(); k++) {
								JSONObject n__item_ = jsonArray_Facilities.getJSONObject(k);
									HashMap<String, Object> hm=new HashMap<String, Object>();
									hm.put("id", n__item_.get("m_strID").toString());
									hm.put("direct", n__item_.get("m_iDirect").toString());
									 if(j==jsonArray_.length()-1 && !data.isEmpty()){
										 map.put("img1", null);
										 map.put("img2", null);
										 // The last facility of each son road does not keep its
										 // own events. They are appended to the matching list of
										 // the row added just before it. When that facility is
										 // also the first of its son road, the previous row
										 // belongs to the previous son road. With no row before
										 // it, the facility keeps its events itself.
										 List<HashMap<String, Object>> hmCon=(List<HashMap<String, Object>>) data.get(data.size()-1).get("alFacilities");
										 hmCon.add(hm);
									 }else{
										 dataFacilities.add(hm);
									 }
							}					
						}
						if(!n_item_.get("m_arrFL").toString().equals("null")){
							JSONArray jsonArray_Facilities = new JSONArray();
							jsonArray_Facilities=new JSONArray(n_item_.get("m_arrFL").toString());
							for (int k = 0; k < jsonArray_Facilities.length(); k++) {
								JSONObject n__item_ = jsonArray_Facilities.getJSONObject(k);
									HashMap<String, Object> hm=new HashMap<String, Object>();
									hm.put("id", n__item_.get("m_strID").toString());
									hm.put("direct", n__item_.get("m_iDirect").toString());
									 if(j==jsonArray_.length()-1 && !data.isEmpty()){
										 map.put("img1", null);
										 map.put("img2", null);
										 // The target list is the one already stored in the
										 // previous row's map, so this edits that row in place
										 // before the adapter shows it.
										 List<HashMap<String, Object>> hmCon=(List<HashMap<String, Object>>) data.get(data.size()-1).get("al_fl");
										 hmCon.add(hm);
									 }else{
										 data_fl.add(hm);
									 }
							}					
						}
						if(!n_item_.get("m_arrOtherStub").toString().equals("null")){
							JSONArray jsonArray_Facilities = new JSONArray();
							jsonArray_Facilities=new JSONArray(n_item_.get("m_arrOtherStub").toString());
							for (int k = 0; k < jsonArray_Facilities.length(); k++) {
								JSONObject n__item_ = jsonArray_Facilities.getJSONObject(k);
									HashMap<String, Object> hm=new HashMap<String, Object>();
									hm.put("id", n__item_.get("m_strID").toString());
									hm.put("direct", n__item_.get("m_iDirect").toString());
									 if(j==jsonArray_.length()-1 && !data.isEmpty()){
										 map.put("img1", null);
										 map.put("img2", null);
										 List<HashMap<String, Object>> hmCon=(List<HashMap<String, Object>>) data.get(data.size()-1).get("al_gzsub");
										 hmCon.add(hm);
									 }else{
										 data_Stub.add(hm);
									 }
							}					
						}
						// Unlike the other five event arrays, m_arrOther entries always stay on
						// their own row, even for the last facility.
						if(!n_item_.get("m_arrOther").toString().equals("null")){
							JSONArray jsonArray_Facilities = new JSONArray();
							jsonArray_Facilities=new JSONArray(n_item_.get("m_arrOther").toString());
							for (int k = 0; k < jsonArray_Facilities.length(); k++) {
								JSONObject n__item_ = jsonArray_Facilities.getJSONObject(k);
									HashMap<String, Object> hm=new HashMap<String, Object>();
									hm.put("id", n__item_.get("m_strID").toString());
									hm.put("direct", n__item_.get("m_iDirect").toString());
									 data_Other.add(hm);
							}					
						}
						if(!n_item_.get("m_arrCongestion").toString().equals("null")){
							JSONArray jsonArray_Facilities = new JSONArray();
							jsonArray_Facilities=new JSONArray(n_item_.get("m_arrCongestion").toString());
							for (int k = 0; k < jsonArray_Facilities.length(); k++) {
								JSONObject n__item_ = jsonArray_Facilities.getJSONObject(k);
									HashMap<String, Object> hm=new HashMap<String, Object>();
									hm.put("id", n__item_.get("m_strID").toString());
									hm.put("direct", n__item_.get("m_iDirect").toString());
									 if(j==jsonArray_.length()-1 && !data.isEmpty()){
										 map.put("img1", null);
										 map.put("img2", null);
										 List<HashMap<String, Object>> hmCon=(List<HashMap<String, Object>>) data.get(data.size()-1).get("alCongestion");
										 hmCon.add(hm);
									 }else{
										 dataCongestion.add(hm);
									 }
							}					
						}
						if(!n_item_.get("m_arrConstruction").toString().equals("null")){
							JSONArray jsonArray_Contruction = new JSONArray();
							jsonArray_Contruction=new JSONArray(n_item_.get("m_arrConstruction").toString());
							for (int k = 0; k < jsonArray_Contruction.length(); k++) {
								JSONObject n__item_ = jsonArray_Contruction.getJSONObject(k);
									HashMap<String, Object> hm=new HashMap<String, Object>();
									hm.put("id", n__item_.get("m_strID").toString());
									hm.put("direct", n__item_.get("m_iDirect").toString());
									 
									 if(j==jsonArray_.length()-1 && !data.isEmpty()){
										 map.put("img1", null);
										 map.put("img2", null);
										 List<HashMap<String, Object>> hmCon=(List<HashMap<String, Object>>) data.get(data.size()-1).get("alConstruction");
										 hmCon.add(hm);
									 }else{
										 dataConstruction.add(hm);
									 }
							}					
						}	
						// Every list is stored even when empty, so getView can iterate every key
						// without a null check. A later row can still append to these lists
						// through the last-facility rule.
						map.put("alCongestion", dataCongestion);
						map.put("alConstruction", dataConstruction);
						map.put("alFacilities", dataFacilities);
						map.put("al_fl", data_fl);
						map.put("al_gzsub", data_Stub);
						map.put("al_gzother", data_Other);	
						data.add(map);								
			}		
		 }	 
		 // mData is replaced only after the whole reply has been parsed. A JSONException partway
		 // through leaves the old rows in place.
		 mData=data;
		 // Safe to call directly, because drawRoadImg is only reached from handler on the main
		 // thread.
		 adapter.notifyDataSetChanged();
	 }
	 
	 /**
	  * Opens a centered popup for one record. The layout and the labels depend on the type, and
	  * the size is fixed in dp and converted with the screen density. Types 0 and 4 share the
	  * accident layout and differ only in the first label. Any exception is logged, and no popup
	  * is shown.
	  */
	 private void showPopWin(int type, Bundle bd) {
		 try{
			 if(type==0){
				 iniMapPopupWindow(R.layout.jtsjimg_popupwindow);
				 View layout = LayoutInflater.from(this).inflate(R.layout.jtsjimg_popupwindow, null);
				 TextView tv_time1=(TextView) layout.findViewById(R.id.ACCIDENT_time1);
				 TextView tv_time2=(TextView) layout.findViewById(R.id.ACCIDENT_time2);
				 TextView tv_accidentdec=(TextView) layout.findViewById(R.id.ACCIDENT_DES);
				 tv_time1.setText("事故发生时间:"+bd.getString("ACCIDENT_time1"));
				 tv_time2.setText("预计处理时间:"+bd.getString("ACCIDENT_time2"));
				 tv_accidentdec.setText("事故描述:"+bd.getString("ACCIDENT_DES"));
				 pwMapPopWindow.setContentView(layout);
				 float scale = getApplicationContext().getResources().getDisplayMetrics().density;
				 // 220 dp at density 2.0 gives (int)(440 + 0.5) = 440 pixels. Height is set to the
				 // same value, so this popup is square.
				 int width = (int) (220 * scale + 0.5f);
				 pwMapPopWindow.setWidth(width);
				 pwMapPopWindow.setHeight(width);
				 pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
			 }else if(type==1){
				 iniMapPopupWindow(R.layout.yhsgimg_popupwindow);
				 View layout = LayoutInflater.from(this).inflate(R.layout.yhsgimg_popupwindow, null);
				 TextView tv_starttime=(TextView) layout.findViewById(R.id.START_TIME);
				 TextView tv_accidentdec=(TextView) layout.findViewById(R.id.ACCIDENT_DEC);
				 tv_starttime.setText("开始时间:"+bd.getString("START_TIME"));
				 tv_accidentdec.setText("描述信息:"+bd.getString("ACCIDENT_DEC"));
				 float scale = getApplicationContext().getResources().getDisplayMetrics().density;
				 int width = (int) (220 * scale + 0.5f);
				 // 220 by 200 dp, shorter because this layout has only two text lines.
				 int height = (int) (200 * scale + 0.5f);
				 pwMapPopWindow.setWidth(width);
				 pwMapPopWindow.setHeight(height);
				 pwMapPopWindow.setContentView(layout);
				 pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
			 }else if(type==2){
				 iniMapPopupWindow(R.layout.sfzimg_popupwindow);
				 View layout = LayoutInflater.from(this).inflate(R.layout.sfzimg_popupwindow, null);
				 TextView tv_name=(TextView) layout.findViewById(R.id.name);
				 TextView tv_state=(TextView) layout.findViewById(R.id.state);
				 TextView tv_des=(TextView) layout.findViewById(R.id.des);
				 tv_name.setText("名称:"+bd.getString("name"));
				 tv_name.setTextColor(Color.BLACK);
				 tv_state.setText("状态:"+bd.getString("state"));
				 tv_des.setText("描述:"+bd.getString("des"));
				 float scale = getApplicationContext().getResources().getDisplayMetrics().density;
				 int width = (int) (220 * scale + 0.5f);
				 // Height and width are both 220 dp, so passing width to setHeight gives the same
				 // size.
				 int height = (int) (220 * scale + 0.5f);
				 pwMapPopWindow.setWidth(width);
				 pwMapPopWindow.setHeight(width);
				 pwMapPopWindow.setContentView(layout);
				 pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
			 }else if(type==3){
				 iniMapPopupWindow(R.layout.fwqimg_popupwindow);
				 View layout = LayoutInflater.from(this).inflate(R.layout.fwqimg_popupwindow, null);
				 TextView tv_servicezonename=(TextView) layout.findViewById(R.id.SERVICEZONENAME);
				 TextView tv_currnetstate=(TextView) layout.findViewById(R.id.CURRNET_STATE);
				 TextView tv_roadsegmentname=(TextView) layout.findViewById(R.id.ROADSEGMENTNAME);
				 TextView tv_diningroomstate=(TextView) layout.findViewById(R.id.DININGROOM_STATE);
				 TextView tv_guestroomstate=(TextView) layout.findViewById(R.id.GUESTROOM_STATE);
				 TextView tv_repairfactorystate=(TextView) layout.findViewById(R.id.REPAIRFACTORY_STATE);
				 TextView tv_gasstationstate=(TextView) layout.findViewById(R.id.GASSTATION_STATE);
				 tv_servicezonename.setText("名称:"+bd.getString("SERVICEZONENAME"));
				 tv_currnetstate.setText("服务区状态:"+bd.getString("CURRNET_STATE"));
				 tv_roadsegmentname.setText("所属线路:"+bd.getString("ROADSEGMENTNAME"));
				 tv_diningroomstate.setText("餐厅状态:"+bd.getString("DININGROOM_STATE"));
				 tv_guestroomstate.setText("住宿状态:"+bd.getString("GUESTROOM_STATE"));
				 tv_repairfactorystate.setText("修理厂状态:"+bd.getString("REPAIRFACTORY_STATE"));
				 tv_gasstationstate.setText("加油站状态:"+bd.getString("GASSTATION_STATE"));
				 float scale = getApplicationContext().getResources().getDisplayMetrics().density;
				 int width = (int) (220 * scale + 0.5f);
				 // 220 by 250 dp, taller than the others to fit the seven status lines.
				 int height = (int) (250 * scale + 0.5f);
				 pwMapPopWindow.setWidth(width);
				 pwMapPopWindow.setHeight(height);
				 pwMapPopWindow.setContentView(layout);
				 pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
			 }else if(type==4){
				 iniMapPopupWindow(R.layout.jtsjimg_popupwindow);
				 View layout = LayoutInflater.from(this).inflate(R.layout.jtsjimg_popupwindow, null);
				 Log.e("777777777777777777777", toString());
				 TextView tv_time1=(TextView) layout.findViewById(R.id.ACCIDENT_time1);
				 TextView tv_time2=(TextView) layout.findViewById(R.id.ACCIDENT_time2);
				 TextView tv_accidentdec=(TextView) layout.findViewById(R.id.ACCIDENT_DES);
				 tv_time1.setText("发生时间:"+bd.getString("ACCIDENT_time1"));
				 tv_time2.setText("预计处理时间:"+bd.getString("ACCIDENT_time2"));
				 tv_accidentdec.setText("事故描述:"+bd.getString("ACCIDENT_DES"));
				 pwMapPopWindow.setContentView(layout);
				 float scale = getApplicationContext().getResources().getDisplayMetrics().density;
				 int width = (int) (220 * scale + 0.5f);
				 pwMapPopWindow.setWidth(width);
				 pwMapPopWindow.setHeight(width);
				 pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
			 }
		 }catch(Exception e){
			 Log.e("ffffffffffffffffffff", "ggggggggggggggggggg");
		 }
	 }
	 
	 /**
	  * Caches the views of one R.layout.mt row so that recycled rows skip findViewById. layoutLeft
	  * and layoutRight take the direction-specific icons; layoutLeft_z and layoutRight_z take the
	  * FL and other-event icons.
	  */
	 public final class ViewHolder{ 		
		 	private LinearLayout layoutLeft;
		 	private LinearLayout layoutRight;
		 	private LinearLayout layoutLeft_z;
		 	private LinearLayout layoutRight_z;
	        public TextView name;  
	        public ImageView button_img;  
	        public TextView button_text;  
	        public ImageView img;  
	        public TextView title; 
	        public ImageView  img1;
	        public ImageView img2;	
	        public ImageView left_img;  
	        public TextView left_text; 
	        public ImageView right_img; 
	        public TextView right_text; 
	 }  
		 
	 /**
	  * Draws the mData rows. getCount reads the field on every call, so replacing mData and
	  * calling notifyDataSetChanged refreshes the whole list.
	  */
	 public class MyAdapter extends BaseAdapter{  
		 	private LayoutInflater mInflater;  
		 
		 	public MyAdapter(Context context){  
		 		mInflater = LayoutInflater.from(context);  
		 	}  

		 	@Override  
		 	public int getCount() {  
		 			return mData.size();  
		 	}  

		 	@Override  
		 	public Object getItem(int arg0) {  
		 			return null;  
		 	}  

		 	@Override  
		 	public long getItemId(int arg0) {  
		 			return 0;  
		 	}  
		 		  
		 	/**
		 	 * Rebuilds a row from its map: connectors, six groups of event icons, connector
		 	 * height, title and side texts, and the facility image with its tap action. Views are
		 	 * recycled, so every property set in one branch is reset in the other branch.
		 	 */
		 	@SuppressLint("NewApi")
			@Override  
		 	public View getView( final int position, View convertView,  ViewGroup parent) {  
		 				ViewHolder holder = null;  
		 			 	if (convertView == null) {  
		 			 				holder=new ViewHolder();   
		 			 				convertView = mInflater.inflate(R.layout.mt, null);  
		 			 				holder.title = (TextView)convertView.findViewById(R.id.title); 	
		 			 				holder.button_img=(ImageView)convertView.findViewById(R.id.button_img);
		 			 				holder.button_text = (TextView) convertView.findViewById(R.id.button_text); 
		 			 				holder.img = (ImageView)convertView.findViewById(R.id.img);  
		 			 				holder.name = (TextView)convertView.findViewById(R.id.name); 
		 			 				holder.img1=(ImageView)convertView.findViewById(R.id.img1);  
		 			 				holder.img2=(ImageView)convertView.findViewById(R.id.img2); 
		 			 				holder.layoutLeft = (LinearLayout)convertView.findViewById(R.id.left);  
		 			 				holder.layoutRight = (LinearLayout)convertView.findViewById(R.id.right);
		 			 				holder.layoutLeft_z = (LinearLayout)convertView.findViewById(R.id.left_img_z);  
		 			 				holder.layoutRight_z = (LinearLayout)convertView.findViewById(R.id.right_img_z);
		 			 				holder.left_img=(ImageView)convertView.findViewById(R.id.left_img);
		 			 				holder.left_text=(TextView)convertView.findViewById(R.id.left_img_text);
		 			 				holder.right_img=(ImageView)convertView.findViewById(R.id.right_img);
		 			 				holder.right_text=(TextView)convertView.findViewById(R.id.right_img_text);
		 			 				convertView.setTag(holder);  
		 			 	}  
		 			 	else{  
		 			 			holder =(ViewHolder) convertView.getTag();  
		 			 	} 
			
		 			 	 // img1 is null only for the last facility of a son road, and img2 is
		 			 	 // always set together with it.
		 			 	 if(((Integer) mData.get(position).get("img1"))==null){
			 					 holder.img1.setVisibility(View.GONE);
							 holder.img2.setVisibility(View.GONE);
			 			 }else{
			 				holder.img1.setVisibility(View.VISIBLE);
							 holder.img2.setVisibility(View.VISIBLE);
			 			    holder.img1.setBackgroundResource((Integer) mData.get(position).get("img1"));
						    holder.img2.setBackgroundResource((Integer) mData.get(position).get("img2"));
			 			 }
		 			    
		 			    
	 			 		// A recycled row still holds the previous row's icons. Clearing the four
	 			 		// containers first keeps icons from piling up as the list scrolls.
	 			 		holder.layoutLeft.removeAllViews();
	 			 		holder.layoutRight.removeAllViews();
	 			 		holder.layoutLeft_z.removeAllViews();
	 			 		holder.layoutRight_z.removeAllViews();
	 			 		List<HashMap<String, Object>> hmCon=(List<HashMap<String, Object>>) mData.get(position).get("alConstruction");
	 			 		List<HashMap<String, Object>> hmFac=(List<HashMap<String, Object>>) mData.get(position).get("alFacilities");
	 			 		List<HashMap<String, Object>> hmCong=(List<HashMap<String, Object>>) mData.get(position).get("alCongestion");
	 			 		List<HashMap<String, Object>> hmFl=(List<HashMap<String, Object>>) mData.get(position).get("al_fl");
	 			 		List<HashMap<String, Object>> hmGzSub=(List<HashMap<String, Object>>) mData.get(position).get("al_gzsub");
	 			 		List<HashMap<String, Object>> hmGzOther=(List<HashMap<String, Object>>) mData.get(position).get("al_gzother");
	 			 		ImageView img;
	 			 		Iterator<HashMap<String, Object>> it=hmCon.iterator();	
	 			 		Iterator<HashMap<String, Object>> itFac=hmFac.iterator();
	 			 		Iterator<HashMap<String, Object>> itcong=hmCong.iterator();
	 			 		Iterator<HashMap<String, Object>> itFl=hmFl.iterator();
	 			 		Iterator<HashMap<String, Object>> itGzSub=hmGzSub.iterator();
	 			 		Iterator<HashMap<String, Object>> itGzOther=hmGzOther.iterator();
	 			 		
	 			 		// Icons are counted per side to size the connectors. The FL group below is
	 			 		// not counted.
	 			 		int length_left = 0;
	 		 			int length_right = 0;
	 			 		while(itFl.hasNext()){
	 						img=new ImageView(RoadImg.this);	 			 					
	 			 			HashMap<String, Object> stuMap=itFl.next();
	 			 			img.setTag(stuMap.get("id").toString());
	 			 			// Each icon is 45 by 30 dp with equal weight; the bottom margin of 10
	 			 			// is in raw pixels.
	 			 			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30), 1); 
	 			 			lp.setMargins(0, 0, 0, 10);    			
		 			 			img.setLayoutParams(lp);
		 			 				 
	 									img.setOnClickListener(new OnClickListener(){  
	 								    	public void onClick(View arg0){ 
	 				
	 								    			// The icon's tag holds the event id. The tap starts
	 								    			// a type-1 lookup whose reply showPopWindo matches
	 								    			// against DETAIL_ID.
	 								    			Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTrafficFL", 1,arg0.getTag().toString()));
	 								    	    	accessWebServiceThread.start();

	 								    	}});
	 																						
	 			 					 // Direction "1" places the icon in the left column; any other
	 			 					 // value places it on the right.
	 			 					 if(stuMap.get("direct").toString().equals("1")){
	 			 					 img.setImageResource(R.drawable.img_fl);	
	 			 					holder.layoutLeft_z.addView(img); 
	 			 					 }else{
	 			 						img.setImageResource( R.drawable.img_fl);
	 			 						 holder.layoutRight_z.addView(img);
	 			 					 }								 			 						    							 			 						
	 			 			}	
	 			 		
	 			 		while(itGzSub.hasNext()){
	 						img=new ImageView(RoadImg.this);	 			 					
	 			 			HashMap<String, Object> stuMap=itGzSub.next();
	 			 			img.setTag(stuMap.get("id").toString());
	 			 			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30), 1); 
	 			 			lp.setMargins(0, 0, 0, 10);    			
		 			 			img.setLayoutParams(lp);
		 			 				 
	 									img.setOnClickListener(new OnClickListener(){  
	 								    	public void onClick(View arg0){ 
	 				
	 								    			// JSONGetAllTrafficOther also uses type 1, so it
	 								    			// shares the sent key and the stored list with the
	 								    			// FL and maintenance lookups.
	 								    			Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTrafficOther", 1,arg0.getTag().toString()));
	 								    	    	accessWebServiceThread.start();

	 								    	}});
	 																						
	 			 					 if(stuMap.get("direct").toString().equals("1")){
	 			 					 img.setImageResource(R.drawable.img_gz_l);	
	 			 					holder.layoutLeft.addView(img); 
	 			 						
	 									length_left++;
	 			 					 }else{
	 			 						img.setImageResource( R.drawable.img_gz_r);
	 			 						 holder.layoutRight.addView(img);
	 			 								 			 								
	 									length_right++;
	 			 					 }								 			 						    							 			 						
	 			 			}
	 			 		
	 			 		while(itGzOther.hasNext()){
	 						img=new ImageView(RoadImg.this);	 			 					
	 			 			HashMap<String, Object> stuMap=itGzOther.next();
	 			 			img.setTag(stuMap.get("id").toString());
	 			 			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30), 1); 
	 			 			lp.setMargins(0, 0, 0, 10);    			
		 			 			img.setLayoutParams(lp);
		 			 				 
	 									img.setOnClickListener(new OnClickListener(){  
	 								    	public void onClick(View arg0){ 
	 				
	 								    			// Same lookup as the previous group. These icons sit
	 								    			// in the _z containers but still count toward the
	 								    			// connector height.
	 								    			Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTrafficOther", 1,arg0.getTag().toString()));
	 								    	    	accessWebServiceThread.start();

	 								    	}});
	 																						
	 			 					 if(stuMap.get("direct").toString().equals("1")){
	 			 					 img.setImageResource(R.drawable.img_gz);	
	 			 					holder.layoutLeft_z.addView(img); 
	 			 						
	 									length_left++;
	 			 					 }else{
	 			 						img.setImageResource( R.drawable.img_gz);
	 			 						 holder.layoutRight_z.addView(img);
	 			 								 			 								
	 									length_right++;
	 			 					 }								 			 						    							 			 						
	 			 			}
	 			 		
	 			 		while(it.hasNext()){
	 						img=new ImageView(RoadImg.this);	 			 					
	 			 			HashMap<String, Object> stuMap=it.next();
	 			 			img.setTag(stuMap.get("id").toString());
	 			 			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30), 1); 
	 			 			lp.setMargins(0, 0, 0, 10);    			
		 			 			img.setLayoutParams(lp);
		 			 				 
	 									img.setOnClickListener(new OnClickListener(){  
	 								    	public void onClick(View arg0){ 
	 				
	 								    			// Maintenance taps also use type 1 and open the
	 								    			// two-line start-time popup.
	 								    			Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllRoadMaintance", 1,arg0.getTag().toString()));
	 								    	    	accessWebServiceThread.start();

	 								    	}});
	 																						
	 			 					 if(stuMap.get("direct").toString().equals("1")){
	 			 					 img.setImageResource(R.drawable.btn_com_left_f1);	
	 			 					holder.layoutLeft.addView(img); 
	 			 						
	 									length_left++;
	 			 					 }else{
	 			 						img.setImageResource( R.drawable.btn_com_right_f1);
	 			 						 holder.layoutRight.addView(img);
	 			 								 			 								
	 									length_right++;
	 			 					 }								 			 						    							 			 						
	 			 			}
	 			 		while(itcong.hasNext()){
	 						img=new ImageView(RoadImg.this);	 			 					
	 			 			HashMap<String, Object> stuMap=itcong.next();
	 			 			img.setTag(stuMap.get("id").toString());
	 			 			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30), 1); 
	 			 			lp.setMargins(0, 0, 0, 10);    			
		 			 			img.setLayoutParams(lp);
		 			 				 
	 									img.setOnClickListener(new OnClickListener(){  
	 								    	public void onClick(View arg0){ 
	 				
	 								    			// Congestion uses type 4: do_post sends no key, and
	 								    			// dataIni passes the reply straight to showPopWindo.
	 								    			Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTA_GS", 4,arg0.getTag().toString()));
	 								    	    	accessWebServiceThread.start();

	 								    	}});
	 																						
	 			 					 if(stuMap.get("direct").toString().equals("1")){
	 			 					 img.setImageResource(R.drawable.slow_left);	
	 			 					holder.layoutLeft.addView(img); 
	 			 						
	 									length_left++;
	 			 					 }else{
	 			 						img.setImageResource( R.drawable.slow_right);
	 			 						 holder.layoutRight.addView(img);
	 			 								 			 								
	 									length_right++;
	 			 					 }								 			 						    							 			 						
	 			 			}			
	 			 		while(itFac.hasNext()){
	 						 HashMap<String, Object> stuMap=itFac.next();
	 						 img=new ImageView(RoadImg.this);
	 			 			img.setTag(stuMap.get("id").toString());
	 			 			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30), 1); 
	 			 			lp.setMargins(0, 0, 0, 10);    			
		 			 			img.setLayoutParams(lp);
		 			 				 
	 									img.setOnClickListener(new OnClickListener(){  
	 								    	public void onClick(View arg0){
	 								    		// Accident taps use type 0 and open the accident
	 								    		// popup with start and end times.
	 								    		Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTrafficAccident", 0,arg0.getTag().toString()));
	 								    	    accessWebServiceThread.start();

	 								    	}});
	 																						
	 			 					 if(stuMap.get("direct").toString().equals("1")){
	 			 					 img.setImageResource(R.drawable.btn_event_left_f1);	
	 			 					holder.layoutLeft.addView(img); 
	 			 						
	 									length_left++;
	 			 					 }else{
	 			 						img.setImageResource( R.drawable.btn_event_right_f1);
	 			 						 holder.layoutRight.addView(img);
	 			 								 			 								
	 									length_right++;
	 			 					 }								 			 						    							 			 						
	 			 			}
	 		 			
	 			 			// 路段连线高度随左右两侧图标数量中较多的一侧增长
	 			 			int length_t;
	 			 			if(length_right>length_left){
	 			 				length_t=length_right;
	 			 			}else{
	 			 				length_t=length_left;
	 			 			}
	 			 			if(length_t>0){
	 			 			 
	 							// The height in pixels is 25 dp per icon plus 100 raw pixels. At
	 							// density 2.0 with three icons on the busier side, this gives 50 ×
	 							// 3 + 100 = 250.
	 							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( dp2dip(45),dp2dip(25)*length_t+100);
					 			lp.setMargins(0, 0, dp2dip(40), 0);
					 			// Both connectors sit below the facility image; img2 is placed to
					 			// the left of img1, and img1 aligns with the image's right edge.
					 			lp.addRule(RelativeLayout.BELOW, R.id.img); 
					 			lp.addRule(RelativeLayout.LEFT_OF, R.id.img1);
					 				holder.img2.setLayoutParams(lp);
					 				
					 		    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams( dp2dip(45),dp2dip(25)*length_t+100);
					 			lp1.setMargins(0, 0, dp2dip(40), 0);
					 			lp1.addRule(RelativeLayout.BELOW, R.id.img); 
					 			lp1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img);
					 				holder.img1.setLayoutParams(lp1);
	 			 			}else{
	 			 				// With no counted icons, the connectors keep a fixed height of 100
	 			 				// pixels.
	 			 				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( dp2dip(45),100);
					 			lp.setMargins(0, 0, dp2dip(40), 0);
					 			lp.addRule(RelativeLayout.BELOW, R.id.img); 
					 			lp.addRule(RelativeLayout.LEFT_OF, R.id.img1);
					 				holder.img2.setLayoutParams(lp);
					 				
					 		    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams( dp2dip(45),100);
					 			lp1.setMargins(0, 0, dp2dip(40), 0);
					 			lp1.addRule(RelativeLayout.BELOW, R.id.img); 
					 			lp1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img);
					 				holder.img1.setLayoutParams(lp1);
	 			 			}
	 			 			// An empty roadname marks a row that is not the first of its son road,
	 			 			// so the title is hidden.
	 			 			if(mData.get(position).get("roadname").toString().equals("")){
	 			 				  holder.title.setVisibility(View.GONE);
				 			}else{
				 				 holder.title.setText((String) mData.get(position).get("roadname"));
				 				holder.title.setVisibility(View.VISIBLE);
				 			}
	 			 			
	 			 			// The side marker image and its text are shown or hidden together,
	 			 			// following whether lefttext is empty.
	 			 			if(mData.get(position).get("lefttext").toString().equals("")){
			 			 		  holder.left_img.setVisibility(View.GONE);
			 			 		 
			 			 		holder.left_text.setVisibility(View.GONE);
			 			 	}else{
			 			 		holder.left_img.setVisibility(View.VISIBLE);
			 			 		holder.left_text.setVisibility(View.VISIBLE);
			 			 		holder.left_text.setText(mData.get(position).get("lefttext").toString());
			 			 	}
	 			 			
	 			 			if(mData.get(position).get("righttext").toString().equals("")){
			 			 		  holder.right_img.setVisibility(View.GONE);
			 			 		holder.right_text.setVisibility(View.GONE);
			 			 	}else{
			 			 		holder.right_img.setVisibility(View.VISIBLE);
			 			 		holder.right_text.setVisibility(View.VISIBLE);
			 			 		holder.right_text.setText(mData.get(position).get("righttext").toString());
			 			 	}
										holder.img.setBackgroundResource((Integer) mData.get(position).get("img"));
										// The facility type and name are stored on the image as
										// keyed tags, so the shared click listener reads them from
										// the clicked view rather than from a row position.
										holder.img.setTag(R.id.gskl_type, mData.get(position).get("m_iFacilitiesType"));
										
										holder.img.setTag(R.id.gskl_id, mData.get(position).get("title"));
									holder.name.setText((String) mData.get(position).get("title"));
									holder.img.setOnClickListener(new OnClickListener(){  
								    	public void onClick(View arg0){
								    		// Type "0" looks up toll stations and type "1" looks
								    		// up service zones, both matched by facility name.
								    		// Other facility types do nothing on tap.
								    		if(arg0.getTag(R.id.gskl_type).toString().equals("0")){												
								    			Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTollStation", 2,arg0.getTag(R.id.gskl_id).toString()));
								    	    	accessWebServiceThread.start();
											}else if(arg0.getTag(R.id.gskl_type).toString().equals("1")){
								    			Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllServiceZone", 3,arg0.getTag(R.id.gskl_id).toString()));
								    	    	accessWebServiceThread.start();
											}

								    	}});
				
		 		 	return convertView;  
		 	}  
		 		  
		 	 
	}

	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread. It is
	 * therefore bound to the main looper and exists before onCreate starts the first worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){		
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) { 
		// The result may be the empty string from a failed request. That string fails JSON
		// parsing, and the catch below ends the handling silently.
		String sShow = (String) msg.getData().get("result");
		int type =(Integer)msg.getData().get("type");
		
		 try{		
				// Type 10 draws the segment. Every other type shows a popup for the id carried in
				// the message.
				if(type==10){
					drawRoadImg(sShow);
				}else{
					dataIni(sShow,type,msg.getData().get("id").toString());  
				}
		     }catch(JSONException e){
		     }
		    }    
	};  
	

}
