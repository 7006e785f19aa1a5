/*
 * Feeds a list view with group-buy recommendation rows, drawing each TuangouRecommendModel as an
 * original price, a current price and a description. Inflated rows are reused through a ViewHolder
 * kept in the row's tag. The list reference is shared with the caller and replaced as a whole by
 * setData.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.TuangouRecommendModel;

import java.util.List;

/**
 * 团购列表适配器
 */
public class TuangouDetailsAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<TuangouRecommendModel> mList;

	private Context mContext;

	public TuangouDetailsAdapter(Context context,
			List<TuangouRecommendModel> list) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
	}

	/**
	 * Only swaps the reference; the attached list view redraws after the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setData(List<TuangouRecommendModel> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view does not ask for any row until a list is
		// supplied.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TuangouRecommendModel model = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.tuangoudetails_recommend_item, null);
			holder.mpre_priceTv = (TextView) convertView
					.findViewById(R.id.tuangoudetail_item_preprice_tv);
			holder.mPriceTv = (TextView) convertView
					.findViewById(R.id.tuangoudetail_item_price_tv);
			holder.mDesTv = (TextView) convertView
					.findViewById(R.id.tuangoudetail_item_des_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mpre_priceTv.setText(model.pre_price + "元");
		holder.mDesTv.setText(model.mDes);
		holder.mPriceTv.setText(String.valueOf(model.price));
		// Draws the original price struck through; setFlags replaces the paint's existing flags
		// rather than adding to them.
		holder.mpre_priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// A second tag, keyed by the layout id, carries the bound model so code holding only the
		// row view can recover it, while the plain tag still holds the ViewHolder.
		convertView.setTag(R.layout.tuangoudetails_recommend_item, model);
		return convertView;
	}

	static class ViewHolder {
		TextView mpre_priceTv;
		TextView mPriceTv;
		TextView mDesTv;
	}
}
