/*
 * Builds the user's account screen, whose look depends on the static login fields in Constant. On
 * each resume while logged in it shows the name and logout button, and if the network check
 * passes, getMainInfo fetches a MainModel through Core on a worker thread. The worker posts a
 * message to mUiHandler, which fills the voucher, favourite and order count views on the main
 * thread and closes the progress dialog. Taps are routed to other activities, falling back to
 * LoginActivity when no user is logged in. Logout clears the session fields and the stored login
 * info.
 */
package com.fenrinor.jujin.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.InfoModel;
import com.fenrinor.jujin.model.MainModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.CollectActivity;
import com.fenrinor.jujin.ui.IntegralActivity;
import com.fenrinor.jujin.ui.LoginActivity;
import com.fenrinor.jujin.ui.VouchersActivity;
import com.fenrinor.jujin.ui.WaitPayActivity;
import com.fenrinor.jujin.ui.WebActivity;
import com.fenrinor.jujin.ui.YetPayActivity;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.Utils;

/***
 * 我的
 */
@SuppressLint("HandlerLeak")
public class MineFragment extends Fragment implements View.OnClickListener
{
	private ImageButton mBackImg;// 返回
	private LinearLayout mNologinLayout;// 没有登录订单
	private Button mLoginBtn;// 登录按钮
	private LinearLayout mLoginLayout;// 登录订单
	private TextView mNameTv;// 用户名
	private Button mHelpTv;// 帮助
	private RelativeLayout mVouchersLayout;// 代金券
	private TextView mVouchersTv;
	private RelativeLayout mCollectLayout;// 收藏
	private TextView mCollectTv;
	private LinearLayout mWaitPayLayout;// 待付款
	private TextView mVaitPayCountsTv;// 待付款数量
	private LinearLayout mYetPayLayout;// 已付款
	private TextView mYetPayCountTv;
	private Button loginoutBtn; // 退出登录
	private LinearLayout mIntegralLayout;// 个人积分

