/*
 * Shows every category in an expandable list that is fully opened. onCreate starts getCategory,
 * which fetches the data on a worker thread through Core using Constant.UID and Constant.TOKEN and
 * stores it in mModel. The worker posts a message code to mUiHandler, which either builds the
 * ClassAdapter or shows an error toast and then closes the loading dialog. Page start and end are
 * reported to StatService in onResume and onPause.
 */
package com.fenrinor.jujin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.adapter.ClassAdapter;
import com.fenrinor.jujin.model.AllCategoryModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;
import com.fenrinor.jujin.util.Utils;

@SuppressLint("HandlerLeak")
public class MoreClassActivity extends Activity {
    private ExpandableListView expadableListview;
    /**
     * Kept so getCategory does not start a second fetch while one is still running.
     */
    public Thread categoryThread;
    public Core mCore;
    /**
     * Written by the worker thread and read by mUiHandler after the message arrives.
     */
    private AllCategoryModel mModel;
    /**
     * Handler codes. Data and error must keep different values.
     */
    public final int MESSAGE_TYPE_DATA = 0;
    public final int MESSAGE_TYPE_ERROR = 1;
    private Dialog loadingDialog;
    private ImageButton mBackBtnImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreclass);
        initviews();
        // Must follow initviews, because getCategory uses mCore and the dialog needs the layout
        // set.
        getCategory();
        mBackBtnImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is used in onPause, so start and end events pair up.
        StatService.onPageStart(this, "更多分类");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "更多分类");
    }

    private Handler mUiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MESSAGE_TYPE_DATA:
                // 数据
                ClassAdapter adapter = new ClassAdapter(MoreClassActivity.this,
                        mModel.list);
                expadableListview.setAdapter(adapter);
                // Expands every group, so all children are visible at once. For example, 3 groups
                // expand indices 0, 1 and 2.
                for (int i = 0; i < mModel.list.size(); i++) {
                    expadableListview.expandGroup(i);
                }
                loadingDialog.dismiss();

                break;
            case MESSAGE_TYPE_ERROR:
                // A null model means the call returned nothing, so a network message is shown.
                // Otherwise the server's mError is turned into text.
                if (mModel == null) {
                    Toast.makeText(MoreClassActivity.this, "网络断开，请连接网络。。。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MoreClassActivity.this,
                            Utils.getErrorMessage(mModel.mError),
                            Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
                break;

            }
            super.handleMessage(msg);
        };

    };

    public void getCategory() {
        // The dialog is created before the thread guard, on every call.
        loadingDialog = Utils.createProgressDialog(this);
        if (categoryThread == null || !categoryThread.isAlive()) {
            categoryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mModel = mCore.getCategoryInfobyall(Constant.UID,
                            Constant.TOKEN);
                    // A null result and a non-zero mError both post MESSAGE_TYPE_ERROR. The
                    // handler tells them apart by checking mModel.
                    if (mModel != null) {
                        if (mModel.mError != 0) {
                            mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
                        } else {
                            mUiHandler.sendEmptyMessage(MESSAGE_TYPE_DATA);
                        }
                    } else {
                        mUiHandler.sendEmptyMessage(MESSAGE_TYPE_ERROR);
                    }
                }
            });
            categoryThread.start();
        }
    }

    private void initviews() {
        mCore = Core.getInstance();
        mBackBtnImg = (ImageButton) findViewById(R.id.moreclass_back_img);
        expadableListview = (ExpandableListView) findViewById(R.id.class_listview);
    }

}
