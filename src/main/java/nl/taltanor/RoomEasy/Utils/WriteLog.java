package nl.taltanor.RoomEasy.Utils;

import android.util.Log;

/**
 * The app's debug log: every message goes to logcat under one tag.
 */
public class WriteLog {
    private static final String TAG = "RoomEasy";

    public static void Print(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
