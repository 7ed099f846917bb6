// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest: answers "/me" with the
// fields of the stand-in account (stubs/facebook-account.json) for that account's token.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import bolts.Task;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /** Runs the request off the main thread; the callback gets the response on the main thread. */
    public void executeAsync() {
        Task.callInBackground(this::execute).continueWith(task -> {
            if (callback != null)
                callback.onCompleted(task.getResult());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private GraphResponse execute() {
        if (accessToken == null)
            return failed("An active access token must be used to query information about the current user.");
        JSONObject account;
        try {
            account = StandInAccount.read();
        } catch (FacebookException e) {
            return failed(e.getMessage());
        }
        if (!accessToken.getToken().equals(account.optString("access_token")))
            return failed("Invalid OAuth access token.");
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (!path.equals("me") || httpMethod != HttpMethod.GET)
            return failed("Unsupported " + httpMethod + " request to " + graphPath);
        try {
            return new GraphResponse(meFields(account, parameters.getString("fields")), null);
        } catch (JSONException e) {
            return failed(e.getMessage());
        }
    }

    /**
     * The asked fields the account has (modifiers such as picture.type(large) are dropped from
     * the name), always with the id; all of the account's fields when none are asked. "name" is
     * the full name, made from first_name and last_name.
     */
    private static JSONObject meFields(JSONObject account, String fields) throws JSONException {
        JSONObject profile = new JSONObject();
        for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("access_token"))
                profile.put(key, account.get(key));
        }
        if (!profile.has("name") && profile.has("first_name") && profile.has("last_name"))
            profile.put("name", profile.getString("first_name") + " " + profile.getString("last_name"));
        if (fields == null || fields.trim().isEmpty())
            return profile;

        JSONObject answer = new JSONObject();
        answer.put("id", profile.getString("id"));
        for (String field : fields.split(",")) {
            String name = field.trim().split("[.({]", 2)[0];
            if (profile.has(name))
                answer.put(name, profile.get(name));
        }
        return answer;
    }

    private static GraphResponse failed(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
