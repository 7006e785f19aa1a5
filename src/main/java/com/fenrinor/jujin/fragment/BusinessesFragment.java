/*
 * Shows one of two content areas inside the inflated layout and switches between them when either
 * title text view is clicked. onCreateView finds the views, and onActivityCreated selects the
 * "tuan" area before it attaches the click listeners. Each switch hides the other area, swaps the
 * title background and trades the text colors of the two titles.
 */
package com.fenrinor.jujin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.jujin.R;

public class BusinessesFragment extends Fragment implements View.OnClickListener{
	private TextView mTuanTv;
	private TextView mAllTv;
	private View tuanFragment;
	private View allFragment;
	private LinearLayout mTitlebgLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View v = inflater.inflate(R.layout.fragment_businesses, null);
		 initviews(v);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views were looked up in onCreateView, so they exist here; the first area is shown
		// before any click can arrive.
		startTuanFrgment();
		initListener();
	}
	private void initListener() {
		mTuanTv.setOnClickListener(this);
		mAllTv.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
	
	}
	private void initviews(View v) {
		mTitlebgLayout = (LinearLayout) v.findViewById(R.id.businesses_title_layout);
		mTuanTv = (TextView) v.findViewById(R.id.businesses_tuan_tv);
		mAllTv = (TextView) v.findViewById(R.id.businesses_all_tv);
		tuanFragment = v.findViewById(R.id.content_tuan);
		allFragment = v.findViewById(R.id.content_all);
	}
	
	//团购商家视图
	public void startTuanFrgment(){
		tuanFragment.setVisibility(View.VISIBLE);
		allFragment.setVisibility(View.GONE);
		mTitlebgLayout.setBackgroundResource(R.drawable.businesses_tungou_bg);
		mTuanTv.setTextColor(android.graphics.Color.WHITE);
		// startAllFrgment mirrors this: the selected title turns white and the other takes the
		// fixed ARGB color 0xffbe171e.
		mAllTv.setTextColor(0xffbe171e);
	}
	//全部商家视图
	public void startAllFrgment(){
		tuanFragment.setVisibility(View.GONE);
		allFragment.setVisibility(View.VISIBLE);
		mTitlebgLayout.setBackgroundResource(R.drawable.businesses_all_bg);
		mTuanTv.setTextColor(0xffbe171e);
		mAllTv.setTextColor(android.graphics.Color.WHITE);
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by identity, and a click from any other view does nothing.
		if (v == mTuanTv) {
			startTuanFrgment();
		}else if (v == mAllTv) {
			startAllFrgment();
		}
	}
	

}
