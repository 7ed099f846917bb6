// Stand-in for com.parse.facebook.ParseFacebookUtils (ParseFacebookUtils-Android, not served in a
// build that fits here): signs in the stand-in Facebook account through LoginManager, then logs in
// or links the Parse user with Parse's own authData calls.
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import bolts.Task;

public final class ParseFacebookUtils {
    private static final String AUTH_TYPE = "facebook";

    private ParseFacebookUtils() {
    }

    /**
     * Parse 1.17.3 logs in and links with authData without a registered AuthenticationCallback,
     * so there is nothing to set up.
     */
    public static void initialize(Context context) {
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }

    /** The callback gets the user (isNew() for a new one) or the error, on the main thread. */
    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        Task<ParseUser> task = LoginManager.getInstance().logInInBackground(permissions)
                .onSuccessTask(login -> ParseUser.logInWithInBackground(AUTH_TYPE, authData(login.getResult().getAccessToken())));
        task.continueWith(done -> {
            if (callback != null)
                callback.done(done.getResult(), parseException(done.getError()));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return task;
    }

    /** The callback gets null or the error, on the main thread. */
    public static Task<Void> linkWithReadPermissionsInBackground(ParseUser user, Fragment fragment, Collection<String> permissions, SaveCallback callback) {
        Task<Void> task = LoginManager.getInstance().logInInBackground(permissions)
                .onSuccessTask(login -> user.linkWithInBackground(AUTH_TYPE, authData(login.getResult().getAccessToken())));
        task.continueWith(done -> {
            if (callback != null)
                callback.done(parseException(done.getError()));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return task;
    }

    /**
     * The stand-in's sign-in opens no Facebook screen, so no activity result is its own: always
     * false.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static Map<String, String> authData(AccessToken token) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> authData = new HashMap<>();
        authData.put("id", token.getUserId());
        authData.put("access_token", token.getToken());
        authData.put("expiration_date", iso.format(token.getExpires()));
        return authData;
    }

    private static ParseException parseException(Exception error) {
        if (error == null || error instanceof ParseException)
            return (ParseException) error;
        return new ParseException(error);
    }
}
