/*
 * Performs a blocking HTTP GET and returns the whole response body as one string, logging the
 * request and the result; on a timeout or any other failure it returns whatever text was read so
 * far, often none.
 */
package com.lanrovio.highway.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUtils {
	 private static final String TAG = HttpUtils.class.getName();  
	  
	 /**
	  * Milliseconds, applied to both the connect and the read timeout, so each stage gives up
	  * after 3 seconds.
	  */
	 private static int connTimeout = 3000;  
	  
	  
	/** 
     * 向指定URL发送GET方法的请求 
     *  
     * @param url 
     *            发送请求的URL 
     * @return URL 所代表远程资源的响应结果 
     */ 
    public static String requestGet(String url) {  
        String result = "";  
        Log.e(TAG, "request:" + url); 
        try {  
        	HttpURLConnection urlCon = (HttpURLConnection)(new URL(url).openConnection());  
	        urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");  
	        urlCon.setRequestMethod("GET");  
	        urlCon.setDoInput(true);  
	        urlCon.setConnectTimeout(HttpUtils.connTimeout);  
	        urlCon.setReadTimeout(HttpUtils.connTimeout);  
	          
	        urlCon.connect();  
	  
	        BufferedReader in = new BufferedReader(  
	                new InputStreamReader(urlCon.getInputStream()));  
	        String temp;  
	        // readLine drops line terminators, so the lines are joined with nothing between them:
	        // a body of "a\nb" comes back as "ab".
	        while ((temp = in.readLine()) != null) {  
	            result += temp;  
	        }  
	        in.close();  
        } catch (SocketTimeoutException e) {
        		Log.e("TAG", "requestGet--SocketTimeoutException");
        		return result;
        } catch (Exception e) {  

        }  
        Log.e(TAG, "server ret:" + result); 
        // getBytes uses the platform default charset, so this logs a byte count, which can exceed
        // the character count for non-ASCII text.
        Log.e(TAG, "server ret len=" + result.getBytes().length);
        return result;
    }   
}
