/*
 * Fills one page of a four-page walkthrough, choosing image, header and subtitle from the
 * "position" and "isLandlord" arguments. Landlords and tenants get separate images and header
 * strings but the same four subtitle strings. Every page from 0 to 3 shows the header and hides
 * the app logo. Any other position leaves the inflated layout as it is.
 */
package nl.taltanor.RoomEasy.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.taltanor.RoomEasy.R;

public class TenantWalkthroughFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TenantWalkthroughFragment.
     */
    public static TenantWalkthroughFragment newInstance(String param1, String param2) {
        // The bundle holds only the param1 and param2 keys, which onCreateView does not read. A
        // fragment made here therefore gets position 0 and isLandlord false, and shows the first
        // tenant page.
        TenantWalkthroughFragment fragment = new TenantWalkthroughFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }



    public TenantWalkthroughFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tenant_walkthrough, container, false);
        // All four views must exist in fragment_tenant_walkthrough, since they are used without
        // null checks once a branch matches.
        TextView txtHeaderTitle = (TextView) rootView.findViewById(R.id.header_title);
        TextView txtSubTitle = (TextView) rootView.findViewById(R.id.subtitle);
        ImageView imgAppLogo = (ImageView) rootView.findViewById(R.id.app_logo);
        ImageView imgWalkthrough = (ImageView) rootView.findViewById(R.id.walkthrough_img);
        // Both come from arguments the caller must set. A missing "position" reads as 0 and a
        // missing "isLandlord" as false, which selects the tenant pages.
        int pos = getArguments().getInt("position");
        boolean isLandlord = getArguments().getBoolean("isLandlord");
        if(isLandlord){
            // Landlord pages pair landlord_walkthrough header strings with the tenant_walkthrough
            // subtitle strings at the same index.
            if(pos == 0){
                // Visibility is set inside each branch rather than once before the if, so
                // positions outside 0 to 3 keep the layout's own visibility.
                txtHeaderTitle.setVisibility(View.VISIBLE);
                imgAppLogo.setVisibility(View.GONE);
                imgWalkthrough.setImageDrawable(getResources().getDrawable(R.drawable.landlord_walkthrough_1_xhdpi));
                txtHeaderTitle.setText(getActivity().getResources().getString(R.string.landlord_walkthrough_1));
                txtSubTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_1));
            }else  if(pos == 1){
                // From here on the image is set before the visibility changes. The order has no
                // effect on the result, since all calls run before the view is returned.
                imgWalkthrough.setImageDrawable(getResources().getDrawable(R.drawable.landlord_walkthrough_2_xhdpi));
                txtHeaderTitle.setVisibility(View.VISIBLE);
                imgAppLogo.setVisibility(View.GONE);
                txtHeaderTitle.setText(getActivity().getResources().getString(R.string.landlord_walkthrough_2));
                txtSubTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_2));

            }else  if(pos == 2){
                imgWalkthrough.setImageDrawable(getResources().getDrawable(R.drawable.landlord_walkthrough_3_xhdpi));
                txtHeaderTitle.setVisibility(View.VISIBLE);
                imgAppLogo.setVisibility(View.GONE);
                txtHeaderTitle.setText(getActivity().getResources().getString(R.string.landlord_walkthrough_3));
                txtSubTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_3));
            }else  if(pos == 3){
                // Position 3 is the last page handled; a pager offering more pages would show the
                // bare layout from position 4 on.
                imgWalkthrough.setImageDrawable(getResources().getDrawable(R.drawable.landlord_walkthrough_4_xhdpi));
                txtHeaderTitle.setVisibility(View.VISIBLE);
                imgAppLogo.setVisibility(View.GONE);
                txtHeaderTitle.setText(getActivity().getResources().getString(R.string.landlord_walkthrough_4));
                txtSubTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_4));
            }
        }else {
            // Tenant pages use the tenant_walkthrough_title strings for the header and the same
            // subtitle strings as the landlord pages.
            if(pos == 0){
                txtHeaderTitle.setVisibility(View.VISIBLE);
                imgAppLogo.setVisibility(View.GONE);
                imgWalkthrough.setImageDrawable(getResources().getDrawable(R.drawable.tenant_walkthrough_1_xhdpi));
                txtHeaderTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_title_1));
                txtSubTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_1));
            }else if(pos == 1){
                imgWalkthrough.setImageDrawable(getResources().getDrawable(R.drawable.tenant_walkthrough_2_xhdpi));
                txtHeaderTitle.setVisibility(View.VISIBLE);
                imgAppLogo.setVisibility(View.GONE);
                txtHeaderTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_title_2));
                txtSubTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_2));
            }else if(pos == 2){
                imgWalkthrough.setImageDrawable(getResources().getDrawable(R.drawable.tenant_walkthrough_3_xhdpi));
                txtHeaderTitle.setVisibility(View.VISIBLE);
                imgAppLogo.setVisibility(View.GONE);
                txtHeaderTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_title_3));
                txtSubTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_3));
            }else if(pos == 3){
                imgWalkthrough.setImageDrawable(getResources().getDrawable(R.drawable.tenant_walkthrough_4_xhdpi));
                txtHeaderTitle.setVisibility(View.VISIBLE);
                imgAppLogo.setVisibility(View.GONE);
                txtHeaderTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_title_4));
                txtSubTitle.setText(getActivity().getResources().getString(R.string.tenant_walkthrough_4));
            }
        }

        // The view is returned with all content already set; nothing here loads asynchronously.
        return rootView;
    }

}
