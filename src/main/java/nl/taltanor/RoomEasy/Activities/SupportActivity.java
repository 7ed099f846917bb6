/*
 * Lets the user type a message to support and hands it to a mail app. Each tap on send starts a
 * new mail intent carrying the current text.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * A plain support screen from which the user can write to support: the message goes to the mail
 * app, addressed to support.
 */
public class SupportActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        setContentView(R.layout.activity_support);
        edtMessage = (EditText) findViewById(R.id.support_message);
        findViewById(R.id.support_send).setOnClickListener(this);
        AppUtils.sendAnalyticsAction(Constants.ACTION_SUPPORT);
    }

    @Override
    public void onClick(View v) {
        // ACTION_SENDTO with a mailto: URI is only offered to apps that handle mail, and the
        // address comes from the support_email string.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject));
        // The body is whatever is typed when tapped; empty text is sent as an empty body.
        intent.putExtra(Intent.EXTRA_TEXT, edtMessage.getText().toString());
        startActivity(intent);
    }
}
