/*
 * Shows one image full screen, scaled to fit, loaded by Picasso from the "path" argument with a
 * placeholder drawable until it arrives. Tapping the image finishes the hosting activity.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.breadQ.R;
import com.squareup.picasso.Picasso;

public class Fragment_Big_Image extends  Fragment{
	public ImageView view;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (ImageView) inflater.inflate(R.layout.big_photo_iv, null);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The fragment must be created with an arguments Bundle, otherwise getArguments returns
		// null and this line throws.
		final String  path = getArguments().getString("path");
		Picasso.with(getActivity())
		  .load(path)
		  .placeholder(R.drawable.moren)
		  .into(view);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
}
