/*
 * Renders order rows for two screens, chosen by the is_pay flag: in paid mode each row shows a
 * consumed state plus rate, share and delete buttons and opens OrdersDetailsActivity on tap;
 * otherwise it shows pay and cancel buttons. Each button's listener reads its DingdanModel back
 * from a view tag set during binding, so a recycled view acts on the row last bound to it. Delete,
 * share and cancel go to static mContext fields of YetPayActivity and WaitPayActivity, delete and
 * cancel after a confirmation dialog. Thumbnails come from ImageCache with rounded corners, or
 * Core loads them with mUiHandler.
 */
package com.fenrinor.jujin.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.DingdanModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.EvaluationActivity;
import com.fenrinor.jujin.ui.OrdersDetailsActivity;
import com.fenrinor.jujin.ui.PayOrderActivity;
import com.fenrinor.jujin.ui.WaitPayActivity;
import com.fenrinor.jujin.ui.YetPayActivity;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.ImageUtil;
import com.fenrinor.jujin.util.Utils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class DindDanAdapter extends BaseAdapter{
	private Context mContext;
	private List<DingdanModel> mList;
	private LayoutInflater inflater;
	private Core mCore;
	/**
	 * Set once in the constructor; getView uses it to pick the paid or unpaid layout and actions
	 * for every row.
	 */
	private boolean is_pay = false;
	public DindDanAdapter(Context context,List<DingdanModel> list,boolean is_pay){
		
		inflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
		this.is_pay = is_pay;
		mCore = Core.getInstance();
	}
	
	/**
	 * Only replaces the list reference; rows change after the caller calls notifyDataSetChanged.
	 */
	public void setData(List<DingdanModel> list){
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DingdanModel model = mList.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dingdan_item, null);
			holder.headImg = (ImageView)convertView.findViewById(R.id.dingdan_item_head);
			holder.mNameTv = (TextView)convertView.findViewById(R.id.dingdan_item_name_tv);
			holder.mTotlePrice = (TextView)convertView.findViewById(R.id.dingdan_item_totle);
			holder.mCountSTv = (TextView)convertView.findViewById(R.id.dingdan_item_count);
			holder.payBtn = (Button)convertView.findViewById(R.id.item_pay_btn);
			holder.cancelBtn = (Button)convertView.findViewById(R.id.item_cancel_btn);
			holder.stateTv = (TextView)convertView.findViewById(R.id.dingdan_item_yetpay);
			holder.saleImg = (ImageView)convertView.findViewById(R.id.tuangou_item_tuan_img);
			
			holder.payLayout = (LinearLayout)convertView.findViewById(R.id.dingdan_item_val_layout);
			holder.deleteBtn = (Button)convertView.findViewById(R.id.dingdan_item_delete_btn);
			holder.valBtn = (Button)convertView.findViewById(R.id.dingdan_item_val_btn);
			holder.shareBtn = (Button)convertView.findViewById(R.id.dingdan_item_share_btn);
			holder.lineImg = (ImageView)convertView.findViewById(R.id.dingdan_item_line_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// is_grade 0 means not yet rated: the rate button is red and offers a rating for points;
		// any other value turns it grey as already rated, and its listener then does nothing.
		if(model.is_grade == 0){
			holder.valBtn.setBackgroundResource(R.drawable.text_bg_red);
			holder.valBtn.setTextColor(0xffff4c57);
			holder.valBtn.setText("评价赚积分");
		}else{
			holder.valBtn.setBackgroundResource(R.drawable.text_bg_gray);
			holder.valBtn.setTextColor(0xffcdcdcd);
			holder.valBtn.setText("已评价");
		}
		// Same red or grey styling, keyed on is_shared; the share listener acts only when it is 0.
		if(model.is_shared == 0){
			holder.shareBtn.setBackgroundResource(R.drawable.text_bg_red);
			holder.shareBtn.setTextColor(0xffff4c57);
		}else{
			holder.shareBtn.setBackgroundResource(R.drawable.text_bg_gray);
			holder.shareBtn.setTextColor(0xffcdcdcd);
		}
		// Without an image url a recycled row keeps its previous thumbnail.
		if(!TextUtils.isEmpty(model.imgUrl)){
			setViewBackground(holder.headImg, model.imgUrl);
		}
		// Only is_limit equal to 1 shows the sale badge; every other value hides it.
		if(model.is_limit == 1){
			holder.saleImg.setVisibility(View.VISIBLE);
		}else{
			holder.saleImg.setVisibility(View.GONE);
		}
		// Both branches set the visibility of every view they toggle, so a recycled row never
		// keeps the other mode's layout.
		if(is_pay){
			holder.payLayout.setVisibility(View.VISIBLE);
			holder.lineImg.setVisibility(View.VISIBLE);
			holder.stateTv.setVisibility(View.VISIBLE);
			holder.payBtn.setVisibility(View.GONE);
			holder.cancelBtn.setVisibility(View.GONE);
			
			// is_used 1 marks the order as consumed, the only state in which rating and delete are
			// offered; any other value shows the not-consumed label and hides both buttons.
			if(model.is_used ==1){
				holder.stateTv.setText("已消费");
				holder.valBtn.setVisibility(View.VISIBLE);
				holder.deleteBtn.setVisibility(View.VISIBLE);
			}else{
				holder.stateTv.setText("未消费");
				holder.valBtn.setVisibility(View.GONE);
				holder.deleteBtn.setVisibility(View.GONE);

			}
			convertView.setTag(R.layout.dingdan_item, model);
			// A row tap opens order details only in paid mode, passing the order id under
			// order_id.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DingdanModel model = (DingdanModel)v.getTag(R.layout.dingdan_item);
					Intent intent = new Intent(mContext,OrdersDetailsActivity.class);
					intent.putExtra("order_id", model.id);
					mContext.startActivity(intent);
				}
			});
			
		}else{
			holder.lineImg.setVisibility(View.GONE);
			holder.payLayout.setVisibility(View.GONE);
			holder.stateTv.setVisibility(View.GONE);
			holder.payBtn.setVisibility(View.VISIBLE);
			holder.cancelBtn.setVisibility(View.VISIBLE);
		}
		holder.mNameTv.setText( model.mName);
		holder.mTotlePrice.setText("总价"+model.totlePrice);
		holder.mCountSTv.setText("数量"+model.count);
		// Pay and cancel both store the model under the key R.id.item_cancel_btn, and both of
		// their listeners read it from that same key.
		holder.cancelBtn.setTag(R.id.item_cancel_btn,model);
		holder.payBtn.setTag(R.id.item_cancel_btn, model);
		
		holder.deleteBtn.setTag(R.layout.dingdan_item, model);
		// Listeners are created again on every bind; each one reads the model from its tag at
		// click time.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DingdanModel model = (DingdanModel)v.getTag(R.layout.dingdan_item);
				AlertDialog.Builder exitQueryDialog =new AlertDialog.Builder(mContext);
				exitQueryDialog.setTitle("提示");

				exitQueryDialog.setMessage("订单删除后将无法恢复.");
				
				exitQueryDialog.setNegativeButton(R.string.cancel, null);

				exitQueryDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Confirming calls deleteorders on the static
								// YetPayActivity.mContext, so that field must already hold the
								// live activity.
								YetPayActivity.mContext.deleteorders(model.id);
							}
						});
				exitQueryDialog.show();
				
			}
		});

		holder.valBtn.setTag(R.layout.dingdan_item, model);
		holder.valBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DingdanModel model = (DingdanModel)v.getTag(R.layout.dingdan_item);
				if(model.is_grade == 0){
					Intent intent = new Intent(mContext, EvaluationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("model", model);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});

		holder.shareBtn.setTag(R.layout.dingdan_item, model);
		// The thumbnail view rides on the share button too, so createDialog receives the shown
		// image view together with the model.
		holder.shareBtn.setTag(R.id.dingdan_item_head, holder.headImg);
		holder.shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DingdanModel model = (DingdanModel)v.getTag(R.layout.dingdan_item);
				ImageView img = (ImageView)v.getTag(R.id.dingdan_item_head);
				if(model.is_shared == 0){
					YetPayActivity.mContext.createDialog(model,img);
				}
			}
		});
		holder.payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DingdanModel model = (DingdanModel)v.getTag(R.id.item_cancel_btn);
				Intent intent = new Intent(mContext,PayOrderActivity.class);
				// PayOrderActivity gets the order id under order_id, the same key the details
				// screen uses.
				intent.putExtra("order_id", model.id);
				mContext.startActivity(intent);
			}
		});
		holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DingdanModel model = (DingdanModel)v.getTag(R.id.item_cancel_btn);

				AlertDialog.Builder exitQueryDialog =new AlertDialog.Builder(mContext);
				exitQueryDialog.setTitle("提示");

				exitQueryDialog.setMessage("点击确定后将会取消该订单哦");
				
				exitQueryDialog.setNegativeButton(R.string.cancel, null);

				exitQueryDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Cancelling goes through WaitPayActivity.mContext.deleteOrders, a
								// different activity and method from the paid-mode delete.
								WaitPayActivity.mContext.deleteOrders(model.id);
							}
						});
				exitQueryDialog.show();
			}
		});
		return convertView;
	}
	/**
	 * Passed to Core with each network load; what equal to 200 refreshes the list so rows rebind
	 * and check the cache again.
	 */
	private Handler mUiHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 200:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Here the third cache argument is false, unlike in the two category adapters; a cache hit is
	 * shown with corners rounded at radius 20, while a miss leaves loading to Core.
	 */
	private void setViewBackground(ImageView headImg,String headUrl){
		Bitmap bitmap = ImageCache.getInstance(mContext).getBitmapFromCache(headUrl, Utils.ImageType.ImagePortrait, false);
		if(bitmap==null){
			mCore.setNetworkImage(mUiHandler,headImg, headUrl, Utils.ImageType.ImagePortrait ,false);
		}
		else{
			headImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, 20.0f));
		}
	}
	static class ViewHolder{
		ImageView headImg;
		TextView mNameTv;
		TextView mCountSTv;
		TextView mTotlePrice;
		Button payBtn;
		Button cancelBtn;
		TextView stateTv;
		ImageView saleImg;
		
		LinearLayout payLayout;
		Button deleteBtn;
		Button valBtn;
		Button shareBtn;
		ImageView lineImg;
	}
}
