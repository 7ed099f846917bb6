/*
 * Supplies image pages for a view pager. pagerAdapter gathers a ParseObject's photo URLs and
 * creates one fragment per page, each carrying its position and the whole URL list in its
 * arguments. Each page loads its URL with Picasso. Tapping a page opens HouseImageSliderActivity
 * at the same position with the same list.
 */
package nl.taltanor.RoomEasy.Fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.Activities.HouseImageSliderActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class ScreenSlideFragmentByUrls extends Fragment {

    Drawable drawable;

    /**
     * A page for each of the object's photos key0 to key9, or one page with the placeholder when
     * it has none.
     */
    public static FragmentStatePagerAdapter pagerAdapter(FragmentManager fm, ParseObject object, String key) {
        ArrayList<String> imgList = new ArrayList<>();
        // Keys are key followed by a digit. With key "image" and files only on image0 and image3,
        // the list holds two URLs at positions 0 and 1, because empty slots leave no gaps.
        for (int i = 0; i < 10; i++) {
            ParseFile file = object.getParseFile(key + i);
            if (file != null)
                imgList.add(file.getUrl());
        }
        return new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new ScreenSlideFragmentByUrls();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putStringArrayList("imgList", imgList);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                // At least one page, so an object with no photos still shows a page; that page
                // gets position 0 and an empty list.
                return Math.max(imgList.size(), 1);
            }
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        // Loaded before the Picasso call below, which uses it as the placeholder.
        drawable = getActivity().getResources().getDrawable(R.drawable.no_img);

        final ArrayList<String> imgList = getArguments().getStringArrayList("imgList");
        final int pos = getArguments().getInt("position");
        WriteLog.Print("imglist size is "+(imgList == null ? 0 : imgList.size()));
        ImageView imgSlide = (ImageView) rootView.findViewById(R.id.img_sliding);
        imgSlide.setOnClickListener(v -> {
            //open up a full screen slide show activity
            Intent intent = new Intent(getActivity(),HouseImageSliderActivity.class);
            intent.putExtra("position",pos);
            intent.putExtra("imgList",imgList);
            startActivity(intent);
        });
        // For a non-empty list, pos is in range because getCount equals the list size. The empty
        // case is the single fallback page from getCount.
        if(imgList!=null && imgList.size()>0){
            Picasso.with(getActivity()).load(imgList.get(pos)).fit().centerCrop().
                    placeholder(drawable).into(imgSlide);
        }else{
            //no images, show the default image
            Picasso.with(getActivity()).load(R.drawable.noprofileimage).fit().centerCrop().into(imgSlide);
        }

        return rootView;
    }

}
