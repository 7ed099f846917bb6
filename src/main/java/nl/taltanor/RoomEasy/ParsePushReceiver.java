package nl.taltanor.RoomEasy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import nl.taltanor.RoomEasy.Utils.WriteLog;

/**
 * Receives Parse pushes (com.parse.push.intent.RECEIVE) and hands their payload, the JSON in the
 * extra "com.parse.Data", to RoomieApp.updateMyActivity. Other actions it is registered for are
 * ignored.
 */
public class ParsePushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String KEY_PUSH_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String data = intent.getStringExtra(KEY_PUSH_DATA);
        if (data == null) {
            return;
        }
        try {
            RoomieApp.updateMyActivity(context, new JSONObject(data));
        } catch (JSONException e) {
            WriteLog.Print("push data is not JSON: " + data);
        }
    }
}
