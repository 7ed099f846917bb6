package nl.taltanor.RoomEasy.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseObject;

import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * The tenant's swiping screen: one house at a time, like, pass or favourite.
 */
public class TenantFindYourRoomieActivity extends AppCompatActivity {

    // The house to show first when opened from the favourites (extra "fromFavorites").
    public static ParseObject showFavoriteHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
    }
}
