/*
 * Runs a four-tab home screen where each tab is a layout in the activity's own view tree, not a
 * fragment transaction. onCreate looks up every view once, wires the four tab buttons to onClick,
 * and picks the first tab from the "mine" intent flag. Each start*Fragment method shows one
 * content view, hides the other three and restyles all four tab icons and labels, so the screen
 * never depends on which tab came before. The Back key is captured to ask before ending the whole
 * process.
 */
package com.fenrinor.jujin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Tab buttons that receive clicks; the "mine" one is a FrameLayout, so each cast in initviews
	 * must match the view type in activity_main or it throws ClassCastException.
	 */
	private RelativeLayout mTuangouLayout, mBusinessesLayout,
			mMoreLayout;
	private FrameLayout mMineLayout;
	/**
	 * Content containers toggled between VISIBLE and GONE; exactly one is visible after any
	 * start*Fragment call.
	 */
	private View mTuangouFragment, mBusinessesFragment, mMineFragment,moreFragment;
	private ImageView mTuangouImg, mBusinessesImg, mMineImg,mMoreImg;
	private TextView mTuangouTv, mBusinessesTv, mMineTv,mMoreTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initviews();
		initListener();
		// Only the exact string "mine" opens the mine tab; a missing extra (null) or any other
		// value falls back to the tuangou tab, and the constant-first equals avoids a
		// NullPointerException on null.
		String flag = getIntent().getStringExtra("flag");
		if ("mine".equals(flag)) {
			startMineFragment();
		} else {
			startTuangouFragment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initListener() {
		mTuangouLayout.setOnClickListener(this);
		mBusinessesLayout.setOnClickListener(this);
		mMineLayout.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);
	}

	/**
	 * Converts pixels to density-independent pixels, rounding to nearest by adding 0.5 before
	 * truncation; e.g. density 1.5 and 10 px gives 6.67 + 0.5 = 7.17, returned as 7.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Must run before initListener and before any start*Fragment call, or those dereference null
	 * fields.
	 */
	private void initviews() {
		mTuangouLayout = (RelativeLayout) findViewById(R.id.main_tuangou_layout);
		mTuangouImg = (ImageView) findViewById(R.id.main_tuangou_img);
		mTuangouTv = (TextView) findViewById(R.id.main_tuangou_tv);
		mBusinessesLayout = (RelativeLayout) findViewById(R.id.main_businesses_layout);
		mBusinessesImg = (ImageView) findViewById(R.id.main_businesses_img);
		mBusinessesTv = (TextView) findViewById(R.id.main_businesses_tv);
		mMineLayout = (FrameLayout) findViewById(R.id.main_me_layout);
		mMineImg = (ImageView) findViewById(R.id.main_me_img);
		mMineTv = (TextView) findViewById(R.id.main_me_tv);
		mMoreLayout  = (RelativeLayout) findViewById(R.id.main_more_layout);
		mMoreImg  = (ImageView) findViewById(R.id.main_more_img);
		mMoreTv  = (TextView) findViewById(R.id.main_more_tv);
		
		mTuangouFragment = findViewById(R.id.content_tuangou);
		mBusinessesFragment = findViewById(R.id.content_businesses);
		mMineFragment = findViewById(R.id.content_mine);
		moreFragment = findViewById(R.id.content_more);
	}

	/**
	 * Every tab's visibility and style is set explicitly rather than only the old and new tab, so
	 * the method gives the same result whatever state the screen was in.
	 */
	public void startTuangouFragment() {
		mTuangouFragment.setVisibility(View.VISIBLE);
		mBusinessesFragment.setVisibility(View.GONE);
		mMineFragment.setVisibility(View.GONE);
		moreFragment.setVisibility(View.GONE);
		
		mTuangouImg.setBackgroundResource(R.drawable.img_tuangou_pressed);
		// The selected tab uses 0xFFFE4E5B for its label while the other three use 0xFF999999; the
		// four start methods must keep these pairs in step.
		mTuangouTv.setTextColor(0xFFFE4E5B);
		mBusinessesImg.setBackgroundResource(R.drawable.img_businesses_normal);
		mBusinessesTv.setTextColor(0xFF999999);
		mMineImg.setBackgroundResource(R.drawable.img_me_normal);
		mMineTv.setTextColor(0xFF999999);
		mMoreImg.setBackgroundResource(R.drawable.img_more_normal);
		mMoreTv.setTextColor(0xFF999999);
	}

	public void startBusinessesFragment() {
		mTuangouFragment.setVisibility(View.GONE);
		mBusinessesFragment.setVisibility(View.VISIBLE);
		mMineFragment.setVisibility(View.GONE);
		moreFragment.setVisibility(View.GONE);
		
		mTuangouImg.setBackgroundResource(R.drawable.img_tugou_normal);
		mTuangouTv.setTextColor(0xFF999999);
		mBusinessesImg.setBackgroundResource(R.drawable.img_businesses_pressed);
		mBusinessesTv.setTextColor(0xFFFE4E5B);
		mMineImg.setBackgroundResource(R.drawable.img_me_normal);
		mMineTv.setTextColor(0xFF999999);
		mMoreImg.setBackgroundResource(R.drawable.img_more_normal);
		mMoreTv.setTextColor(0xFF999999);
	}

	public void startMineFragment() {
		mTuangouFragment.setVisibility(View.GONE);
		mBusinessesFragment.setVisibility(View.GONE);
		mMineFragment.setVisibility(View.VISIBLE);
		moreFragment.setVisibility(View.GONE);
		
		mTuangouImg.setBackgroundResource(R.drawable.img_tugou_normal);
		mTuangouTv.setTextColor(0xFF999999);
		mBusinessesImg.setBackgroundResource(R.drawable.img_businesses_normal);
		mBusinessesTv.setTextColor(0xFF999999);
		mMineImg.setBackgroundResource(R.drawable.img_me_pressed);
		mMineTv.setTextColor(0xFFFE4E5B);
		mMoreImg.setBackgroundResource(R.drawable.img_more_normal);
		mMoreTv.setTextColor(0xFF999999);
	}
	
	/**
	 * Same pattern as the other start methods, with only the more tab shown and highlighted.
	 */
	public void startMoreFragment() {
		mTuangouFragment.setVisibility(View.GONE);
		mBusinessesFragment.setVisibility(View.GONE);
		mMineFragment.setVisibility(View.GONE);
		moreFragment.setVisibility(View.VISIBLE);
		
		mTuangouImg.setBackgroundResource(R.drawable.img_tugou_normal);
		mTuangouTv.setTextColor(0xFF999999);
		mBusinessesImg.setBackgroundResource(R.drawable.img_businesses_normal);
		mBusinessesTv.setTextColor(0xFF999999);
		mMineImg.setBackgroundResource(R.drawable.img_me_normal);
		mMineTv.setTextColor(0xFF999999);
		mMoreImg.setBackgroundResource(R.drawable.img_more_pressed);
		mMoreTv.setTextColor(0xFFFE4E5B);
	}

	@Override
	public void onClick(View v) {
		// Only the four tab layouts registered in initListener are handled; clicks from any other
		// view are ignored.
		switch (v.getId()) {
		case R.id.main_tuangou_layout:
			startTuangouFragment();
			break;
		case R.id.main_businesses_layout:
			startBusinessesFragment();
			break;
		case R.id.main_me_layout:
			startMineFragment();
			break;
		case R.id.main_more_layout:
			startMoreFragment();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every Back key-down opens the exit dialog and consumes the key, so only the dialog's
		// answer leaves.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exitWithQuery();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The negative button has no listener, so cancel just dismisses the dialog; only the positive
	 * button reaches exit.
	 */
	private void exitWithQuery() {
		AlertDialog.Builder exitQueryDialog = new AlertDialog.Builder(this);
		exitQueryDialog.setMessage("确定退出程序吗？");
		exitQueryDialog.setNegativeButton(R.string.cancel, null);
		exitQueryDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exit();
			}
		});
		exitQueryDialog.show();
	}
	
	/**
	 * finish closes this activity, then killProcess ends the whole app process, including any
	 * other activities still on the back stack.
	 */
	private void exit() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
