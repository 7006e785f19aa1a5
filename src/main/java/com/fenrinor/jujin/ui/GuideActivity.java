/*
 * Shows a three-page swipeable guide of full-screen images and ends it through a button that
 * appears only on the last page. A launch with any "tag" extra other than "more" reads a saved
 * boolean preference; if it is set, the activity starts AreaActivity and finishes. The page-change
 * listener posts delayed messages to the handler, which shows or hides the button. Clicking the
 * button saves the preference (except in "more" mode) and moves on.
 */
package com.fenrinor.jujin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.GuidePagerAdapter;
import com.fenrinor.jujin.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	private int[] ids = { R.drawable.guide_one, R.drawable.guide_two,
			R.drawable.guide_three };
	private List<View> guides = new ArrayList<View>();
	private ViewPager pager;
	private int offset;// 动画图片偏移量
	private int curPos = 0;// 当前页卡编号
	private static final String FLAG = "flag";
	private boolean fromMore = false;
	private final static int TO_THE_END = 0;// 滑到引导页最后一页
	private final static int LEAVE_FROM_END = 1;// 不在引导页最后一页
	private ImageButton mImageBtn;

	/**
	 * Runs the delayed show and hide requests posted from onPageSelected, so the button appears
	 * only after the user has stayed on the last page for 500 ms.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TO_THE_END) {
				mImageBtn.setVisibility(View.VISIBLE);
			} else if (msg.what == LEAVE_FROM_END) {
				mImageBtn.setVisibility(View.GONE);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();

		// A missing tag counts as a first-run launch: once the button has saved FLAG as true,
		// later launches skip straight to AreaActivity.
		String tag = getIntent().getStringExtra("tag");
		if ("more".equals(tag)) {
			fromMore = true;
		} else {
			fromMore = false;
			// 已看过引导页则直接进入下一页面
			if (PreferenceUtils.getPrefBoolean(this, FLAG, false)) {
				Intent i = new Intent(this, AreaActivity.class);
				startActivity(i);
				finish();
			}
		}

		// Builds one page per entry in ids, in array order, each stretched to fill the pager with
		// FIT_XY.
		for (int i = 0; i < ids.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(ids[i]);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			guides.add(iv);
		}

		GuidePagerAdapter adapter = new GuidePagerAdapter(guides);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// 滑动动画
				moveCursorTo(position);
				// 到达最后一页显示btn
				if (position == ids.length - 1) {
					// With three images, selecting index 2 schedules TO_THE_END after 500 ms.
					handler.sendEmptyMessageDelayed(TO_THE_END, 500);
				} else if (curPos == ids.length - 1) {
					// 还没显示的按钮不再显示
					handler.removeMessages(TO_THE_END);
					// Reached only when leaving the last page, because curPos still holds the
					// previous index. The removeMessages call above it keeps a swipe away within
					// 500 ms from later showing the button.
					handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}
				// Updated last, because both checks above compare against the page being left.
				curPos = position;
			}

		});

	}

	/**
	 * 滑动动画方法
	 * 
	 * @param position
	 */
	private void moveCursorTo(int position) {
		TranslateAnimation animation = new TranslateAnimation(offset * curPos,
				offset * position, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
	}

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.contentPager);
		mImageBtn = (ImageButton) findViewById(R.id.guide_btn);

		mImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In "more" mode the button only closes the guide: no flag is saved and
				// AreaActivity is not started.
				if (!fromMore) {
					// 记录已看过引导页
					PreferenceUtils.setPrefBoolean(GuideActivity.this, FLAG,
							true);
					Intent i = new Intent(GuideActivity.this, AreaActivity.class);
					startActivity(i);
				}
				finish();
			}
		});

	}

}
