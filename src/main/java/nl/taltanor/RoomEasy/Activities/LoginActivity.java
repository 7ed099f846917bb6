/*
 * Email login screen. It checks the email format and password length, then signs in with Parse in
 * the background and returns RESULT_OK with an "emailVerified" extra to the caller. A user whose
 * email is not verified gets a dialog with two choices: log out and return false, or resend the
 * verification mail. The forgot-password link asks Parse to send a reset email. One progress
 * dialog is shown around each network call and hidden first thing in its callback.
 */
package nl.taltanor.RoomEasy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.parse.ParseException;
import com.parse.ParseUser;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button loginBtn;
    private EditText etEmail;
    private EditText etPass;
    private TextView tvForgotPass;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        if (savedInstanceState != null) {

            finish();
        }

        setContentView(R.layout.activity_login);

        // Not cancelable, so it cannot be dismissed while a request is running. Only hideDialog
        // closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        loginBtn = (Button) findViewById(R.id.loginbtn);
        loginBtn.setOnClickListener(this);

        etEmail = (EditText) findViewById(R.id.login_email);
        etPass = (EditText) findViewById(R.id.login_pass);
        etPass.setTransformationMethod(new PasswordTransformationMethod());
        tvForgotPass = (TextView) findViewById(R.id.tv_forgot_pass);
        tvForgotPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.loginbtn: {
                validateFieldsAndProceed();
                break;
            }
            case R.id.tv_forgot_pass: {
                String email = etEmail.getText().toString();
                // The reset email is sent only for an address that passes the same check used for
                // login.
                if (!AppUtils.isValidEmail(email)) {
                    showValidationToast(R.string.enter_email);

                } else {
                    showDialog();
                    ParseUser.requestPasswordResetInBackground(etEmail.getText().toString(), (e) -> {
                        hideDialog();
                        if (e == null) {
                            Toast.makeText(this, R.string.instructions_sent, Toast.LENGTH_SHORT).show();
                        } else {
                            showErrorMessageIfPossible(e);
                        }
                    });
                }
            }
        }
    }

    private void validateFieldsAndProceed() {

        String email = etEmail.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            showValidationToast(R.string.enter_email);
        } else if (etPass.getText().length() < 6) {
            showValidationToast(R.string.enter_pass);
        } else {
            showDialog();
            ParseUser.logInInBackground(etEmail.getText().toString(), etPass.getText().toString(), (user, e) -> {
                // Hiding the dialog first leaves it closed on every path below.
                hideDialog();
                if (e == null) {
                    // When there is no error but the user is null, nothing happens and the screen
                    // stays open.
                    if (user != null) {
                        // getBoolean returns false when the field is missing, so an absent flag
                        // counts as unverified.
                        if (user.getBoolean("emailVerified")) {
                            setResult(RESULT_OK, new Intent()
                                    .putExtra("emailVerified", true));
                            finish();
                        } else{
                            SweetAlertDialog alertDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.email_not_verified))
                                    .setContentText(getString(R.string.verify_your_email))
                                    .setConfirmText(getString(R.string.ok))
                                    .setConfirmClickListener(sDialog -> {
                                        // The user is logged out before returning, so the
                                        // unverified account is not left as the current user.
                                        ParseUser.logOut();
                                        setResult(RESULT_OK, new Intent()
                                                .putExtra("emailVerified", false));
                                        finish();
                                    }).setCancelText(getString(R.string.resend_email))
                                    .setCancelClickListener(sDialog -> {
                                        // Resending does not close the screen. The user stays here
                                        // to log in again after verifying.
                                        resendVerificationEmail(user.getEmail(), sDialog);
                                    });
                            alertDialog.show();
                            alertDialog.setButtonWeightsSingleLine();

                        }
                    }
                } else {
                    showErrorMessageIfPossible(e);
                }
            });

        }
    }
    /**
     * The first save starts without a callback, and only the second save reports its result. The
     * session is logged out either way, so the user must sign in again after verifying.
     */
    private void resendVerificationEmail(String email, SweetAlertDialog sDialog) {
        sDialog.dismissWithAnimation();
        // switch the email away and back so that saving it sends a new verification mail
        ParseUser user = ParseUser.getCurrentUser();
        // This is the user that logInInBackground just made current.
        String actualEmail = user.getEmail();
        String randomEmail = "random" + actualEmail;

        user.setEmail(randomEmail);
        user.saveInBackground();
        user.setEmail(actualEmail);
        user.saveInBackground((e) -> {
            if (e == null) {
                Toast.makeText(this, "Verification Email sent", Toast.LENGTH_SHORT).show();
                ParseUser.logOut();
            }   else {
                showErrorMessageIfPossible(e);
                ParseUser.logOut();
            }
        });
    }

    /**
     * The localized message is preferred, with getMessage as a fallback. If both are null, no
     * toast is shown.
     */
    private void showErrorMessageIfPossible(ParseException e) {
        String error = e.getLocalizedMessage();
        if (error == null) {
            error = e.getMessage();
        }
        if (error != null) {
            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
        }
    }

    private void showValidationToast(int stringRes) {
        Toast.makeText(LoginActivity.this, stringRes, Toast.LENGTH_SHORT).show();
    }

    private void showDialog() {
        // The isShowing checks make repeated show and hide calls harmless.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // dismiss() takes its window away before the activity can finish; showDialog can
                // show the same instance again.
                progressDialog.dismiss();
            }
        }
    }



}
