/*
 * Shows a swipeable gallery of remote images with a position counter such as 2/5. init builds full
 * URLs from the relative paths in the imgPath extra. initViewPager loads them through
 * UrlPagerAdapter and opens at the index given in the press extra, and onPageSelected keeps the
 * counter in step.
 */
package com.rentalia.android.yuefm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalia.android.yuefm.R;
import com.rentalia.android.yuefm.widget.GalleryViewPager;
import com.rentalia.android.yuefm.widget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowPictureActivity extends Activity implements ViewPager.OnPageChangeListener {
	private GalleryViewPager vPagerShowPicture;
	private List<ImageView> imgDot = new ArrayList<ImageView>();
	private List<String> imgPath = new ArrayList<String>();
	private TextView tvPromptNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_picture);
		init();
	}

	private void init() {
		tvPromptNumber = (TextView) findViewById(R.id.tv_prompt_number);
		vPagerShowPicture = (GalleryViewPager) findViewById(R.id.vpager_show_picture);
		String[] imgStrs = getIntent().getStringArrayExtra("imgPath");
		// Requires the imgPath extra. Order is kept, so page i shows imgStrs[i].
		for (int i = 0; i < imgStrs.length; i++) {
			imgPath.add("http://images.example"+imgStrs[i]);
		}
		initViewPager();
	}
	private void initViewPager() {
		UrlPagerAdapter adapter = new UrlPagerAdapter(this, imgPath);
		// Keeps up to three pages on each side of the current one alive.
		vPagerShowPicture.setOffscreenPageLimit(3);
		vPagerShowPicture.setAdapter(adapter);
		int press = getIntent().getIntExtra("press", 0);
		vPagerShowPicture.setCurrentItem(press);
		vPagerShowPicture.setOnPageChangeListener(this);
		// Set here because setCurrentItem runs before the listener is attached. For example, press
		// 0 with four images reads 1/4.
		tvPromptNumber.setText((press + 1) + "/" + imgPath.size());
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		tvPromptNumber.setText((position + 1) + "/" + imgPath.size());
	}
}
