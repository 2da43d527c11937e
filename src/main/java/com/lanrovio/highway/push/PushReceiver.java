/*
 * Turns each push message into a started PushContentActivity: it parses the JSON text, copies
 * three of its fields into extras and launches the screen at once from the receiver's context.
 */
package com.lanrovio.highway.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrovio.highway.activity.PushContentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the messages of the push service (action com.baidu.android.pushservice.action.MESSAGE)
 * and opens the traffic message screen. The message text, in the extra "message_string", is a JSON
 * object: "name" (title), "content" (text) and "road_id" (the road segment whose diagram the
 * details link opens).
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A text that is not a JSON object throws JSONException; it is only logged and no
			// screen opens.
			JSONObject message = new JSONObject(intent.getStringExtra("message_string"));
			Intent content = new Intent(context, PushContentActivity.class);
			// For a missing key optString gives an empty string, never null, so the screen always
			// receives all three extras.
			content.putExtra("name", message.optString("name"));
			content.putExtra("content", message.optString("content"));
			content.putExtra("road_id", message.optString("road_id"));
			// A receiver has no task of its own to start the screen in.
			content.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
