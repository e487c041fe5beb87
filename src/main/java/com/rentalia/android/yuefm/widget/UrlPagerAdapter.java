/*
 * Pages through a list of image URLs. Each page gets an ImageView created on demand and removed
 * when the pager releases it. The view itself is the page key, which isViewFromObject compares by
 * identity.
 */
package com.rentalia.android.yuefm.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.R;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * One page per URL, each an ImageView filled through App.imageLoader().
 */
public class UrlPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> urls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// The list is read on every call, so a changed list needs notifyDataSetChanged before the
		// pager sees it.
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The load is asynchronous, with R.drawable.img_default passed along and the view wrapped
		// in a SoftReference.
		App.imageLoader().showImageAsyn(new SoftReference<ImageView>(imageView),
				urls.get(position), R.drawable.img_default);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
