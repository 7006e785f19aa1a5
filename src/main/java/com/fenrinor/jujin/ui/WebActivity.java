/*
 * Shows one remote help page in a WebView, chosen by the integer "label" extra. The value picks
 * both the title text and the URL, and the back button closes the screen.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrinor.jujin.R;

public class WebActivity extends Activity {
	
	private ImageButton backBtn;
	private TextView titleTv;
	private WebView webView;
	
private String PAY_HELP_URL="http://203.0.113.10/poweron/index.php?s=/Api/Web/payhelp";
private String ACCOUNT_USER_HELP_URL="http://203.0.113.10/poweron/index.php?s=/Api/Web/acccounthelp";
private String CASH_HELP_URL="http://203.0.113.10/poweron/index.php?s=/Api/Web/voucherhelp";
private String INTEGRAL_INFO_URL="http://dev.site.example/trunk/index.php?s=/Api/Web/score";
private String HELP_CENTER_URL="http://dev.site.example/trunk/index.php?s=/Api/Web/help_center";
	
	/**
	 * Filled from the "label" extra; a missing extra leaves -1.
	 */
	private int flag=-1;//区别是那个页面点击过来的
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Intent webIntent=getIntent();
		flag=webIntent.getIntExtra("label", -1);
		initViews();
		// JavaScript is enabled, and pages may open windows without a user gesture.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Setting a plain WebViewClient makes followed links load inside this WebView rather than
		// in an outside browser.
		webView.setWebViewClient(new WebViewClient());
		// Labels 1 to 5 each pick a title and page; any other value, including -1, loads nothing
		// and leaves the layout's title text.
		if(flag==1){
			webView.loadUrl(PAY_HELP_URL);
			titleTv.setText("支付帮助");
		}else if(flag==2){
			titleTv.setText("账户使用帮助");
			webView.loadUrl(ACCOUNT_USER_HELP_URL);
		}else if(flag==3){
			titleTv.setText("代金卷使用帮助");
			webView.loadUrl(CASH_HELP_URL);
		}else if(flag==4){
			titleTv.setText("积分说明");
			webView.loadUrl(INTEGRAL_INFO_URL);
		}else if(flag==5){
			titleTv.setText("帮助中心");
			webView.loadUrl(HELP_CENTER_URL);
		}
		backBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initViews() {
		backBtn=(ImageButton)findViewById(R.id.web_back_img);
		titleTv=(TextView)findViewById(R.id.title_tv);
		webView=(WebView)findViewById(R.id.webview);
	}


}