	/**
	 * Written by the worker thread and read on the main thread by mUiHandler and by the points
	 * click; stays null until the first fetch returns a result.
	 */
	public MainModel mModel;
	public Core mCore;
	/**
	 * These are the message codes the worker sends to mUiHandler. Final fields with constant
	 * initializers are constant variables, which is why they can be used as case labels in
	 * handleMessage.
	 */
	public final int MESSAGE_TYPE_DATA = 0;
	public final int MESSAGE_TYPE_ERROR = 1;
	/**
	 * Replaced on every getMainInfo call; only mUiHandler dismisses it.
	 */
	public Dialog loadDialog;
	/**
	 * Kept so a later call can tell whether a fetch is still running.
	 */
	public Thread getInfoThread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_main, null);
		// Must run before setonListener, which calls setOnClickListener on the fields this
		// assigns.
		initviews(v);
		setonListener();
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Constant.islogin is static app-wide state; the logout dialog below is the only place in
		// this class that clears it.
		if (Constant.islogin)
		{
			mNologinLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
			mNameTv.setText(Constant.nickName);
			loginoutBtn.setVisibility(View.VISIBLE);
			
			// Without a network no fetch is made, so the count views keep whatever text they
			// already had.
			if ( Utils.checkNetwork(getActivity()))
			{
				getMainInfo();
			}
			
			
		}
		else
		{
			mLoginLayout.setVisibility(View.GONE);
			loginoutBtn.setVisibility(View.GONE);
			
		}
	}

	private void setonListener()
	{
		mBackImg.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mHelpTv.setOnClickListener(this);
		mVouchersLayout.setOnClickListener(this);
		mCollectLayout.setOnClickListener(this);
		mWaitPayLayout.setOnClickListener(this);
		mYetPayLayout.setOnClickListener(this);
		loginoutBtn.setOnClickListener(this);
		mIntegralLayout.setOnClickListener(this);
	}

	private void initviews(View v)
	{
		mCore = Core.getInstance();
		mBackImg = (ImageButton) v.findViewById(R.id.mine_back_img); // 返回
		mNologinLayout = (LinearLayout) v
				.findViewById(R.id.mine_noLogin_layout);
		mLoginBtn = (Button) v.findViewById(R.id.mine_login_button);
		mLoginLayout = (LinearLayout) v.findViewById(R.id.mine_login_layout);
		mNameTv = (TextView) v.findViewById(R.id.mine_login_name);
		mHelpTv = (Button) v.findViewById(R.id.mine_help_btn);
		mVouchersLayout = (RelativeLayout) v
				.findViewById(R.id.mine_vouchers_layout);
		mVouchersTv = (TextView) v.findViewById(R.id.me_vouchers_counts_tv);
		mCollectLayout = (RelativeLayout) v
				.findViewById(R.id.mine_collect_layout);
		mCollectTv = (TextView) v.findViewById(R.id.me_collect_counts_tv);
		mWaitPayLayout = (LinearLayout) v
				.findViewById(R.id.mine_wait_pay_layout);
		mVaitPayCountsTv = (TextView) v.findViewById(R.id.mine_wait_pay_counts);
		mYetPayLayout = (LinearLayout) v.findViewById(R.id.mine_yet_pay_layout);
		mYetPayCountTv = (TextView) v.findViewById(R.id.mine_yet_pay_counts);
		loginoutBtn = (Button) v.findViewById(R.id.mine_loginout_button);
		mIntegralLayout = (LinearLayout) v
				.findViewById(R.id.mine_integral_layout);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	public void getMainInfo()
	{
		loadDialog = Utils.createProgressDialog(getActivity());
		// A new thread starts only when none has run yet or the last one has finished, so repeated
		// resumes do not run overlapping fetches.
		if (getInfoThread == null || !getInfoThread.isAlive())
		{
			getInfoThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs the blocking call off the main thread, using the static UID and TOKEN
					// set at login.
					mModel = mCore.getMainInfo(Constant.UID, Constant.TOKEN);
					// A null result posts no message, so the count views are not updated.
					if (mModel != null)
					{
						// A nonzero mError is treated as a failed request; only zero leads to the
						// counts being shown.
						if (mModel.mError != 0)
						{
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
						}
						else
						{
							mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
						}
					}
				}
			});
			getInfoThread.start();
		}
	}
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. Because
	 * it is created when the fragment is created, its handleMessage runs on that thread, where
	 * views may be touched.
	 */
	private Handler mUiHandler = new Handler()// 更新界面的
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_TYPE_DATA: // 请求成功
				// Appending "" turns each numeric field into its string form, for example 3
				// becomes "3".
				mVouchersTv.setText(mModel.voucher_price+"");
				mCollectTv.setText(mModel.fav_num + "");
				mVaitPayCountsTv.setText(mModel.none_payment_num + "");
				mYetPayCountTv.setText(mModel.payment_num + "");
				loadDialog.dismiss(); // 关闭

				break;
			case MESSAGE_TYPE_ERROR: // 请求错误
				loadDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private boolean isonrefresh = false;

	@Override
	public void onClick(View v)
	{
		if (v == mBackImg)
		{

		}
		else if (v == mLoginBtn)
		{
			isonrefresh = true;
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
		else if (v == mHelpTv)
		{
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("label", 2);
			startActivity(intent);
		}
		else if (v == mVouchersLayout)
		{
			if (Constant.islogin)
			{
				Intent intent = new Intent(getActivity(),
						VouchersActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		}
		else if (v == mCollectLayout)
		{
			if (Constant.islogin)
			{
				Intent intent = new Intent(getActivity(), CollectActivity.class);
				startActivity(intent);
				isonrefresh = true;
			}
			else
			{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

		}
		else if (v == mWaitPayLayout)
		{
			// With a network, a logged-in user opens the unpaid orders and anyone else is sent to
			// login. Without a network, the unpaid orders screen opens whatever the login state.
			if (Utils.checkNetwork(getActivity()))
			{
				isonrefresh = true;
				if (Constant.islogin)
				{
					Intent intent = new Intent(getActivity(),
							WaitPayActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			}
			else
			{
				Intent intent = new Intent(getActivity(),
						WaitPayActivity.class);
				startActivity(intent);
			}
		}
		else if (v == mYetPayLayout)
		{
			// Same routing as the unpaid branch: the login check applies only when a network is
			// present.
			if (Utils.checkNetwork(getActivity()))
			{
				if (Constant.islogin)
				{
					isonrefresh = true;
					Intent intent = new Intent(getActivity(),
							YetPayActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			}
			else
			{
				Intent intent = new Intent(getActivity(),
						YetPayActivity.class);
				startActivity(intent);
			}
		}
		else if (v == loginoutBtn)
		{
			AlertDialog.Builder exitQueryDialog = new AlertDialog.Builder(
					getActivity());
			exitQueryDialog.setTitle("提示");
			exitQueryDialog.setMessage("退出后您将不能抢购商品了，确定退出吗？");
			// A null listener on the negative button just closes the dialog, leaving the session
			// as it was.
			exitQueryDialog.setNegativeButton(R.string.cancel, null);
			exitQueryDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// A new InfoModel with isSave false is written over the stored one, so
							// the saved login is replaced rather than kept.
							InfoModel infomodel = new InfoModel();
							// Clearing these static fields makes every screen that reads Constant
							// see a logged-out user. UID 0 and an empty TOKEN are the values the
							// fields are reset to.
							Constant.nickName = "";
							Constant.UID = 0;
							Constant.TOKEN = "";
							Constant.islogin = false;
							infomodel.isSave = false;
							// Reset the counts to zero so the last user's numbers are not left on
							// screen.
							mVouchersTv.setText("0.0");
							mCollectTv.setText("0");
							mVaitPayCountsTv.setText("0");
							mYetPayCountTv.setText("0");
							PreferenceUtils.setInfoModel(getActivity(),
									infomodel);
							// Switch to the not-logged-in layout right away, without waiting for
							// the next onResume.
							mLoginLayout.setVisibility(View.GONE);
							mNologinLayout.setVisibility(View.VISIBLE);
							loginoutBtn.setVisibility(View.GONE);
						}
					});
			exitQueryDialog.show();

		}
		else if (v == mIntegralLayout)
		{
			// Viewing points requires a login; otherwise the user is sent to LoginActivity.
			if (Constant.islogin)
			{
				Intent intent = new Intent(getActivity(), IntegralActivity.class); 
				// 个人信息尚未加载时不传积分
				if (mModel != null)
				{
					intent.putExtra("integral", mModel.mScore);
				}
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class); 
				startActivity(intent);
			} 
		}
	}
}
