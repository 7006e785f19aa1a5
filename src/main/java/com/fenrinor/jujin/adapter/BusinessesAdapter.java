/*
 * Builds rows for a shop list: name, category and area, average price, star rating or a "no
 * rating" label, a badge flag and a rounded photo. Rows reuse recycled views through a ViewHolder
 * kept as the view's plain tag, while the model is stored under the R.layout.businesses_item key.
 * Photos come from the image cache when present; otherwise Core loads them over the network and
 * posts what == 200 to mUiHandler, which redraws the list so the cached image is picked up.
 */
package com.fenrinor.jujin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.fenrinor.jujin.model.BusinessesModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.ImageUtil;
import com.fenrinor.jujin.util.Utils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class BusinessesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BusinessesModel> mList;
	private Context mContext;
	private Core mCore;
	private Handler mUiHandler = new Handler() {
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

	public BusinessesAdapter(Context context, List<BusinessesModel> list) {
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
		this.mContext = context;
		mCore = Core.getInstance();
	}

	/**
	 * Swaps the list without redrawing; callers must call notifyDataSetChanged themselves
	 * afterwards.
	 */
	public void setData(List<BusinessesModel> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return mList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BusinessesModel model = mList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.businesses_item, null);
			holder.countsTv = (TextView) convertView
					.findViewById(R.id.businesses_item_counts_tv);
			holder.descriptionTv = (TextView) convertView
					.findViewById(R.id.businesses_description_tv);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.businesses_item_name_tv);
			holder.pictureImg = (ImageView) convertView
					.findViewById(R.id.businesses_item_head);
			holder.tuanImg = (ImageView) convertView
					.findViewById(R.id.businesses_item_tuan_img);
			holder.evaluationLayout = (LinearLayout) convertView
					.findViewById(R.id.businesses_item_evaluation_layout);
			holder.ratingbar = (RatingBar) convertView
					.findViewById(R.id.businesses_ratingbar);
			holder.evaluationTv = (TextView) convertView
					.findViewById(R.id.businesses_item_evaluation_tv);
			holder.noevaluationTv = (TextView) convertView
					.findViewById(R.id.businesses_item_noevaluation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// On a recycled row, resets the picture to the rounded default first so the previous
			// row's photo does not show while this row's image is still loading.
			holder.pictureImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_tuangou_default),
					20));
		}

		// For pre 35 the label reads "人均35元"; a null pre prints as "null".
		holder.countsTv.setText("人均" + model.pre + "元");
		holder.descriptionTv.setText(model.cate_name + " " + model.addr_key);
		holder.nameTv.setText(model.shopName);
		// Checks run in order: isEmpty catches null and "", the literal string "null" comes next,
		// and only then is grade parsed, so a non-numeric grade throws NumberFormatException. A
		// grade of "0" or "0.0" counts as unrated.
		if(TextUtils.isEmpty(model.grade) || model.grade.equals("null") || Float.parseFloat(model.grade) == 0){
			holder.evaluationLayout.setVisibility(View.GONE);
			holder.noevaluationTv.setVisibility(View.VISIBLE);
		}else{
			holder.evaluationLayout.setVisibility(View.VISIBLE);
			holder.noevaluationTv.setVisibility(View.GONE);
			// For grade "4.5" the bar shows 4.5 stars and the label "4.5".
			holder.ratingbar.setRating(Float.parseFloat(model.grade));
			holder.evaluationTv.setText(model.grade + "");
		}
		
		// Only the value 1 shows the badge; both branches set visibility because recycled rows
		// keep the last state.
		if(model.is_tugou == 1){
			holder.tuanImg.setVisibility(View.VISIBLE);
		}else{
			holder.tuanImg.setVisibility(View.GONE);
		}
		
		if (TextUtils.isEmpty(model.picUrl)){
			holder.pictureImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_tuangou_default), 10));
		}else
			setViewBackground(holder.pictureImg, model.picUrl);
		convertView.setTag(R.layout.businesses_item, model);
		return convertView;
	}
	
	/**
	 * A cache hit is drawn rounded with radius 20; a miss hands the ImageView and handler to Core,
	 * which fills the view later.
	 */
	private void setViewBackground(ImageView headImg, String headUrl) {
		Bitmap bitmap = ImageCache.getInstance(mContext).getBitmapFromCache(
				headUrl, Utils.ImageType.ImagePortrait, false);
		if (bitmap == null) {
			mCore.setNetworkImage(mUiHandler, headImg, headUrl,
					Utils.ImageType.ImagePortrait, false);
		} else {
			headImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap,20));
		}
	}

	static class ViewHolder {
		ImageView orderImg, pictureImg, tuanImg;
		TextView nameTv, descriptionTv, countsTv, evaluationTv, noevaluationTv;
		LinearLayout evaluationLayout;
		RatingBar ratingbar;

	}
}
