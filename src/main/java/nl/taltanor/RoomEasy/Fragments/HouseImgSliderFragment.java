package nl.taltanor.RoomEasy.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.WriteLog;

/**
 * Shows the single image at index "position" of the "imgList" argument.
 */
public class HouseImgSliderFragment extends Fragment{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ArrayList<String> imgList;

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HouseImgSliderFragment.
     */
    public static HouseImgSliderFragment newInstance(String param1, String param2) {
        HouseImgSliderFragment fragment = new HouseImgSliderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HouseImgSliderFragment() {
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
        ViewGroup rootView =  (ViewGroup) inflater.inflate(R.layout.fragment_house_image_slider, container, false);
        // Arguments carry "imgList" as a String ArrayList and "position". Bundle getInt gives
        // 0 when "position" is absent.
        imgList = getArguments().getStringArrayList("imgList");
        int pos = getArguments().getInt("position");
        WriteLog.Print("imglist size is "+(imgList == null ? 0 : imgList.size()));
        ImageView imgSlide = (ImageView) rootView.findViewById(R.id.img_sliding);
        // With a missing or empty list, the ImageView is left blank. Otherwise pos must lie within
        // 0 to size-1.
        if(imgList!=null && imgList.size()>0){
            // Fits and centre-crops the image to the ImageView, showing no_img until it has
            // loaded.
            Picasso.with(getActivity()).load(imgList.get(pos)).fit().centerCrop().
                    placeholder(R.drawable.no_img).into(imgSlide);
        }

        return rootView;
    }

}
