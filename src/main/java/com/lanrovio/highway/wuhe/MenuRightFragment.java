/*
 * Shows the list of road segments returned by a SOAP web service and reports the chosen segment's
 * id to the host activity. Each onCreateView starts a worker thread that calls the service. The
 * JSON text it gets back travels in a Message to a Handler, which builds a SimpleAdapter of name,
 * id and icon rows on the handler's thread. Clicking a row passes that row's id to the
 * LocationClick listener, which onAttach takes from the host activity.
 */
package com.lanrovio.highway.wuhe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanrovio.highway.R;

import java.util.ArrayList;
import java.util.HashMap;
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

public class MenuRightFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    private View mView;
    private ListView mListView4;
    private LocationClick locationClick;

    public void setLocationClick(LocationClick _listener) {
        locationClick = _listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused when onCreateView runs again, but each call still
        // starts a fresh fetch.
        if (mView == null) {
            mView = inflater.inflate(R.layout.right_menu, container, false);
        }

        mListView4 = (ListView) mView.findViewById(R.id.listViewAllHighWay);
        mListView4.setOnItemClickListener(this);

        Thread accessWebServiceThread = new Thread(new WebServiceHandler(
                "GetAllRoadSegments", 2));
        accessWebServiceThread.start();

        return mView;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

            String result;
            Bundle b = msg.getData();
            result = b.getString("result");

            JSONArray jsonArrayObject = new JSONArray();
            try {
                // An empty or non-JSON result, such as the "" from a failed call, throws here and
                // leaves the list with an empty adapter; a bad element midway keeps the rows
                // parsed before it.
                jsonArrayObject = new JSONArray(result);
                for (int i = 0; i < jsonArrayObject.length(); i++) {
                    JSONObject oj = jsonArrayObject.getJSONObject(i);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // For example {"RoadSegmentName":"A","RoadSegmentID":"7"} becomes a row with
                    // name "  A", id "7" and the same icon as every row; id is not displayed but
                    // is read back on click.
                    map.put("name", "  "
                            + oj.getString("RoadSegmentName").toString());
                    map.put("id", oj.getString("RoadSegmentID").toString());
                    map.put("img", R.drawable.base_ic_pager_index_f1);
                    data.add(map);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            SimpleAdapter adapter = new SimpleAdapter(mView.getContext(), data,
                    R.layout.list,
                    new String[]{"name", "img"},
                    new int[]{R.id.name, R.id.img});

            mListView4.setAdapter(adapter);

        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Calls the named SOAP 1.0 operation with an empty timestamp and returns the response as text;
     * any exception or a null response yields "".
     */
    private String do_post(String resultName, int imgType) {
        String NAMESPACE = "http://comm.app.vendor.example";
        String URL = "http://203.0.113.10:8001/gsapp/services/GsServices?wsdl";

        SoapObject request = new SoapObject(NAMESPACE, resultName);
        String timestamp = "";

        request.addProperty("_IN_sTimestamp", timestamp);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);

        String s = "";

        try {
            List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
            // Asks the server to close the connection after this single call.
            headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
            ht.call(null, envelope, headerPropertyArrayList);
            if (envelope.getResponse() != null) {
                // The response must be a single primitive; anything else raises a
                // ClassCastException, which the catch turns into "".
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                s = result.toString();
            } else {
                s = "";
            }

        } catch (Exception e) {
        }
        return s;
    }

    class WebServiceHandler implements Runnable {
        private String methodName = "";
        private int imgType = 0;

        public WebServiceHandler(String _methodName, int _imgType) {
            methodName = _methodName;
            imgType = _imgType;
        }

        @Override
        public void run() {

            // The looper is quit before Looper.loop() below, so this thread ends after posting its result.
            Looper.prepare();
            String s1 = do_post(methodName, imgType);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", s1);
            bundle.putInt("type", imgType);

            message.what = 1;
            message.obj = "zxn";
            message.setData(bundle);
            handler.sendMessage(message);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            locationClick = (LocationClick) activity;
        } catch (ClassCastException e) {
            // A host that doesn't implement LocationClick fails here at attach time.
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    public interface LocationClick {
        public void onclick(final String id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Each row item is a HashMap built by the handler, so "id" is present.
        map = (HashMap<String, Object>) parent.getItemAtPosition(position);
        locationClick.onclick(map.get("id").toString());
    }
}
