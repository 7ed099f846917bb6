/*
 * Shows one image from the shared RoomieApp.houseImages list, picked by the "position" argument,
 * with a gray placeholder while Picasso loads it.
 */
package nl.taltanor.RoomEasy.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;

public class ScreenSlidePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);

        // getInt gives 0 when "position" is missing.
        int pos = getArguments().getInt("position");
        ImageView imgSlide = (ImageView) rootView.findViewById(R.id.img_sliding);

        // When the list is null the ImageView stays empty; otherwise position must be a valid
        // index into it.
        if(RoomieApp.houseImages!=null){
            Picasso.with(getActivity()).load(RoomieApp.houseImages.get(pos)).fit().centerCrop().
                placeholder(R.color.gray_btn_bg_color).into(imgSlide);
        }


        return rootView;
    }
}
