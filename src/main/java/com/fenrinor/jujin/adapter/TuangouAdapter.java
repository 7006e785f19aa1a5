/*
 * Binds group-buy shop offers to tuangou_item rows through a ViewHolder kept as the default tag.
 * Each row shows rating or no-rating text, sold count, names, a crossed-out old price, and order
 * and sale badges. The picture comes from ImageCache, or from Core.setNetworkImage on a miss, with
 * mUiHandler redrawing all rows when a message with what 200 arrives. A reused row is first reset
 * to the rounded default image, so it shows that image until its own picture is set.
 */
package com.fenrinor.jujin.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("HandlerLeak")
public class TuangouAdapter extends BaseAdapter {

	private List<ShopInfoModel> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	private Core mCore;

	public TuangouAdapter(Context context, List<ShopInfoModel> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mCore = Core.getInstance();
	}

	/**
	 * Swaps in the new list reference and asks the attached list view to redraw.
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
	 * Only positions below getCount are requested, so mList is non-null here.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopInfoModel model = mList.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tuangou_item, null);
			holder.countsTv = (TextView) convertView.findViewById(R.id.tuangou_item_counts_tv);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.tuangou_item_description_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tuangou_item_name_tv);
			holder.orderImg = (ImageView) convertView.findViewById(R.id.tuangout_order_img);
			holder.pictureImg = (ImageView) convertView.findViewById(R.id.tuangout_item_head);
			holder.pre_priceTv = (TextView) convertView.findViewById(R.id.tuangou_item_preprice_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.tuangou_item_price_tv);
			holder.tuanImg = (ImageView) convertView.findViewById(R.id.tuangou_item_tuan_img);
			holder.evaluationLayout = (LinearLayout) convertView.findViewById(R.id.tuangou_item_evaluation_layout);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.tuangou_ratingbar);
			holder.evaluationTv = (TextView) convertView.findViewById(R.id.tuangou_item_evaluation_tv);
			holder.noevaluationTv = (TextView) convertView.findViewById(R.id.tuangou_item_noevaluation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Resets a recycled row's picture to the rounded default before binding. Until the
			// cache or a network load supplies the new image, the row shows the placeholder and
			// not the previous shop's picture.
			holder.pictureImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.img_tuangou_default), 20));
		}
		// The score must be numeric text when non-empty, since it is parsed. For example, "3.5"
		// shows 3.5 stars and the text "3.5", while "" or "0" shows the no-rating text.
		if (!TextUtils.isEmpty(model.score) && Float.parseFloat(model.score) != 0) {
			holder.evaluationLayout.setVisibility(View.VISIBLE);
			holder.noevaluationTv.setVisibility(View.GONE);
			holder.ratingbar.setRating(Float.parseFloat(model.score));
			holder.evaluationTv.setText(model.score + "");
		} else {
			holder.evaluationLayout.setVisibility(View.GONE);
			holder.noevaluationTv.setVisibility(View.VISIBLE);
		}
		// Prefixes the sold count as given. For example, 12 becomes "已售12".
		holder.countsTv.setText("已售"+ model.counts);
		holder.descriptionTv.setText(model.sub_name);
		holder.nameTv.setText(model.shopName);
		holder.priceTv.setText(model.price + "");
		holder.pre_priceTv.setText(model.pre_price + "");
		// setFlags leaves strike-through as the paint's only flag, which crosses out the old
		// price.
		holder.pre_priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Visibility is set in both branches so a recycled row drops a badge it no longer applies
		// to.
		if (model.is_order == 1) {
			holder.orderImg.setVisibility(View.VISIBLE);
		} else {
			holder.orderImg.setVisibility(View.GONE);
		}
		if (model.is_limit == 1) {
			holder.tuanImg.setVisibility(View.VISIBLE);
			// The sale icon is set as the background on each bind where is_limit is 1.
			holder.tuanImg.setBackgroundResource(R.drawable.sale_icon);		
		} else {
			holder.tuanImg.setVisibility(View.GONE);
		}

		// An empty URL gets the bundled default image, rounded with radius 20.
		if (TextUtils.isEmpty(model.picUrl)) {
			holder.pictureImg
					.setImageBitmap(ImageUtil.getRoundedCornerBitmap(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.img_tuangou_default), 20));
		} else {
			setViewBackground(holder.pictureImg, model.picUrl);
		}

		// Keyed by the layout id so it does not overwrite the ViewHolder. Code holding the row
		// reads the shop id with getTag(R.layout.tuangou_item).
		convertView.setTag(R.layout.tuangou_item, model.id);

		return convertView;
	}

	/**
	 * Passed to Core.setNetworkImage. What 200 makes every visible row rebind and check the cache
	 * again.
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
	 * A cache hit is rounded with radius 20 before display. A miss starts a network load with the
	 * same image type and flag as the lookup.
	 */
	private void setViewBackground(ImageView headImg, String headUrl) {
		Bitmap bitmap = ImageCache.getInstance(mContext).getBitmapFromCache(
				headUrl, Utils.ImageType.ImagePortrait, false);
		if (null == bitmap)
			mCore.setNetworkImage(mUiHandler, headImg, headUrl,Utils.ImageType.ImagePortrait, false);
		else {
			headImg.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, 20));
		}
	}

	/**
	 * Caches the row's views after the first inflate. Only views that are always bound are held
	 * here.
	 */
	static class ViewHolder {
		ImageView pictureImg;
		TextView nameTv;
		TextView priceTv;
		TextView pre_priceTv;
		TextView descriptionTv;
		TextView countsTv;
		LinearLayout evaluationLayout;
		RatingBar ratingbar;
		TextView evaluationTv;
		TextView noevaluationTv;
		ImageView tuanImg;
		ImageView orderImg;
	}

}
