/*
 * Pages through a fixed array of bitmaps, showing each in a center-cropped ImageView. A tap on the
 * page at position 3 opens MainActivity2 and finishes the host activity, so context must be an
 * Activity. The pager creates and removes pages through instantiateItem and destroyItem, and each
 * view serves as its own page key.
 */
package com.jalsavik.zhaimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsavik.zhaimao.activity.MainActivity2;

import java.util.ArrayList;
import java.util.List;

public class GuideViewAdapter extends PagerAdapter {
	private Bitmap[] bitMaps;
	private List<ImageView> mImageViews;
	private Context context;
	public int index;

	public GuideViewAdapter(Context context, Bitmap[] bitMaps) {
		this.bitMaps = bitMaps;
		mImageViews = new ArrayList<ImageView>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return bitMaps.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view returned by instantiateItem for this page
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitMaps[position]);
		container.addView(imageView);
		mImageViews.add(imageView);
		// Holds the last page built, which can be a neighbor the pager preloaded rather than the
		// one on screen.
		index = position;
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("------bitMaps.length-1", (bitMaps.length - 1)+"");
				// Fixed at 3: with four bitmaps that is the last page, and with fewer no tap does
				// anything.
				if (position == 3)
				{
					Intent mIntent = new Intent(context, MainActivity2.class);
					context.startActivity(mIntent);
					((Activity) context).finish();
				}
			}
		});
		return imageView;
	}
}
