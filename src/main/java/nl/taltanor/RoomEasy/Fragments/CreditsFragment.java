/*
 * Shows the current user's credit count and three purchase buttons. Each button press goes to a
 * PurchaseListener as request code 1, 2 or 3. The host sets the listener with setPurchaseListener,
 * and with no listener set the presses do nothing. The count is read from the current ParseUser's
 * "credits" field when the view is built. The static updateCredits later overwrites it through a
 * TextView reference that all instances share.
 */
package nl.taltanor.RoomEasy.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.parse.ParseUser;

import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class CreditsFragment extends Fragment implements View.OnClickListener{


    View rootView;
    /**
     * Static so updateCredits can reach it without an instance; each onCreateView replaces it with
     * the newly inflated view.
     */
    static TextView txtAvailableCredits;

    public interface PurchaseListener{
        /**
         * req is 1, 2 or 3, chosen in onClick by which of the three buttons was pressed.
         */
        void onInitiatePurchase(int req);
    }

    PurchaseListener purchaseListener;


    Button btnBuy10Credits;
    Button btnBuy25Credits;
    Button btnBuy50Credits;

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity, since this fragment is the click listener for all
        // three.
        if(v == btnBuy10Credits){
            if(purchaseListener!=null)
                 purchaseListener.onInitiatePurchase(1);
        }else if(v == btnBuy25Credits){
            if(purchaseListener!=null)
                purchaseListener.onInitiatePurchase(2);
        }else if(v == btnBuy50Credits){
            if(purchaseListener!=null)
                purchaseListener.onInitiatePurchase(3);
        }
    }

    public PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public CreditsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_credits, container, false);
        txtAvailableCredits = (TextView) rootView.findViewById(R.id.available_credits);
        btnBuy10Credits = (Button) rootView.findViewById(R.id.buy_10_credits);
        btnBuy25Credits  = (Button) rootView.findViewById(R.id.buy_25_credits);
        btnBuy50Credits = (Button) rootView.findViewById(R.id.buy_50_credits);
        btnBuy10Credits.setOnClickListener(this);
        btnBuy25Credits.setOnClickListener(this);
        btnBuy50Credits.setOnClickListener(this);

        // With no logged-in user the text keeps whatever the layout defines.
        if(ParseUser.getCurrentUser()!=null){
            txtAvailableCredits.setText(String.valueOf(ParseUser.getCurrentUser().getInt("credits")));
        }
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reports a finished purchase. It shows a toast through ProfileActivity.activityContext, which
     * must be set before this runs. It then writes the value into the last inflated credits view,
     * if any view has been created.
     */
    public static void updateCredits(int credits){
        //finally set the new credits to the TextView
        Toast.makeText(ProfileActivity.activityContext,R.string.purchase_successful,Toast.LENGTH_LONG).show();
        WriteLog.Print(" inside update credits "+credits);
        if(txtAvailableCredits!=null){
            txtAvailableCredits.setText(String.valueOf(credits));
        }
    }

}
