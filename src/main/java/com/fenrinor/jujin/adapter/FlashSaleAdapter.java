/*
 * Binds a list of flash-sale shop offers to rows of the flashsale_item layout, using a ViewHolder
 * kept as each row's default tag to avoid repeated view lookups. getView fills each row from a
 * ShopInfoModel: rating or no-rating text, stock, days left, names, prices, and badge icons. The
 * row picture comes from ImageCache when it has the URL; otherwise Core.setNetworkImage is handed
 * mUiHandler, and a message with what 200 on that handler makes the adapter redraw all rows.
 * setData swaps the backing list and redraws.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.ShopInfoModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.ImageUtil;
import com.fenrinor.jujin.util.Utils;

import java.util.List;

public class FlashSaleAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0 and getItem returns null.
	 */
	private List<ShopInfoModel> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	
	private Core mCore;
	
	public FlashSaleAdapter(Context context, List<ShopInfoModel> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mCore = Core.getInstance();
	}

	/**
	 * Replaces the list reference rather than copying it, then asks the attached list view to
	 * rebind every visible row.
	 */
	public void setData(List<ShopInfoModel> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return (mList == null) ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The list view only asks for positions below getCount, so mList is non-null here. A recycled
	 * convertView brings its ViewHolder back through getTag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopInfoModel model = mList.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root layout params from the XML are not
			// applied against the list.
			convertView = mInflater.inflate(R.layout.flashsale_item, null);
			holder.countsTv = (TextView) convertView
					.findViewById(R.id.flashsale_item_counts_tv);
			holder.descriptionTv = (TextView) convertView
					.findViewById(R.id.flashsale_item_description_tv);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.flashsale_item_name_tv);
			holder.orderImg = (ImageView) convertView
					.findViewById(R.id.flashsale_order_img);
			holder.pictureImg = (ImageView) convertView
					.findViewById(R.id.flashsale_item_head);
			holder.pre_priceTv = (TextView) convertView
					.findViewById(R.id.flashsale_item_preprice_tv);
			holder.priceTv = (TextView) convertView
					.findViewById(R.id.flashsale_item_price_tv);
			holder.tuanImg = (ImageView) convertView
					.findViewById(R.id.flashsale_item_tuan_img);
			holder.expireTv = (TextView) convertView
					.findViewById(R.id.flashsale_item_expire_tv);
			holder.evaluationLayout = (LinearLayout) convertView.findViewById(R.id.tuangou_item_evaluation_layout);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.tuangou_ratingbar);
			holder.evaluationTv = (TextView) convertView.findViewById(R.id.tuangou_item_evaluation_tv);
			holder.noevaluationTv = (TextView) convertView.findViewById(R.id.tuangou_item_noevaluation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A non-empty score must be numeric text because Float.parseFloat reads it. For example,
		// "4.5" shows the rating block with 4.5 stars and the text "4.5", while "" or "0" hides
		// the block and shows the no-rating text.
		if(!TextUtils.isEmpty(model.score)&&Float.parseFloat(model.score)!=0){
			holder.evaluationLayout.setVisibility(View.VISIBLE);
			holder.noevaluationTv.setVisibility(View.GONE);
			holder.ratingbar.setRating(Float.parseFloat(model.score));
			holder.evaluationTv.setText(model.score+"");
		}else{
			holder.evaluationLayout.setVisibility(View.GONE);
			holder.noevaluationTv.setVisibility(View.VISIBLE);
		}
		// Only the exact string "0" gets the sold-out text. Any other value is shown raw after the
		// remaining-stock prefix.
		if(model.repertory.equals("0")){
			holder.countsTv.setText("已售罄");
		}else{
			holder.countsTv.setText("剩余" + model.repertory);
		}
		
		// Zero or negative days give the expired text, and 3 gives "还剩3天".
		if(model.past_day<=0){
			holder.expireTv.setText("已过期");
		}else{
			holder.expireTv.setText("还剩" + model.past_day + "天");
		}
		
		holder.descriptionTv.setText(model.sub_name);
		holder.nameTv.setText(model.shopName.trim());
		holder.priceTv.setText(model.price + "");
		holder.pre_priceTv.setText(model.pre_price + "");
		// setFlags replaces the paint's whole flag set with just strike-through, which marks the
		// old price as crossed out.
		holder.pre_priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Both branches set visibility, so a recycled row never keeps a badge from the item it
		// showed before.
		if (model.is_order == 1) {
			holder.orderImg.setVisibility(View.VISIBLE);
		} else {
			holder.orderImg.setVisibility(View.GONE);
		}
		if (model.is_limit == 1) {
			holder.tuanImg.setVisibility(View.VISIBLE);
		} else {
			holder.tuanImg.setVisibility(View.GONE);
		}

		// With no picture URL, the bundled default image is decoded and rounded with radius 20 on
		// every bind.
		if (TextUtils.isEmpty(model.picUrl)) {
			holder.pictureImg
					.setImageBitmap(ImageUtil.getRoundedCornerBitmap(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.img_tuangou_default), 20));
		} else {
			setViewBackground(holder.pictureImg, model.picUrl);
		}

		// Stored under the layout id as key, so it sits beside the ViewHolder in the default tag.
		// Code holding the row can read the shop id back with getTag(R.layout.flashsale_item).
		convertView.setTag(R.layout.flashsale_item, model.id);

		return convertView;
	}

	/**
	 * Given to Core.setNetworkImage. When a message with what 200 arrives, every visible row is
	 * rebound, and setViewBackground looks in the cache again for each picture.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Looks in the cache first and shows a hit rounded with radius 20. On a miss it starts a
	 * network load through Core and leaves the ImageView as it is for now.
	 */
	private void setViewBackground(ImageView headImg, String headUrl) {
		Bitmap bitmap = ImageCache.getInstance(mContext).getBitmapFromCache(
				headUrl, Utils.ImageType.ImagePortrait, false);
		if (null == bitmap)
			mCore.setNetworkImage(mUiHandler, headImg, headUrl,
					Utils.ImageType.ImagePortrait, false);
		else {
			headImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, 20));
		}
	}

	/**
	 * Holds the views found once per inflated row so rebinding skips findViewById.
	 */
	static class ViewHolder {
		ImageView pictureImg;
		TextView nameTv;
		TextView priceTv;
		TextView pre_priceTv;
		TextView descriptionTv;
		TextView countsTv;
		TextView expireTv;
		LinearLayout evaluationLayout;
		RatingBar ratingbar;
		TextView evaluationTv;
		TextView noevaluationTv;
		ImageView tuanImg;
		ImageView orderImg;
	}

}
