// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager: signs in the one
// stand-in account of stubs/facebook-account.json, with no Facebook screen.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInAccount;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import bolts.Task;

public class LoginManager {
    /** Lifetime of a stand-in token. */
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /**
     * The callback gets the result of the next sign-in (the app registers one right before each
     * sign-in it starts).
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The stand-in's sign-in, used by ParseFacebookUtils: reads the account off the main thread,
     * then on the main thread makes its token current and tells the registered callback.
     */
    public Task<LoginResult> logInInBackground(Collection<String> permissions) {
        return Task.callInBackground(() -> {
            JSONObject account = StandInAccount.read();
            AccessToken token = new AccessToken(account.getString("access_token"), account.getString("id"),
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            return new LoginResult(token);
        }).continueWithTask(task -> {
            FacebookCallback<LoginResult> pending = callback;
            callback = null;
            if (task.isFaulted()) {
                if (pending != null)
                    pending.onError(task.getError() instanceof FacebookException
                            ? (FacebookException) task.getError()
                            : new FacebookException(task.getError().getMessage(), task.getError()));
            } else {
                AccessToken.setCurrentAccessToken(task.getResult().getAccessToken());
                if (pending != null)
                    pending.onSuccess(task.getResult());
            }
            return task;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
