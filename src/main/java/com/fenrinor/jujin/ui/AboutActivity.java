/*
 * Shows the installed version as major, minor and build numbers formatted with
 * Constant.version_info, and closes when the back image is tapped.
 */
package com.fenrinor.jujin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.UpdateProfile;
import com.fenrinor.jujin.util.Utils;

/**
 * 关于：显示本地版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The three parts are passed in the order major, minor, build, so the placeholders in
		// Constant.version_info must expect them in that order.
		UpdateProfile profile = Utils.getLocalVersion();
		((TextView) findViewById(R.id.about_version)).setText(String.format(Constant.version_info,
				profile.mVerMajor, profile.mVerMinor, profile.mVerBuild));
		findViewById(R.id.about_back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
