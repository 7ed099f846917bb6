package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseUser;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.UI.PredicateLayout;
import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * Asks a new tenant for occupation, studies and interests, then goes on to the tenant home.
 */
public class TagsActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edtOccupation, edtStudies;
    Button btnConfirm;
    PredicateLayout predicateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        setContentView(R.layout.activity_tags);
        AppUtils.setupParent(findViewById(android.R.id.content), this);
        edtOccupation = (EditText) findViewById(R.id.et_occupation);
        edtStudies = (EditText) findViewById(R.id.studies);
        predicateLayout = (PredicateLayout) findViewById(R.id.predicate);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        // One box per tag of arr_tags, in its order, so a box's position is the stored index.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(20, 10);
        for (String tag : getResources().getStringArray(R.array.arr_tags)) {
            CheckBox box = new CheckBox(this);
            box.setText(tag);
            predicateLayout.addView(box, params);
        }
    }

    @Override
    public void onClick(View v) {
        // TenantPreferencesActivity sends a tenant here as long as the occupation is empty.
        if (edtOccupation.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.tenant_enter_occupation, Toast.LENGTH_SHORT).show();
            return;
        }
        // interests are stored as indexes into arr_tags, as the profile pages read them
        ArrayList<Integer> interests = new ArrayList<>();
        for (int i = 0; i < predicateLayout.getChildCount(); i++) {
            if (((CheckBox) predicateLayout.getChildAt(i)).isChecked())
                interests.add(i);
        }
        ParseUser user = ParseUser.getCurrentUser();
        user.put("occupation", edtOccupation.getText().toString().trim());
        user.put("tenantStudies", edtStudies.getText().toString().trim());
        user.put("interests", interests);
        user.saveEventually();
        startActivity(new Intent(this, TenantHomeActivity.class));
        finish();
    }
}
