/*
 * Full-screen gallery that gets an ordered list of image URLs and a start index through the Intent
 * and pages through them with a ViewPager. The indicator shows the 1-based page number and the
 * total, and is kept in step with the selected page. Each page tries the ImageCache first and
 * otherwise asks Core.setNetworkImage to load the image. In that case a loading view stays up
 * until the handler passed along receives a message.
 */
package com.fenrinor.jujin.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;

import java.util.ArrayList;

/**
 * 相册大图：每页一张图片，从image_index开始
 */
public class ImagePagerActivity extends FragmentActivity {

	private ViewPager mPager;
	private TextView mIndicator;
	private ArrayList<String> mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// Must be non-null, since the page count and every indicator update read its size.
		mUrls = getIntent().getStringArrayListExtra("image_urls");
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so the first page shows as 1 of the total.
				mIndicator.setText(getString(R.string.viewpager_indicator, position + 1, mUrls.size()));
			}
		});
		// The indicator is also set by hand below, because moving a fresh pager to index 0 does
		// not change the page and so does not reach onPageSelected.
		int index = getIntent().getIntExtra("image_index", 0);
		mPager.setCurrentItem(index);
		mIndicator.setText(getString(R.string.viewpager_indicator, index + 1, mUrls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with the container as parent so the layout params fit it, but not attached;
			// the page is added explicitly below.
			View page = getLayoutInflater().inflate(R.layout.image_detail_fragment, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final View loading = page.findViewById(R.id.loading);
			String url = mUrls.get(position);
			Bitmap bitmap = ImageCache.getInstance(ImagePagerActivity.this).getBitmapFromCache(url,
					Utils.ImageType.ImagePortrait, true);
			if (bitmap == null) {
				loading.setVisibility(View.VISIBLE);
				// Hides the loading view on whatever message arrives, success or failure, so the
				// spinner does not outlast the download.
				Core.getInstance().setNetworkImage(new Handler() {
					public void handleMessage(Message msg) {
						loading.setVisibility(View.GONE);
					}
				}, imageView, url, Utils.ImageType.ImagePortrait, true);
			} else {
				loading.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
			}
			container.addView(page);
			// The page view itself is the key that isViewFromObject compares against and that
			// destroyItem removes.
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
