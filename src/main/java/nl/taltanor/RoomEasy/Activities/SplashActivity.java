/*
 * Runs the launch screen, which sends a user into the tenant or landlord flow and completes a
 * login by filling default user fields, saving the user and linking the push installation before
 * it opens the right screen. onCreate handles a remembered login directly: it patches missing
 * fields, resets monthly swipes, saves the user and then the installation, and a successful
 * installation save calls showAppropriateActivity. doLogin takes a login result with a Facebook
 * flag. New Facebook users pass through getUserDetailsFromFB, ProfilePhotoAsync and saveNewUser,
 * while returning users and e-mail logins pass through getUserDetailsFromParse. The isLandlord,
 * isTenant and isNewUser fields are set by the role buttons and by those steps, and they pick the
 * target screen in showAppropriateActivity. A failed installation save is retried once after
 * Installation.reset, and a toast is shown if the retry also fails.
 */
package nl.taltanor.RoomEasy.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;
import com.parse.Installation;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.taltanor.RoomEasy.ParsePushReceiver;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppState;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

import org.json.JSONException;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

  TextView txtTagLine, txtLoginBtn, txtTnC, tvChangeLanguage;
  Button btnRent, btnRentOut;
  ProgressDialog progressDialog;
  /**
   * Role chosen by the last Rent or Rent-out press. With neither pressed, both flags stay false,
   * getUserDetailsFromParse takes its tenant branch and showAppropriateActivity falls through to
   * its stored-role branch.
   */
  boolean isLandlord;
  ParseUser parseUser;
  boolean isTenant;
  /**
   * Set true for a brand-new Facebook account, or in getUserDetailsFromParse when the chosen role
   * flag is not yet true on the stored user. It makes showAppropriateActivity open the setup
   * screen instead of the home screen.
   */
  boolean isNewUser;
  boolean isSuccess;
  private Bitmap mProfileImage;
  private String email;
  private String name;
  private BillingProcessor bp;
  private final String SUBSCRIPTION_ID = "premium_subscription";
  private AppUpdateManager appUpdateManager;
  /**
   * Request code handed to the immediate update flow; onActivityResult compares only against
   * REQUEST_LOG_EMAIL, so a result with this code passes through unhandled.
   */
  private final int REQ_CODE_VERSION_UPDATE = 530;
  /**
   * Request code for LoginActivity; onActivityResult continues a login only for this code with
   * RESULT_OK.
   */
  private final int REQUEST_LOG_EMAIL = 93;
  private InstallStateUpdatedListener installStateUpdatedListener;
  /**
   * Kept so onDestroy can unregister the same instance that registerPushReceiver registered.
   */
  private ParsePushReceiver pushReceiver;

  /**
   * Public static list holding the two Facebook read permissions, public profile and email, built
   * with an instance-initialiser block on an anonymous ArrayList subclass.
   */
  public static final List<String> mPermissions = new ArrayList<String>() {
    {
      add("public_profile");
      add("email");
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A recreated instance starts a fresh SplashActivity and finishes itself. onCreate returns
    // here, so only the fresh instance sets up, saves and goes on.
    if (savedInstanceState != null) {
      startActivity(new Intent(SplashActivity.this, SplashActivity.class));
      finish();
      return;
    }

    // Runs before setContentView, so whatever language configuration it applies is already in
    // place when the layout is inflated.
    AppUtils.setLanguage(this);
    // Starts an asynchronous update query; if Play reports an available update that allows the
    // immediate type, the full-screen update flow opens over this screen.
    checkForAppUpdate();
    setContentView(R.layout.activity_splash);

    RoomieApp.getInstance().facebookListener = SplashActivity.this;

    // Registered before the login work starts and removed in onDestroy, which checks for null
    // because a bounced instance never reaches this line.
    registerPushReceiver();

    // Built with the license key string; each of the four handler callbacks has an empty body, so
    // billing events do not change anything on this screen.
    bp = new BillingProcessor(SplashActivity.this, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
      @Override
      public void onProductPurchased(String productId, TransactionDetails details) {
      }

      @Override
      public void onPurchaseHistoryRestored() {
      }

      @Override
      public void onBillingError(int errorCode, Throwable error) {
      }

      @Override
      public void onBillingInitialized() {
      }
    });

    // Writes the signing-certificate digest to the debug log; it has no effect on the login flow.
    hashKey();

    AppState.getAppState().loadInterstitialAd(this);

    txtTagLine = findViewById(R.id.tagline);
    txtTnC = findViewById(R.id.tnc);
    tvChangeLanguage = findViewById(R.id.tvChangeLanguage_SplashActivity);

    // Shows the stored language key as the label, or "en" when no key has been stored yet.
    if (RoomieApp.getInstance().getAppLanguageKey() != null) {
      tvChangeLanguage.setText(RoomieApp.getInstance().getAppLanguageKey());
    } else {
      tvChangeLanguage.setText("en");
    }
    // Needs txtTnC, so it must run after that view is looked up above.
    createLinkRule();
    AppUtils.getScreenDimensions(this);
    // Not cancelable, so it stays up until onStop, an error path, or the new-user save callback
    // dismisses it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.setCancelable(false);

    new Thread(() -> {
      final Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
      SplashActivity.this.runOnUiThread(() -> txtTagLine.setTypeface(typeface));
    }).run();

    // Every listener here is this activity, and onClick tells the views apart by reference.
    txtLoginBtn = findViewById(R.id.loginbtn);
    txtLoginBtn.setOnClickListener(this);
    tvChangeLanguage.setOnClickListener(this);
    btnRent = findViewById(R.id.rent_btn);
    btnRentOut = findViewById(R.id.rentout_btn);
    btnRent.setOnClickListener(this);
    btnRentOut.setOnClickListener(this);


    // Any exception thrown while preparing the remembered login is printed and swallowed, and the
    // splash buttons stay on screen.
    try {
      // This flag is committed as true by getUserDetailsFromParse and by saveNewUser after a
      // successful user save, so a later launch comes through here.
      boolean isLoggedIn = RoomieApp.preferences.getBoolean("isLoggedIn", false);
      if (isLoggedIn) {
        // When the flag is set but no cached user exists, nothing happens and the user has to
        // choose a role or log in again.
        if (ParseUser.getCurrentUser() == null) {
        } else {

          final ParseUser currentUser = ParseUser.getCurrentUser();
          // The language is taken from the device locale on every remembered start, not from the
          // key chosen in the language dialog.
          currentUser.put("language", Locale.getDefault().getLanguage());
          // Each default is written only when the field is missing, so an existing swipe count or
          // premium state is not overwritten: 15 free swipes, not premium, and profile shown.
          if (ParseUser.getCurrentUser().getNumber("freeTenantSwipes") == null) {
            ParseUser.getCurrentUser().put("freeTenantSwipes", 15);
          }
          if (ParseUser.getCurrentUser().get("isPremium") == null) {
            ParseUser.getCurrentUser().put("isPremium", false);
          }
          if (ParseUser.getCurrentUser().get("isShow") == null) {
            ParseUser.getCurrentUser().put("isShow", true);
          }
          // The month is seeded with the current one, so resetSwipes below sees equal values and
          // keeps the 15 just set instead of resetting them again.
          if (ParseUser.getCurrentUser().getString("oldMonth") == null) {
            ParseUser.getCurrentUser().put("oldMonth", AppUtils.getMonth(new Date()));
          }

          // An expired subscription clears isPremium locally, and the save below sends that
          // change. For example, an expiryDate of yesterday gives after() true and isPremium
          // false; with no expiryDate the premium flag is left alone.
          Date expiryDate = null;
          if (ParseUser.getCurrentUser().has("expiryDate")) {
            expiryDate = ParseUser.getCurrentUser().getDate("expiryDate");
          }

          if (expiryDate != null) {
            if (new Date().after(expiryDate)) {
              ParseUser.getCurrentUser().put("isPremium", false);
            }
          }

          // Runs after the seeding above, so a freshly seeded month never triggers a reset; only a
          // stored month from an earlier period restores the 15 swipes.
          resetSwipes(ParseUser.getCurrentUser().getString("oldMonth"));
          // The user is saved first and the installation is linked only on success, so the
          // installation always points to a user that has been stored.
          currentUser.saveInBackground(e -> {
            if (e == null) {
              //save success

              final ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
              currentInstallation.put("user", currentUser);

              currentInstallation.put("GCMSenderId", SplashActivity.this.getString(R.string.gcm_sender_id));
              // "4.3" and 53 are written here and in five more installation blocks in this class.
              // All of them have to be changed together.
              currentInstallation.put("versionCode", "4.3");
              currentInstallation.put("buildNumber", "53");

              // Success goes straight to routing. On failure, the installation is reset and the
              // same four values are put on the object getCurrentInstallation returns afterwards,
              // then saved once more.
              currentInstallation.saveInBackground(installationError -> {
                if (installationError == null) {
                  showAppropriateActivity();

                } else {
                  Installation.reset();
                  final ParseInstallation retryInstallation = ParseInstallation.getCurrentInstallation();
                  retryInstallation.put("user", currentUser);
                  retryInstallation.put("GCMSenderId", SplashActivity.this.getString(R.string.gcm_sender_id));
                  retryInstallation.put("versionCode", "4.3");
                  retryInstallation.put("buildNumber", "53");

                  retryInstallation.saveInBackground(retryError -> {
                    if (retryError == null) {
                      showAppropriateActivity();
                    } else {
                      // Both installation saves failed: only a toast is shown, no routing happens
                      // and the splash screen stays.
                      Toast.makeText(SplashActivity.this, retryError.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                    }
                  });


                }

              });
            } else {
              Toast.makeText(SplashActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
          });

        }
      } else {

        // Without a remembered login, the installation is still saved; on failure it is reset and
        // saved once more with no callback, so that second result is not checked.
        ParseInstallation.getCurrentInstallation().saveInBackground(e -> {
          if (e != null) {
            Installation.reset();
            ParseInstallation.getCurrentInstallation().saveInBackground();
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Registered at runtime, so the receiver gets the three Parse push actions, boot-completed and
   * user-present only while this activity is alive, from onCreate until onDestroy.
   */
  private void registerPushReceiver() {
    final Context context = this;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.parse.push.intent.RECEIVE");
    intentFilter.addAction("com.parse.push.intent.DELETE");
    intentFilter.addAction("com.parse.push.intent.OPEN");
    intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
    intentFilter.addAction(Intent.ACTION_USER_PRESENT);

    pushReceiver = new ParsePushReceiver();
    context.registerReceiver(pushReceiver, intentFilter);
  }

  /**
   * Computes a SHA-1 digest ("SHA") of each signing certificate and logs it Base64-encoded, which
   * is the key-hash form the Facebook SDK uses. Lookup or algorithm errors are ignored.
   */
  private void hashKey() {
    try {
      PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
    } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

    }
  }

  @Override
  public void onClick(View v) {
    // Rent and Rent-out only record the role and open a walkthrough without finishing this screen,
    // so the role flags remain set if the user comes back here.
    if (v == btnRent) {
      isLandlord = false;
      isTenant = true;
      startActivity(new Intent(SplashActivity.this, TenantWalkthroughActivity.class));
    } else if (v == btnRentOut) {
      // Only the landlord button sets the app-wide new-landlord flag; the tenant button leaves it
      // as it was.
      RoomieApp.isNewLandlord = true;
      isLandlord = true;
      isTenant = false;
      startActivity(new Intent(SplashActivity.this, LandlordWalkthroughActivity.class));
    } else if (v == txtLoginBtn) {
      // Started for a result so onActivityResult can continue a verified e-mail login on this
      // instance.
      startActivityForResult(new Intent(SplashActivity.this, LoginActivity.class), REQUEST_LOG_EMAIL);
    } else if (v == tvChangeLanguage) {
      // The five language buttons below differ only in the stored key: en, tr, nl, de and es. Each
      // one asks for confirmation before restarting the screen.
      AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
      View mView = LayoutInflater.from(SplashActivity.this).inflate(R.layout.layout_language_selection, null);
      Button mBtnE = (Button) mView.findViewById(R.id.btn_english_language);
      Button mBtnT = (Button) mView.findViewById(R.id.btn_turkish_language);
      Button mBtnN = (Button) mView.findViewById(R.id.btn_dutch_language);
      Button mBtnG = (Button) mView.findViewById(R.id.btn_german_language);
      Button mBtnS = (Button) mView.findViewById(R.id.btn_spanish_language);
      builder.setCancelable(true);
      builder.setView(mView);
      builder.show();
      mBtnE.setOnClickListener(view -> {
        new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.change_language_title))
            .setContentText(getString(R.string.change_language_text))
            .setConfirmText(getString(R.string.yes_continue))
            .setCancelText(getString(R.string.nope_sorry))
            .setConfirmClickListener(sDialog -> {
              sDialog.dismissWithAnimation();
              try {
                RoomieApp.getInstance().setAppLanguageKey("en");
                AppUtils.setLanguage(SplashActivity.this);
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, SplashActivity.class);
                // Finishing first and then starting a plain intent gives the new instance no
                // savedInstanceState, so it runs the full setup instead of the bounce at the top
                // of onCreate.
                finish();
                startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
              }
            })
            .show();
      });
      mBtnT.setOnClickListener(view -> {
        new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.change_language_title))
            .setContentText(getString(R.string.change_language_text))
            .setConfirmText(getString(R.string.yes_continue))
            .setCancelText(getString(R.string.nope_sorry))
            .setConfirmClickListener(sDialog -> {
              sDialog.dismissWithAnimation();
              try {
                RoomieApp.getInstance().setAppLanguageKey("tr");
                AppUtils.setLanguage(SplashActivity.this);
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, SplashActivity.class);
                finish();
                startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
              }

            })
            .show();
      });
      mBtnN.setOnClickListener(view -> {
        new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.change_language_title))
            .setContentText(getString(R.string.change_language_text))
            .setConfirmText(getString(R.string.yes_continue))
            .setCancelText(getString(R.string.nope_sorry))
            .setConfirmClickListener(sDialog -> {
              sDialog.dismissWithAnimation();
              try {
                RoomieApp.getInstance().setAppLanguageKey("nl");
                AppUtils.setLanguage(SplashActivity.this);

                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, SplashActivity.class);
                finish();
                startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
              }

            })
            .show();
      });
      mBtnG.setOnClickListener(view -> {
        new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.change_language_title))
            .setContentText(getString(R.string.change_language_text))
            .setConfirmText(getString(R.string.yes_continue))
            .setCancelText(getString(R.string.nope_sorry))
            .setConfirmClickListener(sDialog -> {
              sDialog.dismissWithAnimation();
              try {
                RoomieApp.getInstance().setAppLanguageKey("de");
                AppUtils.setLanguage(SplashActivity.this);
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, SplashActivity.class);
                finish();
                startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
              }

            })
            .show();
      });
      mBtnS.setOnClickListener(view -> {
        new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.change_language_title))
            .setContentText(getString(R.string.change_language_text))
            .setConfirmText(getString(R.string.yes_continue))
            .setCancelText(getString(R.string.nope_sorry))
            .setConfirmClickListener(sDialog -> {
              sDialog.dismissWithAnimation();
              try {
                RoomieApp.getInstance().setAppLanguageKey("es");
                AppUtils.setLanguage(SplashActivity.this);
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, SplashActivity.class);
                finish();
                startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
              }
            })
            .show();
      });
    }
  }

  public void doLogin(final ParseUser user, ParseException err, boolean isFacebook) {

    // Both a null error and a non-null user are needed to go on. New Facebook accounts fetch Graph
    // details and set isNewUser; existing Facebook users and e-mail logins reuse the stored
    // profile.
    if (err == null && user != null) {

      if (isFacebook) {
        if (user.isNew()) {
          parseUser = user;
          Log.d("MyApp", "User signed up and logged in through Facebook!");
          isNewUser = true;
          getUserDetailsFromFB();
        } else {
          parseUser = user;
          Log.d("MyApp", "User logged in through Facebook..!");
          getUserDetailsFromParse();
        }
      } else {
        parseUser = user;
        getUserDetailsFromParse();
      }
    } else {

      // A null user with a null error gets no toast but is still logged out.
      if (err != null) {
        Toast.makeText(SplashActivity.this, err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
      }

      ParseUser.logOut();

    }
  }

  /**
   * Reads ParseUser.getCurrentUser() without a null check, so it relies on being called right
   * after a successful login.
   */
  private void getUserDetailsFromParse() {

    Date expiryDate = null;
    if (ParseUser.getCurrentUser().has("expiryDate")) {
      expiryDate = ParseUser.getCurrentUser().getDate("expiryDate");
    }

    if (expiryDate != null) {
      if (new Date().after(expiryDate)) {
        ParseUser.getCurrentUser().put("isPremium", false);
      }
    }

    resetSwipes(ParseUser.getCurrentUser().getString("oldMonth"));
    // Example: Rent-out pressed and the stored isLandlord is false, so isNewUser becomes true and
    // the flag is then set. With no role button pressed, the tenant branch marks the user as a
    // tenant.
    if (isLandlord) {

      if (ParseUser.getCurrentUser().getBoolean("isLandlord") == false) {
        isNewUser = true;
      }
      ParseUser.getCurrentUser().put("isLandlord", true);

    } else {

      if (ParseUser.getCurrentUser().getBoolean("isTenant") == false) {
        isNewUser = true;
      }
      ParseUser.getCurrentUser().put("isTenant", true);
    }

    if (ParseUser.getCurrentUser().getNumber("freeTenantSwipes") == null) {
      ParseUser.getCurrentUser().put("freeTenantSwipes", 15);
    }
    if (ParseUser.getCurrentUser().get("isPremium") == null) {
      ParseUser.getCurrentUser().put("isPremium", false);
    }
    if (ParseUser.getCurrentUser().get("isShow") == null) {
      ParseUser.getCurrentUser().put("isShow", true);
    }
    if (ParseUser.getCurrentUser().getString("oldMonth") == null) {
      ParseUser.getCurrentUser().put("oldMonth", AppUtils.getMonth(new Date()));
    }
    ParseUser.getCurrentUser().put("language", Locale.getDefault().getLanguage());

    // Queued rather than awaited; the installation linking below does not wait for this save.
    ParseUser.getCurrentUser().saveEventually();

    // The dialog is not shown on a finishing activity, which avoids attaching a window to a screen
    // that is going away.
    if (!isFinishing()) {
      if (this.progressDialog != null) {
        this.progressDialog.show();
      }
    }

    try {
      // Committed before the installation save, so the next launch takes the remembered-login path
      // even if both installation saves below fail.
      RoomieApp.editor.putBoolean("isLoggedIn", true);
      RoomieApp.editor.commit();
      if (ParseUser.getCurrentUser() != null) {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
          final ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();

          currentInstallation.put("user", currentUser);
          currentInstallation.put("GCMSenderId", SplashActivity.this.getString(R.string.gcm_sender_id));
          currentInstallation.put("versionCode", "4.3");
          currentInstallation.put("buildNumber", "53");

          currentInstallation.saveInBackground(e -> {
            if (e == null) {
              showAppropriateActivity();

            } else {
              Installation.reset();
              final ParseInstallation retryInstallation = ParseInstallation.getCurrentInstallation();
              retryInstallation.put("user", currentUser);
              retryInstallation.put("GCMSenderId", SplashActivity.this.getString(R.string.gcm_sender_id));
              retryInstallation.put("versionCode", "4.3");
              retryInstallation.put("buildNumber", "53");

              retryInstallation.saveInBackground(retryError -> {
                if (retryError == null) {
                  showAppropriateActivity();
                } else {
                  Toast.makeText(SplashActivity.this, retryError.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                }
              });


            }

          });
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  private void getUserDetailsFromFB() {


    if (!isFinishing()) {
      if (this.progressDialog != null) {
        this.progressDialog.show();
      }
    }
    Bundle parameters = new Bundle();
    // Asks for a large picture and a birthday, but below the photo comes from a separately built
    // URL and the birthday is replaced by a fixed date.
    parameters.putString("fields", "email,name,gender,first_name,last_name,picture.type(large),birthday");

    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET, response -> {
      try {
        try {
          // On a Graph error, the dialog is closed, the just-created login is dropped, and no save
          // or routing happens.
          if (response.getError() != null) {
            if (progressDialog != null) {
              if (progressDialog.isShowing()) {
                progressDialog.dismiss();
              }
            }

            ParseUser.logOut();

            return;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Past the error check, the response is expected to carry a JSON body.
        WriteLog.Print("resonpse json is " + response);

        // Email and name are required: a missing key throws JSONException, which reaches the outer
        // catch, closes the dialog and logs the user out.
        email = response.getJSONObject().getString("email");
        name = response.getJSONObject().getString("name");

        // The id, first name and last name are optional here. A missing id leaves facebookId
        // unset, and missing names become empty strings.
        try {
          parseUser.put("facebookId", response.getJSONObject().getString("id"));
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          parseUser.put("firstName", response.getJSONObject().getString("first_name"));
          WriteLog.Print("first name found " + parseUser.get("firstName"));
        } catch (Exception e) {
          parseUser.put("firstName", "");
        }

        parseUser.put("gender", 3);
        final Calendar c = Calendar.getInstance();
        // Facebook users get the fixed birthday 1 January 2000 and gender 3 instead of the
        // requested Graph values.
        c.set(2000, Calendar.JANUARY, 1);
        final Date dob = c.getTime();
        parseUser.put("birthday", dob);

        try {
          parseUser.put("lastName", response.getJSONObject().getString("last_name"));
        } catch (Exception e) {
          parseUser.put("lastName", "");
        }

        // The id is read again without a guard, so a response without one ends in the logout
        // catch. The width and height of 900 ask the Graph picture endpoint for a large image.
        String profilePhotoUrl = getString(R.string.facebook_graph_url) + response.getJSONObject().getString("id")
            + "/picture?width=900&height=900";

        WriteLog.Print("picture url is " + profilePhotoUrl);

        // The download runs off the main thread, and saveNewUser runs afterwards from
        // onPostExecute.
        new ProfilePhotoAsync(profilePhotoUrl).execute();

      } catch (JSONException e) {
        e.printStackTrace();

        if (progressDialog != null) {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        }

        ParseUser.logOut();

      }
    });
    request.executeAsync();
  }

  /**
   * Completes a new Facebook sign-up. It sets the name, email, role and default push values,
   * uploads the profile photo, then saves the user and links the installation. Without a
   * downloaded photo the upload is empty and fails, and the user is saved without one. Only a
   * failed user save logs the user out.
   */
  private void saveNewUser(Bitmap profilePicture) {
    // Rebinds parseUser to the cached current user, which the rest of this method reads directly.
    parseUser = ParseUser.getCurrentUser();
    ParseUser.getCurrentUser().setUsername(name);
    ParseUser.getCurrentUser().put("facebookEmail", email);
    ParseUser.getCurrentUser().put("language", Locale.getDefault().getLanguage());

    if (isLandlord)
      ParseUser.getCurrentUser().put("isLandlord", true);
    else
      ParseUser.getCurrentUser().put("isTenant", true);

    setDefaultPushValues();

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    if (profilePicture != null) {
      // JPEG at quality 100; when no bitmap was downloaded, the stream stays empty and a
      // zero-length file is uploaded.
      profilePicture.compress(Bitmap.CompressFormat.JPEG, 100, stream);
    }
    byte[] byteArray = stream.toByteArray();

    // All whitespace is removed from the Graph name, so a username of "A B C" gives the file name
    // "ABC_thumb.jpg".
    final String fileName = ParseUser.getCurrentUser().getUsername().replaceAll("\\s+", "");

    final ParseFile file = new ParseFile(fileName + "_thumb.jpg", byteArray);

    WriteLog.Print("about to save parseFile");
    // The cast picks the SaveCallback overload of saveInBackground, because a bare lambda would
    // also match the progress-callback overload.
    file.saveInBackground((SaveCallback) e -> {

      if (e == null) {
        // The file is attached only when its upload succeeded; the user save below runs in both
        // cases.
        ParseUser.getCurrentUser().put("profileImage0", file);
      }

      WriteLog.Print("saved parse file");
      WriteLog.Print("about to save parse user");
      ParseUser.getCurrentUser().saveInBackground(userSaveError -> {

        WriteLog.Print("saved parse user");
        // The dialog is closed before the result is checked, so it disappears on success and on
        // failure alike.
        if (progressDialog != null) {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        }
        if (userSaveError == null) {

          WriteLog.Print("parse user saved");
          // The remembered-login flag is set only after the user has actually been stored.
          RoomieApp.editor.putBoolean("isLoggedIn", true);
          RoomieApp.editor.commit();
          if (ParseUser.getCurrentUser() != null) {
            final ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser != null) {
              final ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();

              currentInstallation.put("user", currentUser);
              currentInstallation.put("GCMSenderId", SplashActivity.this.getString(R.string.gcm_sender_id));
              currentInstallation.put("versionCode", "4.3");
              currentInstallation.put("buildNumber", "53");

              currentInstallation.saveInBackground(installationError -> {
                if (installationError == null) {
                  showAppropriateActivity();

                } else {
                  Installation.reset();
                  final ParseInstallation retryInstallation = ParseInstallation.getCurrentInstallation();
                  retryInstallation.put("user", currentUser);
                  retryInstallation.put("GCMSenderId", SplashActivity.this.getString(R.string.gcm_sender_id));
                  retryInstallation.put("versionCode", "4.3");
                  retryInstallation.put("buildNumber", "53");

                  retryInstallation.saveInBackground(retryError -> {
                    if (retryError == null) {
                      showAppropriateActivity();
                    } else {
                      Toast.makeText(SplashActivity.this, retryError.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                    }
                  });


                }

              });
            }
          }
        } else {
          WriteLog.Print(" Exception occurred ");
          Toast.makeText(SplashActivity.this, userSaveError.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

          ParseUser.logOut();
        }


      });

    });

  }

  @SuppressLint("DefaultLocale")
  private void resetSwipes(String oldMonth) {
    // A null month leaves the swipe count untouched; onCreate and getUserDetailsFromParse call
    // this before seeding a missing month, so the first visit never resets.
    if (oldMonth == null) return;
    final String thisMonth = AppUtils.getMonth(new Date());
    // String equality on AppUtils.getMonth values: a user last seen in an earlier month gets 15
    // swipes again and the stored month is moved to the current one.
    if (!oldMonth.equals(thisMonth)) {
      ParseUser.getCurrentUser().put("freeTenantSwipes", 15);
      ParseUser.getCurrentUser().put("oldMonth", thisMonth);
    }
  }

  private void showNoInternetAlert() {
    AppUtils.showWarningDialog(SplashActivity.this,
        getString(R.string.connection_error),
        getString(R.string.check_connection));
  }


  /**
   * A non-static inner task that keeps a reference to this activity so it can show its dialog and
   * call saveNewUser.
   */
  @SuppressLint("StaticFieldLeak")
  class ProfilePhotoAsync extends AsyncTask<String, String, String> {

    /**
     * Filled on the worker thread and read in onPostExecute on the main thread; it stays null when
     * the download or the decoding fails.
     */
    public Bitmap bitmap;
    String url;

    public ProfilePhotoAsync(String url) {
      this.url = url;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Showing progress dialog before starting the background task
      if (!isFinishing()) {
        if (SplashActivity.this.progressDialog != null) {
          SplashActivity.this.progressDialog.show();
        }
      }
    }

    @Override
    protected String doInBackground(String... args) {

      WriteLog.Print("inside do in background " + url);
      // Runs on the background thread, so network access stays off the main thread; the String
      // result is always null and unused.
      bitmap = DownloadImageBitmap(url);

      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      WriteLog.Print("inside onPostExecute ");
      // Called even with a null bitmap, so a failed download still completes the sign-up without a
      // photo.
      saveNewUser(bitmap);
    }
  }

  /**
   * Returns null when connecting or reading throws IOException, and also when BitmapFactory cannot
   * decode the bytes.
   */
  public static Bitmap DownloadImageBitmap(String sUrl) {
    Bitmap bitmap = null;
    try {
      URL url = new URL(sUrl);
      URLConnection conn = url.openConnection();
      conn.connect();
      InputStream is = conn.getInputStream();
      BufferedInputStream bis = new BufferedInputStream(is);
      bitmap = BitmapFactory.decodeStream(bis);
      bis.close();
      is.close();
    } catch (IOException e) {
      Log.e("IMAGE", "Error getting bitmap", e);
    }
    return bitmap;
  }

  private void showAppropriateActivity() {

    // Its body is empty, so routing does not depend on it.
    checkSubscriptionStatus();


    // Landlord route: a new user, or one whose stored isLandlord is still false, goes to
    // AddHouseActivity with isNewUser set; otherwise the user goes to the landlord home.
    if (isLandlord) {
      RoomieApp.isLandlord = true;
      if (isNewUser) {
        startActivity(new Intent(SplashActivity.this, AddHouseActivity.class).putExtra("isNewUser", true));
        WriteLog.Print("is isLandlord1 about to finish_add house");
        finish();
      } else {
        if (ParseUser.getCurrentUser().getBoolean("isLandlord") == false) {
          startActivity(new Intent(SplashActivity.this, AddHouseActivity.class).putExtra("isNewUser", true));
          WriteLog.Print("is isLandlord3 about to finish_add house");
          finish();
        } else {
          WriteLog.Print("is landlorddd2 about to finish");
          startActivity(new Intent(SplashActivity.this, LandlordHomeActivity.class).putExtra("islandlord", true));
          finish();
        }
      }
    } else if (isTenant) {
      WriteLog.Print("is tenannt about to finish");
      RoomieApp.isLandlord = false;

      if (isNewUser) {
        startActivity(new Intent(SplashActivity.this, TenantPreferencesActivity.class));
        finish();
      } else {

        if (ParseUser.getCurrentUser() == null) {
          Toast.makeText(SplashActivity.this, R.string.check_connection, Toast.LENGTH_LONG).show();
        } else {
          // As below, the home screen is only reached once a city is set.
          if (ParseUser.getCurrentUser().getBoolean("isTenant") == false || ParseUser.getCurrentUser().getString("preferredCityName") == null
              || ParseUser.getCurrentUser().getString("preferredCityName").isEmpty()) {
            startActivity(new Intent(SplashActivity.this, TenantPreferencesActivity.class));
          } else {
            startActivity(new Intent(SplashActivity.this, TenantHomeActivity.class).putExtra("islandlord", false));
          }
          finish();
        }
      }
    } else {

      // No role chosen on this screen (remembered login or plain e-mail login): the stored home
      // page decides, and without one the stored role flags do. isLandlord wins when both flags
      // are true.
      String homePage = RoomieApp.getInstance().getHomePage();
      if (homePage == null) {
        // With no user, or with a user that has neither flag, nothing is started and the splash
        // screen stays.
        if (ParseUser.getCurrentUser() == null) {
          WriteLog.Print(" Parse user is null ");
        } else {
          final ParseUser currentUser = ParseUser.getCurrentUser();

          if (currentUser.getBoolean("isLandlord")) {
            WriteLog.Print("is landlorddd5 about to finish");
            RoomieApp.isLandlord = true;
            startActivity(new Intent(SplashActivity.this, LandlordHomeActivity.class).putExtra("islandlord", true));
            finish();
          } else if (currentUser.getBoolean("isTenant")) {
            WriteLog.Print("is tennanttt about to finish");
            if (currentUser.getString("preferredCityName") == null || currentUser.getString("preferredCityName").isEmpty()) {
              startActivity(new Intent(SplashActivity.this, TenantPreferencesActivity.class));
            } else {
              startActivity(new Intent(SplashActivity.this, TenantHomeActivity.class).putExtra("islandlord", false));
            }
            RoomieApp.isLandlord = false;
            finish();
          }
        }
      } else {

        // Only the exact value "tenantHomePage" selects the tenant side; any other stored value
        // opens the landlord home, and the screen finishes even when the tenant branch had no user
        // to route.
        if (homePage.equals("tenantHomePage")) {
          final ParseUser currentUser = ParseUser.getCurrentUser();
          if (currentUser == null) {

          } else {
            if (currentUser.getString("preferredCityName") == null || currentUser.getString("preferredCityName").isEmpty()) {
              startActivity(new Intent(SplashActivity.this, TenantPreferencesActivity.class));
            } else {
              startActivity(new Intent(SplashActivity.this, TenantHomeActivity.class));
            }
          }
        } else {

          startActivity(new Intent(SplashActivity.this, LandlordHomeActivity.class));
        }
        finish();
      }
    }
  }

  /**
   * A verified e-mail login from the login button goes on as the walkthroughs hand it on.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The login goes on as a non-Facebook login, so getUserDetailsFromParse applies whatever role
    // flags earlier button presses left.
    if (requestCode == REQUEST_LOG_EMAIL && resultCode == RESULT_OK && data.getBooleanExtra("emailVerified", false)) {
      doLogin(ParseUser.getCurrentUser(), null, false);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Uses appUpdateManager from onCreate; an instance that finishes inside onCreate is destroyed
    // without reaching onResume, so the field is set whenever this runs.
    checkNewAppVersionState();
  }

  @Override
  protected void onStop() {

    super.onStop();

    // Closes the dialog so it does not outlive the visible window; later callbacks may show it
    // again only if the activity is not finishing.
    if (progressDialog != null) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // null when a recreated instance returned from onCreate before registering it
    if (pushReceiver != null) {
      unregisterReceiver(pushReceiver);
    }
  }

  private void checkForAppUpdate() {

    // immediate in-app update
    appUpdateManager = AppUpdateManagerFactory.create(this);

    // Checks that the platform will allow the specified type of update.
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {

      // Only the success listener is attached, so a failed update query is ignored and the splash
      // flow goes on.
      if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
          && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

        startAppUpdateImmediate(result);
      }
    });
  }

  /**
   * Opens the full-screen update over this activity; the result comes back with
   * REQ_CODE_VERSION_UPDATE.
   */
  private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
    try {

      appUpdateManager.startUpdateFlowForResult(
          appUpdateInfo,
          AppUpdateType.IMMEDIATE,
          this,
          REQ_CODE_VERSION_UPDATE);

    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
    }
  }

  // Checks that the update is not stalled during 'onResume()'

  private void checkNewAppVersionState() {
    appUpdateManager.getAppUpdateInfo()
        .addOnSuccessListener(
            appUpdateInfo -> {

              // An immediate update that was started earlier and is still running is reopened, so
              // returning to the app brings the update screen back.
              if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startAppUpdateImmediate(appUpdateInfo);
              }
            });
  }

  /**
   * Starting values for a new account: all three push switches on, all four counters at 0, a rent
   * range of 0 to 1000, a distance of 5, 3 credits, not premium, 15 free swipes and profile shown.
   */
  private void setDefaultPushValues() {

    if (ParseUser.getCurrentUser() != null) {

      ParseUser.getCurrentUser().put("pushOnNewMatch", true);
      ParseUser.getCurrentUser().put("pushOnNewChat", true);
      ParseUser.getCurrentUser().put("pushOnNewDisMatch", true);
      ParseUser.getCurrentUser().put("numberOfNewChatMessages", 0);
      ParseUser.getCurrentUser().put("numberOfNewMatches", 0);
      ParseUser.getCurrentUser().put("numberOfNewChatMessagesLandlord", 0);
      ParseUser.getCurrentUser().put("numberOfNewMatchesLandlord", 0);
      ParseUser.getCurrentUser().put("minimumRentAmount", 0);
      ParseUser.getCurrentUser().put("maximumRentAmount", 1000);
      ParseUser.getCurrentUser().put("maximumDistance", 5);
      ParseUser.getCurrentUser().put("credits", 3);
      ParseUser.getCurrentUser().put("isPremium", false);
      ParseUser.getCurrentUser().put("freeTenantSwipes", 15);
      ParseUser.getCurrentUser().put("isShow", true);

      // silent save
      ParseUser.getCurrentUser().saveEventually();
    }
  }

  private void createLinkRule() {

    // Each link matches its text from a string resource inside the terms text and opens a bundled
    // PDF chosen by the device language.
    Link tenantLink = new Link(getString(R.string.tenant_link))

        // highlight alpha gives the pressed text a translucent overlay
        .setHighlightAlpha(.4f)

        // text will be automatically underlined
        .setUnderlined(true)
        .setBold(true)

        .setOnLongClickListener(clickedText -> {
        })

        .setOnClickListener(clickedText -> {

          // languages other than en and nl fall back to the English file
          if (!Locale.getDefault().getLanguage().equals("en") && !Locale.getDefault().getLanguage().equals("nl")) {
            openPdf("Gebruiksvoorwaarden_tenant_en.pdf");
          } else {
            openPdf("Gebruiksvoorwaarden_tenant_" + Locale.getDefault().getLanguage() + ".pdf");
          }
        });

    Link landlordLink = new Link(getString(R.string.landlord_link))
        .setHighlightAlpha(.4f)

        // text will be automatically underlined
        .setUnderlined(true)
        .setBold(true)
        .setOnLongClickListener(clickedText -> {
        })

        .setOnClickListener(clickedText -> {

          // languages other than en and nl fall back to the English file
          if (!Locale.getDefault().getLanguage().equals("en") && !Locale.getDefault().getLanguage().equals("nl")) {
            openPdf("Gebruiksvoorwaarden_landlord_en.pdf");
          } else {
            openPdf("Gebruiksvoorwaarden_landlord_" + Locale.getDefault().getLanguage() + ".pdf");
          }
        });

    Link policyLink = new Link(getString(R.string.policy_link))
        .setHighlightAlpha(.4f)

        // text will be automatically underlined
        .setUnderlined(true)
        .setBold(true)
        .setOnLongClickListener(clickedText -> {
        })

        .setOnClickListener(clickedText -> {

          // languages other than en and nl fall back to the English file
          if (!Locale.getDefault().getLanguage().equals("en") && !Locale.getDefault().getLanguage().equals("nl")) {
            openPdf("Privacy_policy_RoomEasy_BV_en.pdf");
          } else {
            openPdf("Privacy_policy_RoomEasy_BV_" + Locale.getDefault().getLanguage() + ".pdf");
          }
        });


    // LinkBuilder applies the rules to the text in this list order.
    final ArrayList<Link> links = new ArrayList<>();

    links.add(tenantLink);
    links.add(landlordLink);
    links.add(policyLink);

    // The text must be set before LinkBuilder runs, because the links are matched against the
    // current content.
    txtTnC.setText(getString(R.string.tnc_text));


    LinkBuilder.on(txtTnC)
        .addLinks(links)
        .build();

    // lets the links receive touch events
    txtTnC.setMovementMethod(TouchableMovementMethod.getInstance());
  }

  public void openPdf(String pdfFileName) {

    Log.d("pdfdebug", "Pdf file name" + pdfFileName);
    AssetManager assetManager = getAssets();
    // The copy goes to app-private internal storage under the same name, overwriting it on every
    // tap, so a viewer app can read it only through the FileProvider URI below.
    File file = new File(getFilesDir(), pdfFileName);
    try (InputStream input = assetManager.open(pdfFileName);
         OutputStream output = openFileOutput(file.getName(), MODE_PRIVATE)) {
      copyFile(input, output);
    } catch (Exception e) {
      // When the asset is missing, the copy fails and is logged, and the view intent below is
      // still attempted with whatever file exists.
      Log.d("tag", e.getMessage());
    }

    try {
      Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
      // The authority is the package name plus ".provider", which has to match the provider
      // declared for the app; the read grant lets the chosen viewer open the file.
      Uri pdfUri = FileProvider.getUriForFile(SplashActivity.this, getPackageName() + ".provider", file);
      pdfIntent.setDataAndType(pdfUri, "application/pdf");
      pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      Log.d("pdfdebug", "path namefile://" + getFilesDir() + "/" + pdfFileName);
      startActivity(pdfIntent);
    } catch (Exception e) {
      // A missing PDF viewer or a path outside the provider's configured paths ends here, and only
      // a log line records it.
      Log.d("tag", e.getMessage());
    }
  }

  /**
   * Copies in 4096-byte blocks until read returns -1, so a 10000-byte asset is written as 4096,
   * 4096 and 1808 bytes. The streams are not closed here; openPdf's try-with-resources closes
   * both.
   */
  public void copyFile(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[4096];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  private void checkSubscriptionStatus() {
  }
}
