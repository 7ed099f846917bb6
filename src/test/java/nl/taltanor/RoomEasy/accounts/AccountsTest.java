package nl.taltanor.RoomEasy.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.AppTest;
import nl.taltanor.RoomEasy.Activities.LoginActivity;
import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.R;

/** Steps the account tests share: the start screen, the screen an activity starts, e-mail login, the mails. */
abstract class AccountsTest extends AppTest {

    static final String PASSWORD = "secret123";

    SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Waits for from to start an activity of that class, and starts it with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = waitForStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The class name of the next screen from starts. */
    static String nextScreen(Activity from) {
        return waitForStarted(from).getComponent().getClassName();
    }

    /** Opens the e-mail login from the view, logs in, and hands a finished login's result back to from. */
    static LoginActivity logIn(Activity from, int loginView, String email, String password) {
        from.findViewById(loginView).performClick();
        LoginActivity login = next(from, LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_pass)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.loginbtn).performClick();
        waitFor("the login's answer", () -> login.isFinishing() || ShadowToast.shownToastCount() > toasts || sweetShown());
        if (login.isFinishing()) handBack(from, login);
        return login;
    }

    /** Hands the finished screen's result to the activity that started it for a result. */
    static void handBack(Activity from, Activity screen) {
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static boolean sweetShown() {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Waits for a SweetAlertDialog and returns it. */
    static Dialog sweetDialog() {
        waitFor("a dialog", AccountsTest::sweetShown);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The mails of that kind the backend's mail stand-in wrote to the address. */
    static List<JSONObject> mails(String kind, String to) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        File[] files = new File("stubs/parse-server/mail").listFiles();
        for (File file : files != null ? files : new File[0]) {
            JSONObject mail = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (kind.equals(mail.optString("kind")) && to.equals(mail.optString("to"))) found.add(mail);
        }
        return found;
    }

    static void waitForMails(String kind, String to, int count) {
        waitFor(count + " " + kind + " mails to " + to, () -> {
            try {
                return mails(kind, to).size() == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
