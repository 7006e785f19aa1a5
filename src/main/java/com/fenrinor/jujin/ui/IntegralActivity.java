/*
 * Shows a points total and opens related screens. The value comes from the "integral" string
 * extra, and "0" is shown when it is missing or empty. Clicks on the back image close the screen,
 * the record row opens IntegralRecordActivity, and the info row opens WebActivity.
 */
package com.fenrinor.jujin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.jujin.R;

public class IntegralActivity extends Activity implements View.OnClickListener {
	private ImageView mBackImg;// 返回键
	private LinearLayout mRecordLayout;// 领取记录
	private LinearLayout mInfoLayout;// 积分说明
	private TextView mExistingTv;// 当前积分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		String integal = getIntent().getStringExtra("integral");
		
		// Must run before setclick and the setText calls below, because both use the view fields
		// it fills.
		initviews();
		setclick();
		if (!TextUtils.isEmpty(integal)) {
			mExistingTv.setText(integal);
		} else {
			mExistingTv.setText("0");
		}
	}

	private void setclick() {
		mBackImg.setOnClickListener(this);
		mRecordLayout.setOnClickListener(this);
		mInfoLayout.setOnClickListener(this);

	}

	private void initviews() {
		mBackImg = (ImageView) findViewById(R.id.integral_back_img);
		mRecordLayout = (LinearLayout) findViewById(R.id.integral_record_layout);
		mExistingTv = (TextView) findViewById(R.id.integral_existing_tv);
		mInfoLayout=(LinearLayout) findViewById(R.id.integral_intro_layout);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackImg) {
			this.finish();
		} else if (v == mRecordLayout) {
			Intent intent=new Intent(IntegralActivity.this,IntegralRecordActivity.class);
			startActivity(intent);
		}else if (v==mInfoLayout) {
			Intent intent=new Intent(IntegralActivity.this,WebActivity.class);
			// Sends WebActivity the int extra "label" with the value 4 from this info row.
			intent.putExtra("label", 4);
			startActivity(intent);
		}
	}
}
