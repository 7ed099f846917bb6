package nl.taltanor.RoomEasy.Utils;

import android.content.Context;

/**
 * Converts layout sizes given in dp into pixels for the screen's density.
 */
public class MeasureUtil {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
