/*
 * Lets the user sign in with QQ or WeChat, then registers and logs in against the app's backend
 * through Core. For QQ, a tap starts a Tencent login whose openid leads to a profile request, and
 * the nickname goes to register. For WeChat, a tap only sends an auth request. onResume later sees
 * a non-empty Constant.code and runs getAccessToken, whose HTTP chain ends by posting the nickname
 * back to register. register and login each run on a worker thread and report through mUiHandler
 * message codes. Fields such as openid, registerModel, loginModel and infoModel are written by
 * those threads and read on the UI thread.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.InfoModel;
import com.fenrinor.jujin.model.LoginModel;
import com.fenrinor.jujin.model.RegisterModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.solid.HttpUtil;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.PreferenceUtils;
import com.fenrinor.jujin.util.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Shared QQ auth instance; its token is what mInfo uses to fetch the QQ profile.
     */
    public static QQAuth mQQAuth;
    // tencent实例，成员变量
    private Tencent mTencent;
    /**
     * Set by the QQ login callback or by the WeChat token chain, and later passed to register as
     * the account id.
     */
    public String openid;
    private static final String SCOPE = "all";
    private ImageButton mBackBtn;

    private LinearLayout qqLayout, wechatLayout;
    private IWXAPI api;
    /**
     * Always 1 here; sent to Core.register as the device type.
     */
    private int device_type = 1;
    private int reg_type;
    // 微信reg_type = 1,qq reg_type = 0

    public Core mCore;
    // 模型
    public RegisterModel registerModel;
    // 登录
    public LoginModel loginModel;
    // 注册线程
    private Thread registerThread;
    // 登录线程
    private Thread loginThread, getTokenThread;
    /**
     * Collects nickname, openid, device id and types during sign-in; it is saved to preferences
     * only after a successful login.
     */
    public InfoModel infoModel = new InfoModel();

    /**
     * Kept so the success branch of mUiHandler can publish it as Constant.nickName.
     */
    private String mNickName;

    /**
     * Message codes for mUiHandler. The values must stay distinct because they are the switch
     * labels that pick the branch.
     */
    public final int REGISTER_MESSAGE_TYPE_ERROR = 1;
    public final int LOGIN_MESSAGE_TYPE_DATA = 2;
    public final int LOGIN_MESSAGE_TYPE_ERROR = 3;
    public final int USERINFO_ERROR = 4;
    public final int USERINFO_DATA = 5;

    /**
     * Created in register and dismissed by each register or login outcome in mUiHandler.
     */
    private Dialog loadregisterDialog;
    /**
     * Shown by getAccessToken and dismissed by the USERINFO_DATA and USERINFO_ERROR branches.
     */
    private ProgressDialog getuserinfoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        setOnListener();
        infoModel.device_type = 1;
    }

    private void setOnListener() {
        mBackBtn.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the WeChat auth screen. getAccessToken
        // empties Constant.code, so each code is exchanged only once.
        if (!TextUtils.isEmpty(Constant.code)) {
            getAccessToken();
        }
    }

    private UserInfo mInfo = null;

    /**
     * The SDK clients are created before the view lookups. mInfo must be built after mQQAuth
     * because it takes mQQAuth's token.
     */
    private void initViews() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
        mInfo = new UserInfo(this, mQQAuth.getQQToken());
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        mCore = Core.getInstance();

        mBackBtn = (ImageButton) findViewById(R.id.login_back_img);
        qqLayout = (LinearLayout) findViewById(R.id.qqlayout);
        wechatLayout = (LinearLayout) findViewById(R.id.wechatlayout);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the three views that setOnListener
        // registered.
        if (v == mBackBtn) {
            finish();
        } else if (v == qqLayout) {
            StatService.onEvent(this, "loginbyqq", "loginbyqq");
            reg_type = 0;
            infoModel.reg_type = 0;
            loginWithQQ();
        } else if (v == wechatLayout) {
            StatService.onEvent(this, "loginbywechat", "loginbywechat");
            reg_type = 1;
            infoModel.reg_type = 1;
            // The snsapi_userinfo scope is needed for the sns/userinfo request that getAccessToken
            // makes later.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat";
            api.sendReq(req);
        }
    }

    public void loginWithQQ() {
        // With a session that is already valid, a tap only logs out, and the next tap starts a
        // fresh login.
        if (!mTencent.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    try {
                        // getString throws if the response has no openid. The exception is only
                        // printed, and the flow stops there.
                        openid = values.getString("openid");
                        getUserInfoInThread();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            };
            mTencent.login(this, SCOPE, listener);
        } else {
            mTencent.logout(this);
        }

    }

    /**
     * Asks the QQ SDK for the profile asynchronously. The nickname from the callback is paired
     * with the openid saved by loginWithQQ.
     */
    public void getUserInfoInThread() {
        IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                try {
                    String name = values.getString("nickname");
                    register(openid, name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mInfo.getUserInfo(listener);
    }

    /**
     * Stores the profile fields in infoModel and shows the progress dialog. A worker thread is
     * started only if no earlier register thread is still alive.
     */
    public void register(final String openid, final String nickname) {
        mNickName = nickname;
        infoModel.nickName = nickname;
        infoModel.openID = openid;
        infoModel.diviceId = getDiviceId();
        loadregisterDialog = Utils.createProgressDialog(this);
        if (registerThread == null || !registerThread.isAlive()) {

            registerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // This is a blocking backend call, so it must stay off the UI thread. reg_type
                    // is read from the field as the last click set it.
                    registerModel = mCore.register(openid, nickname, reg_type,
                            device_type, getDiviceId());
                    if (registerModel != null) {
                        if (registerModel.mError != 0) {
                            mUiHandler
                                    .sendEmptyMessage(REGISTER_MESSAGE_TYPE_ERROR);
                        } else {
                            // On success this chains straight into login from the worker thread,
                            // using the open_id, uid, token and reg_type the server returned.
                            login(registerModel.open_id, registerModel.uid,
                                    registerModel.token,
                                    registerModel.reg_type);
                        }
                    } else {
                        mUiHandler.sendEmptyMessage(REGISTER_MESSAGE_TYPE_ERROR);
                    }
                }
            });
            registerThread.start();

        }

    }

    /**
     * Uses the same alive-thread guard as register. A null model or a non-zero mError posts
     * LOGIN_MESSAGE_TYPE_ERROR; otherwise it posts LOGIN_MESSAGE_TYPE_DATA.
     */
    public void login(final String open_id, final int uid, final String token,
            final int reg_type) {
        if (loginThread == null || !loginThread.isAlive()) {
            loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loginModel = mCore.login(open_id, uid, token, reg_type);
                    if (loginModel != null) {
                        if (loginModel.mError != 0) {
                            mUiHandler.sendEmptyMessage(LOGIN_MESSAGE_TYPE_ERROR);
                        } else {
                            mUiHandler.sendEmptyMessage(LOGIN_MESSAGE_TYPE_DATA);
                        }
                    } else {
                        mUiHandler.sendEmptyMessage(LOGIN_MESSAGE_TYPE_ERROR);
                    }
                }
            });
            loginThread.start();
        }
    }

    /**
     * onComplete casts the SDK response to a JSONObject and hands it to doComplete, which the
     * anonymous subclasses override. Errors and cancels only show a toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "取消登陆", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Built on the main thread during construction, so handleMessage runs on the UI thread. The
     * worker threads pass only a code here, and the handler reads the models from fields.
     */
    private Handler mUiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case REGISTER_MESSAGE_TYPE_ERROR:
                // registerModel or loginModel is null when the call got no response
                Toast.makeText(LoginActivity.this,
                        Utils.getErrorMessage(registerModel == null ? -1 : registerModel.mError),
                        Toast.LENGTH_SHORT).show();
                loadregisterDialog.dismiss();
                break;
            case LOGIN_MESSAGE_TYPE_DATA:
                // The uid and token published here come from registerModel, not loginModel.
                Constant.nickName = mNickName;
                Constant.UID = registerModel.uid;
                Constant.TOKEN = registerModel.token;
                Constant.islogin = true;
                // Marks the info as saved before persisting it, so the stored copy carries isSave
                // = true.
                infoModel.isSave = true;
                PreferenceUtils.setInfoModel(LoginActivity.this, infoModel);
                finish();
                loadregisterDialog.dismiss();
                break;

            case LOGIN_MESSAGE_TYPE_ERROR:
                Toast.makeText(LoginActivity.this,
                        Utils.getErrorMessage(loginModel == null ? -1 : loginModel.mError),
                        Toast.LENGTH_SHORT).show();
                loadregisterDialog.dismiss();
                break;
            case USERINFO_ERROR:
                Toast.makeText(LoginActivity.this, "获取信息失败", Toast.LENGTH_SHORT)
                        .show();
                getuserinfoDialog.dismiss();
                break;
            case USERINFO_DATA:
                // obj holds the WeChat nickname that getAccessToken put into the message.
                String name = (String) msg.obj;
                register(openid, name);
                getuserinfoDialog.dismiss();
                break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Reads the device id from TelephonyManager. Both register and infoModel use this value.
     */
    private String getDiviceId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Runs four GET requests in order: exchange the code, refresh the token, check the token with
     * sns/auth, then fetch sns/userinfo. Any missing field, failed check or JSON error posts
     * USERINFO_ERROR. The dialog is reused while it is showing, and the thread guard keeps a
     * second exchange from starting.
     */
    public void getAccessToken() {
        if (getuserinfoDialog == null || !getuserinfoDialog.isShowing())
            getuserinfoDialog = ProgressDialog.show(this, "", "获取用户信息");
        if (getTokenThread == null || !getTokenThread.isAlive()) {
            getTokenThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String resultString = HttpUtil
                            .getInfoByGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                                    + "&secret=YOUR_WECHAT_APP_SECRET"
                                    + "&code="
                                    + Constant.code
                                    + "&grant_type=authorization_code");
                    // WeChat takes a code once, so a later onResume does not exchange it again
                    Constant.code = "";
                    String access_token = null;
                    String openId = null;
                    String refresh_token = null;
                    JSONObject jObj;
                    try {
                        jObj = new JSONObject(resultString);
                        // Only refresh_token is taken from the exchange response. The access_token
                        // and openid used later come from the refresh response.
                        if (jObj.has("refresh_token")) {
                            refresh_token = jObj.getString("refresh_token");
                        }
                        if (!TextUtils.isEmpty(refresh_token)) {
                            String refreshString = HttpUtil
                                    .getInfoByGet("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID"
                                            + "&grant_type=REFRESH_TOKEN&refresh_token="
                                            + refresh_token);
                            JSONObject refreshobj = new JSONObject(
                                    refreshString);
                            if (refreshobj.has("access_token")) {
                                access_token = refreshobj
                                        .getString("access_token");
                            }
                            if (refreshobj.has("openid")) {
                                openId = refreshobj.getString("openid");
                            }

                            if (!TextUtils.isEmpty(access_token)
                                    && !TextUtils.isEmpty(openId)) {
                                String tokenString = HttpUtil
                                        .getInfoByGet("https://api.weixin.qq.com/sns/auth?access_token="
                                                + access_token
                                                + "&openid="
                                                + openId);
                                JSONObject tokenObj = new JSONObject(
                                        tokenString);
                                // getInt throws if errcode is absent, and the catch below turns
                                // that into USERINFO_ERROR. Only errcode 0 goes on to the profile
                                // request.
                                int result = tokenObj.getInt("errcode");
                                if (result == 0) {
                                    String userInfoString = HttpUtil
                                            .getInfoByGet("https://api.weixin.qq.com/sns/userinfo?access_token="
                                                    + access_token
                                                    + "&openid="
                                                    + openId);
                                    JSONObject userinfo = new JSONObject(
                                            userInfoString);
                                    // The field is set before the message is posted, so the
                                    // handler's register call sees this openid.
                                    openid = openId;
                                    if (userinfo.has("nickname")) {
                                        String nickname = userinfo
                                                .getString("nickname");

                                        Message msg = new Message();
                                        msg.what = USERINFO_DATA;
                                        msg.obj = nickname;
                                        mUiHandler.sendMessage(msg);
                                    } else {
                                        mUiHandler
                                                .sendEmptyMessage(USERINFO_ERROR);
                                    }
                                } else {
                                    mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                                }
                            } else {
                                mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                            }
                        } else {
                            mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mUiHandler.sendEmptyMessage(USERINFO_ERROR);
                    }
                }
            });
            getTokenThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any unused code so that a later instance's onResume does not start an exchange
        // with it.
        Constant.code = "";
    }
}
