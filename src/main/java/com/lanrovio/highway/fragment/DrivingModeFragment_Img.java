/*
 * Shows the current highway segment as a vertical list of facilities, such as toll stations and
 * service areas, with accident, congestion and roadwork markers on the left or right carriageway,
 * and opens a detail popup when a facility or marker is tapped. test_img and the tap listeners
 * each start a WebServiceHandler thread that calls do_post over SOAP and posts the reply string to
 * handler. handler sends type 10 replies to drawRoadImg, which rebuilds mData and refreshes
 * MyAdapter. Every other type goes to dataIni, which caches each type's key and message list in
 * serviceMsg and serviceData; showPopWindo then picks the matching record and showPopWin builds
 * the popup. onActivityCreated must run before any request, because it seeds the four cache slots
 * and creates the adapter.
 */
package com.lanrovio.highway.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lanrovio.highway.R;
import com.lanrovio.highway.view.TitleView;
import com.lanrovio.highway.wuhe.DrivingMode_Main;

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

/*DrivingMode--img*/
public class DrivingModeFragment_Img extends Fragment
{
    public LocationClient mLocationClient = null;
    private MyAdapter adapter;
    private ListView listView;
    private Intent intent;
    private TitleView titleView;
    private TitleView mTitleView;
    /**
     * Replaced by a new instance on every showPopWin call through iniMapPopupWindow, so this field
     * only refers to the most recently built popup.
     */
    private PopupWindow pwMapPopWindow;
    
    /**
     * Set only by test_img and sent as p_stry and p_strx in type 10 requests; until test_img runs
     * they are null, and string concatenation turns them into the text "null".
     */
    private Double dLat,dLon;
    
    //服务缓存（3服务区，2收费站，1养护施工，0交通事故）
    private ArrayList<String> serviceMsg = new ArrayList<String>();
    /**
     * Indexed by request type 0 to 3, like serviceMsg. A slot holds the msList JSON from the last
     * "Y" reply of that type, and serviceMsg holds that reply's Key, which do_post sends back as
     * _IN_sCode. A later "N" reply makes dataIni show this cached copy again.
     */
    private ArrayList<String> serviceData = new ArrayList<String>();
    
    /**
     * One map per facility row, rebuilt by drawRoadImg and read by MyAdapter. Keys are roadname,
     * lefttext, righttext, m_iPosition, title, img, img1, img2, m_iFacilitiesType, and the three
     * event lists alCongestion, alConstruction and alFacilities.
     */
    private List<Map<String,Object>> mData = new ArrayList<Map<String, Object>>();
    
    /**
     * Street text that do_post sends as p_strAdress with the position request; it starts empty
     * until test_img supplies one.
     */
    private String sStreet="";

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. Worker
     * threads hand their SOAP results here, so parsing and all view updates happen on that thread
     * rather than on the network thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        //填充数据
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            //定义消息列表
            ArrayList<Map<String, Object>> mlist1 = new ArrayList<Map<String, Object>>();
            ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            
            // The bundle keys are the ones WebServiceHandler.run fills. For type 10 the id is an
            // empty string, because the two-argument constructor never sets it.
            String result = (String) msg.getData().get("result");
            // The auto-unboxing cast needs the type entry to be present; run always puts it.
            int type = (Integer) msg.getData().get("type");
            
            JSONObject jsonObject=new JSONObject();
            
