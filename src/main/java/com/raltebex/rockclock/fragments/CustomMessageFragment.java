package com.raltebex.rockclock.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.raltebex.rockclock.R;
import com.raltebex.rockclock.d.HeroSlide;
import com.raltebex.rockclock.util.FileUtil;
import com.raltebex.rockclock.util.StringUtils;

/**
 * Shows one homescreen message. The arguments must hold a HeroSlide under "message";
 * without one, the view setup throws NullPointerException.
 */
public class CustomMessageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_homescreen_messages_custom, container, false);

        final HeroSlide slide = (HeroSlide) getArguments().getSerializable("message");

        final ViewGroup messageContainerView = (ViewGroup) view.findViewById(R.id.container_motd);
        ImageView heroImageView = (ImageView) view.findViewById(R.id.hero_image);


        // The image comes from a local path derived from description. A blank path leaves the
        // layout's own image.
        String imagePath = FileUtil.getHomescreenImagePath(slide.description, getActivity());
        if (!StringUtils.isBlank(imagePath))
        {
            heroImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }

        // The container is clickable only when actionUrl is not blank. A tap opens the link only if
        // it is a valid URL.
        if (!StringUtils.isBlank(slide.actionUrl)) {
            messageContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (slide.actionUrl != null && URLUtil.isValidUrl(slide.actionUrl)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(slide.actionUrl));
                        startActivity(browserIntent);
                    }
                }
            });
        }

        return view;
    }


}
