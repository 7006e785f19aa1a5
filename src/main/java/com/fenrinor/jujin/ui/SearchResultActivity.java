/*
 * Shows results for the keyword passed in the "hotkey" extra, with two tabs sharing one frame. The
 * businesses tab opens first. Each switch builds a fresh fragment with the keyword as its "key"
 * argument and replaces the frame content. It also swaps the title bar background and the two tab
 * text colors.
 */
package com.fenrinor.jujin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.fragment.SearchResultBusinessesFragment;
import com.fenrinor.jujin.fragment.SearchResultTuanFragmet;

public class SearchResultActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageButton mBackImg;
	private TextView mBusinessesTv;
	private TextView mTuanTv;
	private LinearLayout mTitleBarBg;
	private TextView mSearchContentTv;
	
	private String hotKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		// If the extra is absent, hotKey is null, and that null is passed on to both fragments and
		// to the label.
		hotKey = getIntent().getStringExtra("hotkey");
		initViews();
		initListener();
		startBusinessesFragment();
		mSearchContentTv.setText("当前搜索:"+hotKey);
	}
	
	private void initListener() {
		mBackImg.setOnClickListener(this);
		mTuanTv.setOnClickListener(this);
		mBusinessesTv.setOnClickListener(this);
	}
	
	private void initViews() {
		mBackImg = (ImageButton) findViewById(R.id.searchresult_back_img);
		mTitleBarBg = (LinearLayout) findViewById(R.id.searchresult_title_layout);
		mBusinessesTv = (TextView) findViewById(R.id.searchresult_tv);
		mTuanTv = (TextView) findViewById(R.id.searchresult_tuan_tv);
		mSearchContentTv = (TextView) findViewById(R.id.searchresult_content_tv);
	}
	
	public void startBusinessesFragment() {
		SearchResultBusinessesFragment fragment = new SearchResultBusinessesFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", hotKey);
		fragment.setArguments(bundle);
		// commitAllowingStateLoss does not throw if state was already saved; a transaction
		// committed then may be lost when the activity is restored.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.searchcontent_frame, fragment,
						"businesses_fragment").commitAllowingStateLoss();
		mTitleBarBg.setBackgroundResource(R.drawable.businesses_tungou_bg);
		// The selected tab's text turns white (0xffffffff) and the other takes 0xffbe171e;
		// startTuanFragment swaps the two.
		mTuanTv.setTextColor(0xffbe171e);
		mBusinessesTv.setTextColor(0xffffffff);
	}
	
	public void startTuanFragment() {
		SearchResultTuanFragmet fragment = new SearchResultTuanFragmet();
		Bundle bundle = new Bundle();
		bundle.putString("key", hotKey);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.searchcontent_frame, fragment, "tuan_fragment")
				.commitAllowingStateLoss();
		mTitleBarBg.setBackgroundResource(R.drawable.businesses_all_bg);
		mTuanTv.setTextColor(0xffffffff);
		mBusinessesTv.setTextColor(0xffbe171e);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab already shown still replaces it with a new fragment, which reloads its
		// results.
		if(v == mBackImg) {
			finish();
		} else if(v ==  mBusinessesTv) {
			startBusinessesFragment();
		} else if(v == mTuanTv) {
			startTuanFragment();
		}
	}
}
