package nl.taltanor.RoomEasy.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseObject;

import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * The landlord's swiping screen: one tenant at a time, like, pass or favourite.
 */
public class LandlordFindYourRoomieActivity extends AppCompatActivity {

    // The tenant to show first when opened from the favourites (extra "fromFavorites").
    public static ParseObject showFavoriteTenant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
    }
}
