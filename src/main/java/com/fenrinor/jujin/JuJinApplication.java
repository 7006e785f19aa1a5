/*
 * Keeps a static reference to the application object, set in onCreate, so getInstance returns null
 * before that runs.
 */
package com.fenrinor.jujin;

import com.baidu.frontia.FrontiaApplication;

public class JuJinApplication extends FrontiaApplication {

	private static JuJinApplication mApplication;

	public static JuJinApplication getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}

}
