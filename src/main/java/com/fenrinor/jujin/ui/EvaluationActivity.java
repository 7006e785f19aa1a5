/*
 * Lets the user rate a purchased order with one to five stars and then submits the rating. The
 * order arrives as a serialized DingdanModel extra, and its image, name and total price fill the
 * header. Tapping a star sets mScore and colours that star and every star before it. Submit runs
 * evaluation, which sends the order id and score on a background thread and posts the outcome to
 * mUiHandler; on success the screen closes, and on failure the user sees a toast with an error
 * message.
 */
package com.fenrinor.jujin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.DingdanModel;
import com.fenrinor.jujin.model.LoginModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.ImageUtil;
import com.fenrinor.jujin.util.Utils;

public class EvaluationActivity extends Activity implements View.OnClickListener {

	
	
	private ImageView mBackImg;
	private ImageView mGoodsImg;
	private TextView mGoodsName;
	private TextView mGoodsPrice;
	private ImageView mStarOneImg;
	private ImageView mStarTwoImg;
	private ImageView mStarThreeImg;
	private ImageView mStarFourImg;
	private ImageView mStarFiveImg;
	
	private Button mSubmitBtn;
	
	/**
	 * Response to the rating request, written by the submit thread and read by mUiHandler.
	 */
	public LoginModel mModel;
	public Core mCore;
	
	/**
	 * Codes posted to mUiHandler: 0 for a response with mError 0, 1 for a non-zero mError or no
	 * response.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	
	/**
	 * Submit thread; a new one starts only when this is null or finished.
	 */
	public Thread mThread;
	public Dialog loadDialog;
	
	/**
	 * Score sent on submit; it stays 1 until a star is tapped.
	 */
	public int mScore=1;
	private DingdanModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		// The order passed under the extra key "model"; its imgUrl, mName, totlePrice and id are
		// all used here.
		model = (DingdanModel) getIntent().getSerializableExtra("model");
		initviews();
		setOnclick();
		
		// A cached bitmap is shown at once, passed through getRoundedCornerBitmap with 20 as the
		// corner size; otherwise the load goes through mCore.setNetworkImage with mUiHandler and
		// the target view.
		Bitmap bitmap = ImageCache.getInstance(this).getBitmapFromCache(model.imgUrl, Utils.ImageType.ImagePortrait, false);

        if (bitmap == null) {
        	mCore.setNetworkImage(mUiHandler, mGoodsImg, model.imgUrl, Utils.ImageType.ImagePortrait, false);
        } else {
        	mGoodsImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, 20));
        }
		
		
        mGoodsName.setText(model.mName);
        // Concatenation turns the price into a String before it reaches setText.
        mGoodsPrice.setText(model.totlePrice+"");
		
	}

	/**
	 * All seven views share this activity's onClick, which tells them apart by identity.
	 */
	private void setOnclick() {
		mBackImg.setOnClickListener(this);
		mStarOneImg.setOnClickListener(this);
		mStarTwoImg.setOnClickListener(this);
		mStarThreeImg.setOnClickListener(this);
		mStarFourImg.setOnClickListener(this);
		mStarFiveImg.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);	
	}

	private void initviews() {
		
		// mCore is set here, so initviews must run before the image lookup in onCreate uses it.
		mCore = Core.getInstance();
		mBackImg=(ImageView)findViewById(R.id.evalu_back_img);
		mGoodsImg = (ImageView) findViewById(R.id.evaluation_img);
		mGoodsName = (TextView) findViewById(R.id.evaluation_name);
		mGoodsPrice = (TextView) findViewById(R.id.evaluation_price_tv);
		mStarOneImg=(ImageView)findViewById(R.id.evaluation_one_img);
		mStarTwoImg=(ImageView)findViewById(R.id.evaluation_two_img);
		mStarThreeImg=(ImageView)findViewById(R.id.evaluation_three_img);
		mStarFourImg=(ImageView)findViewById(R.id.evaluation_four_img);
		mStarFiveImg=(ImageView)findViewById(R.id.evaluation_five_img);
		mSubmitBtn=(Button)findViewById(R.id.evaluation_submit_btn);
	}
	
	@Override
	public void onClick(View v) {
		
		
		// Star n sets mScore to n, turns stars 1 to n yellow and the rest white; the third star
		// gives score 3 with three yellow and two white.
		if(v == mBackImg){
			finish();
		}else if(v ==mStarOneImg){
			mScore =1;
			mStarOneImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarTwoImg.setBackgroundResource(R.drawable.img_val_star_white);
			mStarThreeImg.setBackgroundResource(R.drawable.img_val_star_white);
			mStarFourImg.setBackgroundResource(R.drawable.img_val_star_white);
			mStarFiveImg.setBackgroundResource(R.drawable.img_val_star_white);
		}else if(v ==mStarTwoImg){
			mScore=2;
			mStarOneImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarTwoImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarThreeImg.setBackgroundResource(R.drawable.img_val_star_white);
			mStarFourImg.setBackgroundResource(R.drawable.img_val_star_white);
			mStarFiveImg.setBackgroundResource(R.drawable.img_val_star_white);
					
		}else if(v ==mStarThreeImg){
			mScore=3;
			mStarOneImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarTwoImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarThreeImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarFourImg.setBackgroundResource(R.drawable.img_val_star_white);
			mStarFiveImg.setBackgroundResource(R.drawable.img_val_star_white);
			
		}else if(v ==mStarFourImg){
			mScore=4;
			mStarOneImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarTwoImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarThreeImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarFourImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarFiveImg.setBackgroundResource(R.drawable.img_val_star_white);
					
		}else if(v ==mStarFiveImg){
			mScore=5;
			mStarOneImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarTwoImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarThreeImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarFourImg.setBackgroundResource(R.drawable.img_val_star_yello);
			mStarFiveImg.setBackgroundResource(R.drawable.img_val_star_yello);
					
		}else if(v ==mSubmitBtn){
			evaluation();
			
		}
		
	}
	
	
	public void evaluation(){
		loadDialog = Utils.createProgressDialog(this);
		// Only one submission runs at a time; a tap while one is alive starts no new request.
		if(mThread == null || !mThread.isAlive()){
			mThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The order id and mScore are read when the thread runs, so the score sent is
					// the last one picked before that moment.
					mModel = mCore.evaluation(Constant.UID, Constant.TOKEN, model.id, mScore);
					if(mModel != null){
						if(mModel.mError!=0){
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						}else{
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}
					} else {
						mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
					}
				}
			});
			mThread.start();
		}
	}
	
	/**
	 * Built on the main thread, so the toasts, finish and dialog calls run there.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MESSAGE_TYPE_ERROR:
				// A null mModel means no response came back, so no error code is available to
				// show.
				if(mModel == null) {
					Toast.makeText(EvaluationActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EvaluationActivity.this, Utils.getErrorMessage(mModel.mError), Toast.LENGTH_SHORT).show();
				}
				loadDialog.dismiss();
				break;
				
			case MESSAGE_TYPE_DATA:
				
				// A successful rating closes the screen; the dialog is dismissed in the same step.
				finish();
				loadDialog.dismiss();
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	
}