            // A JSONException thrown from dataIni is caught and ignored here, so a malformed reply
            // shows no popup and leaves the list unchanged.
            try {
                if(type==10){
                    //绘制交通地图
                    drawRoadImg(result);
                }
                else
                {
                    //截取数据
                    dataIni(result,type,msg.getData().get("id").toString()); 
                }
            } catch (JSONException e) {
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.roadimg, container, false);
    }
    
    /**
     * The fragment's view exists by now, so the findViewById lookups below succeed. The launch
     * intent is read here because initTitleView takes its title from it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		titleView=(TitleView)getView().findViewById(R.id.RoadImgTitleView);
		
		intent = getActivity().getIntent();
		
        //初始化变量
        serviceMsg.add(0, "");
        serviceMsg.add(1, "");
        serviceMsg.add(2, "");
        serviceMsg.add(3, "");

        // Both lists are seeded with four empty slots, one for each of types 0 to 3. Without them,
        // serviceMsg.get in do_post and ArrayList.set in dataIni would throw
        // IndexOutOfBoundsException on the first request.
        serviceData.add(0, "");
        serviceData.add(1, "");
        serviceData.add(2, "");
        serviceData.add(3, "");
                
        // Must follow the intent assignment above; the title comes from the intent's "name" extra.
        initTitleView();
        initListView();
    }

	/**
	 * Finds the same title view as titleView does. The left button finishes the host activity, and
	 * the title is set from the launch intent's "name" extra, so that intent must carry extras.
	 */
	private void initTitleView()
	{
		mTitleView = (TitleView) getView().findViewById(R.id.RoadImgTitleView);
		mTitleView.setLeftButton(null, new TitleView.OnLeftButtonClickListener() {
			public void onClick(View button) {
				getActivity().finish();
			}
		});
		mTitleView.setTitle(intent.getExtras().getString("name"));
	}
    
    /**
     * The adapter reads mData directly, so the list stays empty until a type 10 reply has been
     * drawn.
     */
    private void initListView()
    {
        this.listView = (ListView)getView().findViewById(R.id.listViewRoadImg);
        this.adapter=new MyAdapter(getActivity());
        this.listView.setAdapter(adapter);
    }

    /**
     * Converts dp to pixels, rounding to nearest with +0.5 before truncating. For example, at
     * density 1.5, 45 dp gives 45*1.5+0.5 = 68.0, so 68 px.
     */
    private int dp2dip(int imgSize){
        float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (imgSize * scale + 0.5f);
    }
    
    //调用webservice，选择不同的线路信息，根据服务类型，生成url，并post，取结果
    private String do_post(String methodName,int _type)
    {
        // Builds a SOAP 1.0 request whose endpoint and parameters depend on the type and sends it
        // synchronously on the calling thread. It returns the primitive reply as a string, or an
        // empty string when there is no reply or any step throws. Callers run it only from
        // WebServiceHandler threads.
        SoapObject request;
        String URL;
        //SOAP 1.0
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        
        // Type 10 is the current-position request. It uses a non-.NET envelope and sends the
        // street, the longitude as x and the latitude as y.
        if(_type==10)
        {
            URL="http://203.0.113.10:8001/gsapp/services/RoadServices?wsdl";
            request = new SoapObject("http://comm.app.vendor.example",methodName);
            
            request.addProperty("p_strAdress",sStreet);
            request.addProperty("p_strx", dLon+"");
            request.addProperty("p_stry", dLat+"");
        }
        else if(_type==4)
        {
        	// Type 4 (congestion) uses the .NET endpoint with no parameters, so it always returns
        	// the full list and never uses the serviceMsg cache.
        	URL="http://www.traffic-service.example/webservice/GISWebService.asmx?wsdl";
            request = new SoapObject("http://www.traffic-service.example/",methodName);
            envelope.dotNet=true;
        }
        else
        {
            // Types 0 to 3 send back the Key cached from the last "Y" reply of the same type. On
            // the first call this is the empty slot seeded in onActivityCreated. A type outside 0
            // to 3 would make serviceMsg.get throw here.
            URL="http://www.traffic-service.example/webservice/GISWebService.asmx?wsdl";
            request = new SoapObject("http://www.traffic-service.example/",methodName);
            
            //参数1
            request.addProperty("_IN_sCode", serviceMsg.get(_type));
            //.net服务
            envelope.dotNet=true;
        }
        
        envelope.setOutputSoapObject(request);
        
        HttpTransportSE ht = new HttpTransportSE(URL);
        String send="";
    
        try
        {
            ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
            // Each call asks the server to close the connection after the reply, so no connection
            // is reused between worker threads.
            headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
            
            // Passing null sends no SOAPAction; the method is named only by the request object
            // built above.
            ht.call(null, envelope,headerPropertyArrayList);
  
            if (envelope.getResponse() != null)
            {
                // Only a primitive reply is accepted. Any other response type throws
                // ClassCastException, which the catch below absorbs, and the method then returns
                // the empty default.
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                send=result.toString();
            }
            else
            {
                send="";
            }
        }
        catch (Exception e)
        {
        }
        
        // An empty result later fails JSON parsing in drawRoadImg or dataIni, and that error is
        // swallowed there, so a failed call shows nothing to the user.
        return send;
    } 

    /*************************************************输出方法***************/    
	private void drawRoadImg(String result) throws JSONException{
        // Turns the position reply into list rows. The reply holds a segment name and
        // m_arrSonRoads; each sub-road has m_arrFacilities, and each facility may carry accident,
        // congestion and construction arrays. Any exception, including a missing key or the host
        // not being DrivingMode_Main, is caught at the end, so mData and the list keep their
        // previous contents.
        try {
            //初始化数据列表
            ArrayList<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
            
            // The cast requires the host activity to be DrivingMode_Main; any other host throws
            // ClassCastException, which the outer catch absorbs.
            DrivingMode_Main parentActivity = (DrivingMode_Main)getActivity();

            // The server returns this fixed Chinese message instead of JSON when no highway
            // position is available. Any other text is parsed as a JSON object.
            if(!result.equals("您当前未在高速上行驶或数据繁忙，请稍后查看！"))
	        {
                //切换到实时路况图界面
                parentActivity.setFragmentIndex(1);
                
	            JSONObject jsonObject=new JSONObject();
	            jsonObject=new JSONObject(result);
	            
	            // titleView is the same view as mTitleView, so this replaces the title that came
	            // from the launch intent.
	            titleView.setTitle(jsonObject.get("m_strRoadSegmentName").toString());
	            
	            //得到线路列表
	            JSONArray jsonObjectlist=new JSONArray();
	            // Sub-roads are flattened in order: every facility of every sub-road becomes one
	            // row of mlist. A sub-road with no facilities adds no row, so its name and side
	            // texts never appear.
	            jsonObjectlist=new JSONArray(jsonObject.get("m_arrSonRoads").toString());
	            
	            JSONObject oj = new JSONObject();
	            
	            Map<String, Object> map ;
	            map=null;
	            
	            // These three initial lists are replaced for each facility below; they are
	            // declared here only so they exist outside the inner loop.
	            List<HashMap<String, Object>> dataFacilities = new ArrayList<HashMap<String,Object>>(); //交通事故列表
	            List<HashMap<String, Object>> dataConstruction = new ArrayList<HashMap<String,Object>>(); //道路养护或施工列表
	            List<HashMap<String, Object>> dataCongestion = new ArrayList<HashMap<String,Object>>();//交通拥堵列表
	            
	            for(int i=0;i<jsonObjectlist.length();i++)
	            {
	                //取路段列表，有名称、交通设备
	                oj=jsonObjectlist.getJSONObject(i);
	                JSONArray facilitiesList=new JSONArray(oj.get("m_arrFacilities").toString());
	                
	                for(int i2=0;i2<facilitiesList.length();i2++)
	                {
	                    //取路段下的设备信息
	                    String roadname="";
	                    String left_text="";
	                    String right_text="";
	                            
	                    // Fresh lists for each facility keep rows from sharing event lists.
	                    // Otherwise, adding an event to one row would also show it on another.
	                    dataFacilities = new ArrayList<HashMap<String,Object>>();
	                    dataConstruction = new ArrayList<HashMap<String,Object>>();
	                    dataCongestion = new ArrayList<HashMap<String,Object>>();
	                    
	                    map = new HashMap<String, Object>();
	                    
	                    // Only the first facility of a sub-road carries the sub-road name and the
	                    // left and right texts. The others get empty strings, which getView treats
	                    // as "hide the title and side labels".
	                    if(i2==0){
	                    	roadname=oj.get("m_strSonRoadName").toString();
	                    	left_text=oj.get("m_strLeft").toString();
	                    	right_text=oj.get("m_strRight").toString();
	                    }
	                    
	                    JSONObject facility=facilitiesList.getJSONObject(i2);
	                    
	                    map.put("roadname", roadname);
	                    map.put("lefttext", left_text);
	                    map.put("righttext", right_text);
	                    
	                    // getView hides the pos image when this is "1" and shows it for any other
	                    // value.
	                    map.put("m_iPosition", facility.get("m_iPosition").toString());
	                    map.put("title", facility.get("m_strFacilitiesName").toString());
	                    
	                    //绘制图例
	                    if(facility.get("m_iState").toString().equals("0")){
	                    	// State "0" selects the first background; any other state string
	                    	// selects the alternative one.
	                    	map.put("img", R.drawable.bg_roadstationtitle);
	                    }else{
	                    	map.put("img", R.drawable.bg_roadstationtitle1);
	                    }
	                    
	                    // Read back in the tap handler: "0" opens a toll-station request, "1"
	                    // opens a service-area request, and other values do nothing.
	                    map.put("m_iFacilitiesType", facility.get("m_iFacilitiesType").toString());
	                    
	                    //结构线
	                    if(i2==facilitiesList.length()-1){
	                    	// The last facility of each sub-road gets no connector images, so
	                    	// getView hides both lines and the strip breaks between sub-roads.
	                    	map.put("img1", null);
	                    	map.put("img2", null);
	                    }else{
	                    	map.put("img1", R.drawable.bg_road_3);
	                    	map.put("img2", R.drawable.bg_road_3);
	                    }
	                    	
	                    HashMap<String, Object> hm;
	                    
	                    //交通事故
	                    if(!facility.get("m_arrAccidents").toString().equals("null"))
	                    {
	                        // A JSON null reads back as the text "null", so an absent event list
	                        // is skipped. A key missing altogether makes get throw, and that
	                        // aborts the whole draw through the outer catch.
	                        JSONArray facilitiesArr=new JSONArray(facility.get("m_arrAccidents").toString());
	                                
	                        for(int k=0;k<facilitiesArr.length();k++){
	                        	JSONObject __oj = facilitiesArr.getJSONObject(k);
	                            
	                            hm = new HashMap<String, Object>();
	                            hm.put("id", __oj.get("m_strID").toString());
	                            hm.put("direct", __oj.get("m_iDirect").toString());
	                            
	                            //结构线，最后一个设备的事件归入上一项
	    	                    if(i2==facilitiesList.length()-1 && !mlist.isEmpty()){
	    	                    	// Events on the last facility of a sub-road go into the
	    	                    	// previous row's list instead, so they are drawn on the
	    	                    	// connector above it. For a sub-road with facilities A and B,
	    	                    	// B's accidents land in A's alFacilities. For a one-facility
	    	                    	// sub-road, the previous row belongs to the prior sub-road. If
	    	                    	// mlist is still empty, the events stay on this row.
	    	                    	map.put("img1", null);
	    	                    	map.put("img2", null);
	    	                		((List<HashMap<String, Object>>) mlist.get(mlist.size()-1).get("alFacilities")).add(hm);
	    	                    }else{
		                            dataFacilities.add(hm);
	    	                    }
	                        }
	                    }
	                    
	                    //交通拥堵
	                    if(!facility.get("m_arrCongestion").toString().equals("null"))
	                    {
	                    	// Congestion follows the same "null" check and the same rule for the
	                    	// last facility as accidents, but it feeds alCongestion.
	                    	JSONArray facilitiesArr=new JSONArray(facility.get("m_arrCongestion").toString());
	                                
	                        for(int k=0;k<facilitiesArr.length();k++){
	                        	JSONObject __oj = facilitiesArr.getJSONObject(k);
	                            
	                            hm = new HashMap<String, Object>();
	                            hm.put("id", __oj.get("m_strID").toString());
	                            hm.put("direct", __oj.get("m_iDirect").toString());
	                            
	                            //结构线
	    	                    if(i2==facilitiesList.length()-1 && !mlist.isEmpty()){
	    	                    	map.put("img1", null);
	    	                    	map.put("img2", null);
	    	                		((List<HashMap<String, Object>>) mlist.get(mlist.size()-1).get("alCongestion")).add(hm);
	    	                    }else{
	    	                    	dataCongestion.add(hm);
	    	                    }
	                        }
	                    }
	                    
	                    //养护施工
	                    if(!facility.get("m_arrConstruction").toString().equals("null"))
	                    {
	                    	// Construction follows the same "null" check and the same rule for the
	                    	// last facility, but it feeds alConstruction.
	                    	JSONArray facilitiesArr=new JSONArray(facility.get("m_arrConstruction").toString());
	                               
	                        for(int k=0;k<facilitiesArr.length();k++){
	                        	JSONObject __oj = facilitiesArr.getJSONObject(k);
	                            
	                            hm = new HashMap<String, Object>();
	                            hm.put("id", __oj.get("m_strID").toString());
	                            hm.put("direct", __oj.get("m_iDirect").toString());
	                            
	                            //结构线
	    	                    if(i2==facilitiesList.length()-1 && !mlist.isEmpty()){
	    	                    	map.put("img1", null);
	    	                    	map.put("img2", null);
	    	                		((List<HashMap<String, Object>>) mlist.get(mlist.size()-1).get("alConstruction")).add(hm);
	    	                    }else{
	    	                    	dataConstruction.add(hm);
	    	                    }
	                        }
	                    }
	                    
	                    // For the last facility of a sub-road these lists are normally empty,
	                    // because its events were moved to the previous row above.
	                    map.put("alCongestion", dataCongestion);
	                    map.put("alConstruction", dataConstruction);
	                    map.put("alFacilities", dataFacilities);

	                    // The row is added only after its events are collected, so the rule for
	                    // the last facility sees the previous facility, not this one, as the final
	                    // entry of mlist.
	                    mlist.add(map);
	                }
	            }
	            
	            //切换到实时路况图界面
	            parentActivity.setFragmentShow(1);
                // mData is replaced only after the whole reply has parsed, so a failure part-way
                // through leaves the previous rows on screen.
                mData.clear();
                mData.addAll(mlist);

				//界面显示
				adapter.notifyDataSetChanged();
	        }
            else
            {
                // For the "not on a highway" reply, this path differs from the success path only
                // in the index passed to setFragmentIndex; the list is left untouched.
                parentActivity.setFragmentIndex(2);
                
                //切换到实时路况图界面
                parentActivity.setFragmentShow(1);
            }
        } catch (Exception e) {
        }
    }
	
    private void dataIni(String result,int type,String name) throws JSONException
    {
        // Congestion replies (type 4) are a bare JSON array and skip the envelope check. Every
        // other type is an object with ReturnMSG, Key and msList.
        if(type==4)
        {
        	showPopWindo(result,type,name);
        }
        else
        {
	        JSONObject jsonObject=new JSONObject();
	        jsonObject=new JSONObject(result);
	        
	        // "N" redisplays the list cached from the last "Y" reply of this type. Before any "Y"
	        // reply, the slot still holds its seeded value.
	        if(jsonObject.getString("ReturnMSG").toString().equals("N"))
	        {
	            //调用上一次缓存的数据
	            showPopWindo(serviceData.get(type),type,name);
	        }
	        else 
	        {        
	            JSONArray msgList=new JSONArray(); 
	            
	            //遍历消息，存记录
	            if(jsonObject.getString("ReturnMSG").toString().equals("Y"))
	            {
	                //将Code缓存下来
	                serviceMsg.set(type, jsonObject.getString("Key").toString());
	                
	                //将服务返回的消息列表缓存下来
	                serviceData.set(type, jsonObject.getString("msList").toString());
	                
	                //显示
	                showPopWindo(serviceData.get(type),type,name);
	            }
	        }
        }
    }
    
    /**
     * Looks up the record for one tapped item in the JSON list s and passes its fields to
     * showPopWin. The match rule depends on the type: a substring of SERVICEZONENAME for 3, an
     * exact TOLLNAME for 2, and an exact DETAIL_ID for 0, 1 and 4. Every matching record opens its
     * own popup.
     */
    private void showPopWindo(String s,int type,String name) throws JSONException
    {
        //验证返回的名字是否对应
        if(s.contains(name))
        {
            // The raw-text contains check is only a cheap pre-filter. A hit still needs a real
            // field match below, and a miss goes to the fixed defaults for types 3 and 2 and shows
            // nothing for the other types.
            JSONArray msgList=new JSONArray();
            msgList=new JSONArray(s);
            
            if(type==3){
            	for(int i=0;i<msgList.length();i++){
                    JSONObject oj=new JSONObject();
                    oj=msgList.getJSONObject(i);
                    // Substring matching means one tapped name can match several service areas.
                    // Each match builds a new popup, and only the last one stays referenced in
                    // pwMapPopWindow.
                    if(oj.getString("SERVICEZONENAME").toString().contains(name)){
                        Bundle bundle=new Bundle();
                        bundle.putString("SERVERID", oj.getString("SERVERID").toString());
                        bundle.putString("SERVICEZONENAME", oj.getString("SERVICEZONENAME").toString());
                        
                        bundle.putString("CURRNET_STATE", oj.getString("CURRNET_STATE").toString());
                        bundle.putString("DEC_STUB", oj.getString("DEC_STUB").toString());
                        bundle.putString("ROADSEGMENTNAME", oj.getString("ROADSEGMENTNAME").toString());
                        bundle.putString("DININGROOM_STATE", oj.getString("DININGROOM_STATE").toString());
                        bundle.putString("GUESTROOM_STATE", oj.getString("GUESTROOM_STATE").toString());
                        bundle.putString("REPAIRFACTORY_STATE", oj.getString("REPAIRFACTORY_STATE").toString());
                        bundle.putString("GASSTATION_STATE", oj.getString("GASSTATION_STATE").toString());
                        
                        showPopWin(type,bundle);
                    }
                }
            }
            else if(type==2)
            {
                for(int i=0;i<msgList.length();i++)
                {
                    JSONObject oj=new JSONObject();
                    oj=msgList.getJSONObject(i);
                    // name here is the facility title from the tapped row, so it must equal
                    // TOLLNAME exactly.
                    if(oj.getString("TOLLNAME").toString().equals(name))
                    {
                        Bundle bundle=new Bundle();
                        
                        bundle.putString("DETAIL_ID", oj.getString("DETAIL_ID").toString());
                        bundle.putString("name", oj.getString("TOLLNAME").toString());
                        bundle.putString("state", oj.getString("DIRECTION").toString());
                        bundle.putString("km", oj.getString("DEC_STUB").toString());
                        bundle.putString("des", oj.getString("ACCIDENT_DEC").toString());
                        
                        showPopWin(type,bundle);
                    }
                }
            }
            else if(type==1)
            {
                for(int i=0;i<msgList.length();i++)
                {
                    JSONObject oj=new JSONObject();
                    oj=msgList.getJSONObject(i);
                    // For event types, name is the m_strID tag of the tapped marker, compared
                    // exactly with DETAIL_ID.
                    if(oj.getString("DETAIL_ID").toString().equals(name))
                    {
                        Bundle bundle=new Bundle();
                        
                        bundle.putString("DEC_STUB", oj.getString("DEC_STUB").toString());
                        bundle.putString("START_TIME", oj.getString("START_TIME").toString());
                        bundle.putString("ACCIDENT_DEC", oj.getString("ACCIDENT_DEC").toString());
                        
                        showPopWin(type,bundle);
                    }
                }
            }
            else if(type==0){
            	for(int i=0;i<msgList.length();i++){
                    JSONObject oj=new JSONObject();
                    oj=msgList.getJSONObject(i);
                    if(oj.getString("DETAIL_ID").toString().equals(name)){
                        Bundle bundle=new Bundle();
                        
                        bundle.putString("DEC_STUB", oj.getString("DEC_STUB").toString());
                        // The keys are renamed to ACCIDENT_time1, ACCIDENT_time2 and ACCIDENT_DES,
                        // which are the names showPopWin reads for types 0 and 4.
                        bundle.putString("ACCIDENT_time1", oj.getString("START_TIME").toString());
                        bundle.putString("ACCIDENT_time2", oj.getString("END_TIME").toString());
                        bundle.putString("ACCIDENT_DES", oj.getString("ACCIDENT_DEC").toString());
                        
                        showPopWin(type,bundle);
                    }
                }
            }
            else if(type==4)
            {
            	// Congestion records use the same fields and keys as accidents, so showPopWin can
            	// reuse the accident layout.
            	for(int i=0;i<msgList.length();i++){
                    JSONObject oj=new JSONObject();
                    oj=msgList.getJSONObject(i);
                    if(oj.getString("DETAIL_ID").toString().equals(name)){
                        Bundle bundle=new Bundle();
                        
                        bundle.putString("DEC_STUB", oj.getString("DEC_STUB").toString());
                        bundle.putString("ACCIDENT_time1", oj.getString("START_TIME").toString());
                        bundle.putString("ACCIDENT_time2", oj.getString("END_TIME").toString());
                        bundle.putString("ACCIDENT_DES", oj.getString("ACCIDENT_DEC").toString());
                        
                        showPopWin(type,bundle);
                    }
                }
            }
        }
        else
        {
            // When the reply does not mention the tapped name, a service area still gets a popup
            // with fixed status texts and the tapped name.
            if(type==3)//服务区
            {
                Bundle bundle=new Bundle();
                
                bundle.putString("SERVICEZONENAME", name);
                bundle.putString("CURRNET_STATE", "开启");
                bundle.putString("ROADSEGMENTNAME", "正常");
                bundle.putString("DININGROOM_STATE", "正常");
                bundle.putString("GUESTROOM_STATE", "正常");
                bundle.putString("REPAIRFACTORY_STATE", "正常");
                bundle.putString("GASSTATION_STATE", "正常");
                
                showPopWin(type,bundle);
            }
            else if(type==2)//收费站
            {
                // Toll stations get the same kind of fallback; the km and DETAIL_ID keys are
                // absent, and showPopWin does not read them.
                Bundle bundle=new Bundle();
                
                bundle.putString("name", name);
                bundle.putString("state", "正常");
                bundle.putString("des", "收费站一切正常");
                
                showPopWin(type,bundle);
            }
        }
    }
    
    /**
     * Creates a fresh popup, fills a separately inflated copy of the type's layout with labelled
     * bundle values, sizes it in dp and centres it. The window's first content view is replaced by
     * the filled copy. Sizes are dp converted like dp2dip; for example, 220 dp at density 2 is 440
     * px.
     */
    private void showPopWin(int type,Bundle bd)
    {
        if(type==0){//事故情况  
            iniMapPopupWindow(R.layout.jtsjimg_popupwindow);
            
            // The inflater comes from the application context, so the popup views are inflated
            // without the activity theme.
            LayoutInflater m = LayoutInflater.from(getActivity().getApplicationContext());
            View layout = m.inflate(R.layout.jtsjimg_popupwindow, null);
            
            TextView tv_time1=(TextView)layout.findViewById(R.id.ACCIDENT_time1);
            TextView tv_time2=(TextView)layout.findViewById(R.id.ACCIDENT_time2);
            TextView tv_accidentdec=(TextView)layout.findViewById(R.id.ACCIDENT_DES);
            
            tv_time1.setText("事故发生时间:"+bd.getString("ACCIDENT_time1"));
            tv_time2.setText("预计处理时间:"+bd.getString("ACCIDENT_time2"));
            tv_accidentdec.setText("事故描述:"+bd.getString("ACCIDENT_DES"));
            
            pwMapPopWindow.setContentView(layout);

            float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
            // Accident popups are square: 220 dp is used for both width and height.
            int width  = (int) (220 * scale + 0.5f);
            
            pwMapPopWindow.setWidth(width);
            pwMapPopWindow.setHeight(width);
            
            pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
        else if(type==1){//养护施工
            iniMapPopupWindow(R.layout.yhsgimg_popupwindow);
            
            LayoutInflater m = LayoutInflater.from(getActivity().getApplicationContext());
            View layout = m.inflate(R.layout.yhsgimg_popupwindow, null);
            
            TextView tv_starttime=(TextView)layout.findViewById(R.id.START_TIME);
            TextView tv_accidentdec=(TextView)layout.findViewById(R.id.ACCIDENT_DEC);

            tv_starttime.setText("开始时间:"+bd.getString("START_TIME"));
            tv_accidentdec.setText("施工详情:"+bd.getString("ACCIDENT_DEC"));
                       
            float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
            // Construction popups are 220 dp wide and 200 dp high.
            int width  = (int) (220 * scale + 0.5f);
            int height  = (int) (200 * scale + 0.5f);
            
            pwMapPopWindow.setWidth(width);
            pwMapPopWindow.setHeight(height);
            pwMapPopWindow.setContentView(layout);
            
            pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
        else if(type==2){//收费站
            iniMapPopupWindow(R.layout.sfzimg_popupwindow);
            
            LayoutInflater m = LayoutInflater.from(getActivity().getApplicationContext());
            View layout = m.inflate(R.layout.sfzimg_popupwindow, null);
            
            TextView tv_name=(TextView)layout.findViewById(R.id.name);
            TextView tv_state=(TextView)layout.findViewById(R.id.state);
            TextView tv_des=(TextView)layout.findViewById(R.id.des);

            tv_name.setText("名称:"+bd.getString("name"));
            tv_name.setTextColor(Color.BLACK);
            tv_state.setText("状态:"+bd.getString("state"));
            tv_des.setText("描述:"+bd.getString("des"));
            
            float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
            // Toll-station popups are 220 by 220 dp.
            int width  = (int) (220 * scale + 0.5f);
            int height  = (int) (220 * scale + 0.5f);
            
            pwMapPopWindow.setWidth(width);
            pwMapPopWindow.setHeight(height);
            pwMapPopWindow.setContentView(layout);
            
            pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
        else if(type==3){//服务区
            iniMapPopupWindow(R.layout.fwqimg_popupwindow);
            
            LayoutInflater m = LayoutInflater.from(getActivity().getApplicationContext());
            View layout = m.inflate(R.layout.fwqimg_popupwindow, null);
            
            TextView tv_servicezonename=(TextView)layout.findViewById(R.id.SERVICEZONENAME);
            TextView tv_currnetstate=(TextView)layout.findViewById(R.id.CURRNET_STATE);
            TextView tv_roadsegmentname=(TextView)layout.findViewById(R.id.ROADSEGMENTNAME);
            TextView tv_diningroomstate=(TextView)layout.findViewById(R.id.DININGROOM_STATE);
            TextView tv_guestroomstate=(TextView)layout.findViewById(R.id.GUESTROOM_STATE);
            TextView tv_repairfactorystate=(TextView)layout.findViewById(R.id.REPAIRFACTORY_STATE);
            TextView tv_gasstationstate=(TextView)layout.findViewById(R.id.GASSTATION_STATE);

            tv_servicezonename.setText("名称:"+bd.getString("SERVICEZONENAME"));
            tv_currnetstate.setText("服务区状态:"+bd.getString("CURRNET_STATE"));
            tv_roadsegmentname.setText("所属线路:"+bd.getString("ROADSEGMENTNAME"));
            tv_diningroomstate.setText("餐厅状态:"+bd.getString("DININGROOM_STATE"));
            tv_guestroomstate.setText("住宿状态:"+bd.getString("GUESTROOM_STATE"));
            tv_repairfactorystate.setText("修理厂状态:"+bd.getString("REPAIRFACTORY_STATE"));
            tv_gasstationstate.setText("加油站状态:"+bd.getString("GASSTATION_STATE"));
            
            float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
            // Service-area popups are taller, 220 by 250 dp, to fit seven lines.
            int width  = (int) (220 * scale + 0.5f);
            int height  = (int) (250 * scale + 0.5f);
            
            pwMapPopWindow.setWidth(width);
            pwMapPopWindow.setHeight(height);
            pwMapPopWindow.setContentView(layout);
            
            pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
        else if(type==4){
            // Congestion reuses the accident layout and size; only the first label text differs.
            iniMapPopupWindow(R.layout.jtsjimg_popupwindow);
            
            LayoutInflater m = LayoutInflater.from(getActivity().getApplicationContext());
            View layout = m.inflate(R.layout.jtsjimg_popupwindow, null);
            
            TextView tv_time1=(TextView)layout.findViewById(R.id.ACCIDENT_time1);
            TextView tv_time2=(TextView)layout.findViewById(R.id.ACCIDENT_time2);
            TextView tv_accidentdec=(TextView)layout.findViewById(R.id.ACCIDENT_DES);
            
            tv_time1.setText("发生时间:"+bd.getString("ACCIDENT_time1"));
            tv_time2.setText("预计处理时间:"+bd.getString("ACCIDENT_time2"));
            tv_accidentdec.setText("事故描述:"+bd.getString("ACCIDENT_DES"));
            
            pwMapPopWindow.setContentView(layout);

            float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
            int width  = (int) (220 * scale + 0.5f);
            
            pwMapPopWindow.setWidth(width);
            pwMapPopWindow.setHeight(width);
            
            pwMapPopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    }
    
    /**
     * Always builds a new PopupWindow around the given layout. It does not take focus, taps
     * outside it are delivered to the window, and it gets a slide animation style and a background
     * drawable. showPopWin then replaces the content.
     */
    private void iniMapPopupWindow(int resoutce)
    {
        View layout = getActivity().getLayoutInflater().inflate(resoutce, null);
        pwMapPopWindow = new PopupWindow(layout);
        pwMapPopWindow.setFocusable(false);
        pwMapPopWindow.setAnimationStyle(R.style.AnimationPreview);
        pwMapPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit));
        pwMapPopWindow.setOutsideTouchable(true);
    }
    
    /**
     * Stores the position and street for do_post, then starts a worker thread for the type 10
     * request; the reply arrives later through handler into drawRoadImg.
     */
    public void test_img(Double _dLat,Double _dLon,String _street)
    {
        dLat=_dLat;
        dLon=_dLon;
        sStreet=_street;
        
        Thread accessWebServiceThread = new Thread(new WebServiceHandler("GetCurrentPosition",10));//文档方法名称、服务类型、(ID)
        accessWebServiceThread.start();     
    }
    
    public void startRefresh()
    {
    }
    
    private int i=0;
    
    /**
     * One background request: the SOAP method name, the request type that do_post and handler
     * branch on, and the tapped item's id, which comes back in the message so showPopWindo can
     * match it.
     */
    class WebServiceHandler implements Runnable
    {
        private String methodName="";
        private int imgType=0;
        private String id="";
        
        /**
         * Used for the position request; id stays empty because type 10 has no item to match.
         */
        public WebServiceHandler(String _name,int _type)
        {
            methodName=_name;
            imgType=_type;
        }
        
        public WebServiceHandler(String _name,int _type,String _id)
        {
            methodName=_name;
            imgType=_type;
            id=_id;
        }

        public void run() 
        {
            // Gives this worker thread its own looper. Because quit is called before loop at the
            // end, loop returns at once and the thread ends right after sending.
            Looper.prepare();
            
            //将查询到数据放入消息队列里
            String result=do_post(methodName,imgType);

            //辅助线程后,分配空间
            Message msg = new Message();
            // The keys result, type and id are exactly the ones handleMessage reads back.
            Bundle data = new Bundle();
            
            //得到返回值
            data.putString("result", result);
            data.putInt("type", imgType);
            data.putString("id", id);

            msg.what = 1; //设置消息的所有码
            msg.obj = "dev"; //设置消息具体内容
            msg.setData(data);//发布
            // Hands the reply to handler's thread; all parsing and view work happen there, not on
            // this worker thread.
            handler.sendMessage(msg);
            
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
    
    /**
     * Draws one mData row per position. getItem and getItemId return fixed values, because rows
     * are read straight from mData.
     */
    public class MyAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public MyAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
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

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated once and their lookups are cached in the tag; recycled rows reuse the
        // holder, so every field below must be reset on each bind.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.drivingmode_mt, null);
            
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.button_img = (ImageView)convertView.findViewById(R.id.button_img);
            holder.button_text = (TextView)convertView.findViewById(R.id.button_text); 
            holder.img = (ImageView)convertView.findViewById(R.id.img);
            holder.pos = (ImageView)convertView.findViewById(R.id.pos);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.img1 = (ImageView)convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView)convertView.findViewById(R.id.img2);
            
            holder.layoutLeft = (LinearLayout)convertView.findViewById(R.id.left);
            holder.layoutRight = (LinearLayout)convertView.findViewById(R.id.right);
            
            holder.left_img = (ImageView)convertView.findViewById(R.id.left_img);
            holder.left_text = (TextView)convertView.findViewById(R.id.left_img_text);
            holder.right_img = (ImageView)convertView.findViewById(R.id.right_img);
            holder.right_text = (TextView)convertView.findViewById(R.id.right_img_text);
            
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        //是否是首站
        if(mData.get(position).get("m_iPosition").equals("1")){
        	// Position "1" hides the pos marker; any other value shows it again, which a recycled
        	// view needs.
        	holder.pos.setVisibility(View.GONE); 
        }
        else{
        	holder.pos.setVisibility(View.VISIBLE);
        }
        
        //结构线
        if(mData.get(position).get("img1")==null){
        	// A null connector marks the last facility of a sub-road, so both lines are hidden for
        	// it.
        	holder.img1.setVisibility(View.GONE);
        	holder.img2.setVisibility(View.GONE);
        }
        else{
        	holder.img1.setVisibility(View.VISIBLE);
        	holder.img2.setVisibility(View.VISIBLE);
        	
        	// The stored values are drawable ids boxed as Integer when drawRoadImg builds the row.
        	holder.img1.setBackgroundResource((Integer)mData.get(position).get("img1"));
        	holder.img2.setBackgroundResource((Integer)mData.get(position).get("img2"));
        }
        
        // Recycled rows still hold the previous row's markers, so both side columns are cleared
        // before this row's markers are added.
        holder.layoutLeft.removeAllViews();
        holder.layoutRight.removeAllViews();
        List<HashMap<String, Object>> hmCon = (List<HashMap<String, Object>>) mData.get(position).get("alConstruction");//道路施工
        List<HashMap<String, Object>> hmFac = (List<HashMap<String, Object>>) mData.get(position).get("alFacilities");//交通事故
        List<HashMap<String, Object>> hmCong = (List<HashMap<String, Object>>)mData.get(position).get("alCongestion");//交通拥堵
        
        Iterator<HashMap<String, Object>> it = hmCon.iterator();
        Iterator<HashMap<String, Object>> itFac = hmFac.iterator();
        Iterator<HashMap<String, Object>> itcong = hmCong.iterator();
        
        if(!it.hasNext() && !itFac.hasNext())//如果施工和事故列表都为空
        {
        	// The connector height here is a raw 100 px and is not converted from dp.
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp2dip(45), 100);
            lp.setMargins(0,0,dp2dip(40),0);
            lp.addRule(RelativeLayout.BELOW, R.id.img);
        	lp.addRule(RelativeLayout.LEFT_OF, R.id.img1);
        	holder.img2.setLayoutParams(lp);
            
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(dp2dip(45), 100);
            lp1.setMargins(0,0,dp2dip(40),0);
            lp1.addRule(RelativeLayout.BELOW, R.id.img);
            lp1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img);
            holder.img1.setLayoutParams(lp1);
        }
        else
        {
            // The connector grows with the longest of the three event lists. For example, at
            // density 2, with 3 construction, 1 accident and 2 congestion items, length is 3; 25
            // dp is 50 px, so the height is 3*50+100 = 250 px.
            int length = 0;
            
            if(hmCon.size()>hmFac.size())
            {
                length = hmCon.size();
            }
            else
            {
                length = hmFac.size();
            }
            
            if(length<hmCong.size())
            {
        	    length = hmCong.size();
            }
            
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp2dip(45), dp2dip(25) * length + 100);
            lp.setMargins(0,0,dp2dip(40),0);
            lp.addRule(RelativeLayout.BELOW, R.id.img);
        	lp.addRule(RelativeLayout.LEFT_OF, R.id.img1);
            holder.img2.setLayoutParams(lp);
            
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(dp2dip(45), dp2dip(25) * length + 100);
            lp1.setMargins(0,0,dp2dip(40),0);
            lp1.addRule(RelativeLayout.BELOW, R.id.img);
            lp1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img);
            holder.img1.setLayoutParams(lp1);
        }
        
        
        //绘制施工平面图
        while(it.hasNext())
        {
        	// The marker's tag keeps the event id. The tap listener reads it from the clicked view
        	// instead of capturing the map, then requests type 1 details for that id.
        	ImageView img = new ImageView(getActivity());
        	HashMap<String, Object> __stuMap = it.next();
        	img.setTag(__stuMap.get("id").toString());
        	// Each marker is 45 by 30 dp with weight 1 and a 10 px bottom gap inside its side
        	// column.
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30),1.0f);            
            lp.setMargins(0,0,0,10);
        	img.setLayoutParams(lp);
        	
        	img.setOnClickListener(new View.OnClickListener() {
        		
  			  	@Override
  			  	public void onClick(View arg0) {
  				  	//将查询到数据放入消息队列里
			  		Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllRoadMaintance",1,arg0.getTag().toString()));//文档方法名称、服务类型、(ID)
			  		accessWebServiceThread.start();
  			  	}
  		  	});
        	// Direction "1" puts the marker in the left column; any other value puts it in the
        	// right one.
        	if(__stuMap.get("direct").toString().equals("1")){
        		img.setImageResource(R.drawable.btn_com_left_f1);
        		holder.layoutLeft.addView(img);
        	}else{
        		img.setImageResource(R.drawable.btn_com_right_f1);
        		holder.layoutRight.addView(img);
        	}
        }
        
        //绘制拥堵平面图
        while(itcong.hasNext())
        {
        	// Congestion markers request the full congestion list (type 4), which showPopWindo
        	// filters by this tag's id.
        	ImageView img = new ImageView(getActivity());
        	HashMap<String, Object> __stuMap = itcong.next();
        	img.setTag(__stuMap.get("id").toString());
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30),1.0f);            
            lp.setMargins(0,0,0,10);
        	img.setLayoutParams(lp);
        	
        	img.setOnClickListener(new View.OnClickListener() {
        		
  			  	@Override
  			  	public void onClick(View arg0) {
  				  	//将查询到数据放入消息队列里
			  		Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTA_GS",4,arg0.getTag().toString()));
			  		accessWebServiceThread.start();
  			  	}
  		  	});
        	if(__stuMap.get("direct").toString().equals("1"))
        	{
        		img.setImageResource(R.drawable.slow_left);
        		holder.layoutLeft.addView(img);
        	}
        	else
        	{
        		img.setImageResource(R.drawable.slow_right);
        		holder.layoutRight.addView(img);
        	}
        }
        
        //绘制事故平面图
        while(itFac.hasNext())
        {
        	// Accident markers request type 0 details, matched by DETAIL_ID against the tag.
        	HashMap<String, Object> __stuMap = itFac.next();
        	
        	ImageView img = new ImageView(getActivity());
        	img.setTag(__stuMap.get("id").toString());
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2dip(45), dp2dip(30),1.0f);            
            lp.setMargins(0,0,0,10);
        	img.setLayoutParams(lp);
        	
        	img.setOnClickListener(new View.OnClickListener() {
        		
  			  	@Override
  			  	public void onClick(View arg0) {
  				  	//将查询到数据放入消息队列里
			  		Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTrafficAccident",0,arg0.getTag().toString()));//文档方法名称、服务类型、(ID)
			  		accessWebServiceThread.start();
  			  	}
  		  	});
        	if(__stuMap.get("direct").toString().equals("1"))
        	{
        		img.setImageResource(R.drawable.btn_event_left_f1);
        		holder.layoutLeft.addView(img);
        	}
        	else
        	{
        		img.setImageResource(R.drawable.btn_event_right_f1);
        		holder.layoutRight.addView(img);
        	}
        }
        
        // Only the first facility of each sub-road has a road name, so the title shows only at the
        // start of each sub-road.
        if(mData.get(position).get("roadname").toString().equals("")){
        	holder.title.setVisibility(View.GONE);
        }    
        else{
        	holder.title.setText((String)mData.get(position).get("roadname"));
        	holder.title.setVisibility(View.VISIBLE);
        }
        // The left and right side labels follow the same rule: an empty text hides both the icon
        // and the label.
        if(mData.get(position).get("lefttext").toString().equals("")){
        	holder.left_img.setVisibility(View.GONE);
        	holder.left_text.setVisibility(View.GONE);
        }    
        else{
        	holder.left_img.setVisibility(View.VISIBLE);
        	holder.left_text.setVisibility(View.VISIBLE);
        	holder.left_text.setText(mData.get(position).get("lefttext").toString());
        }
        if(mData.get(position).get("righttext").toString().equals("")){
        	holder.right_img.setVisibility(View.GONE);
        	holder.right_text.setVisibility(View.GONE);
        }    
        else{
        	holder.right_img.setVisibility(View.VISIBLE);
        	holder.right_text.setVisibility(View.VISIBLE);
        	holder.right_text.setText(mData.get(position).get("righttext").toString());
        }
        
        //此处按钮图片
        holder.img.setBackgroundResource((Integer)mData.get(position).get("img"));
        
        // Type and title are stored as keyed tags on the view. The listener is set again on every
        // bind, so a recycled view always reports the row it currently shows.
        holder.img.setTag(R.id.gskl_type,mData.get(position).get("m_iFacilitiesType"));
        holder.img.setTag(R.id.gskl_id,mData.get(position).get("title"));
        holder.name.setText((String)mData.get(position).get("title"));
        
        //按钮事件
        holder.img.setOnClickListener(new View.OnClickListener() {
  			  @Override
  			  public void onClick(View arg0) {
  				  // Toll stations (type "0") ask for request type 2 and service areas (type "1")
  				  // for type 3; the facility title is the name that showPopWindo matches. Other
  				  // facility types do nothing on tap.
  				  if(arg0.getTag(R.id.gskl_type).toString().equals("0"))//收费站
  				  {
	  		 		  //将查询到数据放入消息队列里
	  		  		  Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllTollStation",2,arg0.getTag(R.id.gskl_id).toString()));//文档方法名称、服务类型、(ID)
	  		  		  accessWebServiceThread.start();
  				  }
  				  else if(arg0.getTag(R.id.gskl_type).toString().equals("1"))//服务区
  				  {
	  		 		  //将查询到数据放入消息队列里
	  		  		  Thread accessWebServiceThread = new Thread(new WebServiceHandler("JSONGetAllServiceZone",3,arg0.getTag(R.id.gskl_id).toString()));//文档方法名称、服务类型、(ID)
	  		  		  accessWebServiceThread.start();
  				  }
  			  }
  		  });

        return convertView;
    }
    }

    //存放控件
    public final class ViewHolder{
    	/**
    	 * Cached child views of one drivingmode_mt row, stored in the row's tag by getView.
    	 */
    	public TextView title;
    	public ImageView button_img;
    	public TextView button_text;
    	public ImageView img;
    	public ImageView pos;
    	public TextView name;
    	public ImageView img1;
    	public ImageView img2;
    	public ImageView left_img;
    	public TextView left_text;
    	public ImageView right_img;
    	public TextView right_text;
    	
    	private ArrayList<HashMap<String, String>> alFacilities;
        private ArrayList<HashMap<String, String>> alConstruction;
        
        /**
         * Columns for the left and right carriageway markers; getView empties them on every bind.
         */
        private LinearLayout layoutLeft;
        private LinearLayout layoutRight;
    }
}
