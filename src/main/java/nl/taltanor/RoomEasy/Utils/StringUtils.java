package nl.taltanor.RoomEasy.Utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Strings in a language other than the app's own, e.g. a message meant for the other user.
 */
public class StringUtils {

    /**
     * The string resId in the given language ("en", "nl", ...). A null or empty language gives
     * the string in the context's own language.
     */
    public static String getLocalizedString(Context context, int resId, String language) {
        if (language == null || language.isEmpty()) {
            return context.getString(resId);
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
