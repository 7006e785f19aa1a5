/*
 * Shows each TuangouRecommendModel as a row of the orderdetails_item layout with its description,
 * count and price. There is no holder, so the three TextViews are found again on every bind.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.TuangouRecommendModel;

import java.util.List;

public class OrderDetailsItemAdapter extends BaseAdapter {

	private List<TuangouRecommendModel> mList;
	private LayoutInflater inflater;

	public OrderDetailsItemAdapter(Context context, List<TuangouRecommendModel> list) {
		mList = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList == null) ? null : mList.get(position);

	}

	/**
	 * Gives the list size as the id of every row, whatever the position.
	 */
	@Override
	public long getItemId(int position) {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TuangouRecommendModel model = mList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.orderdetails_item, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.item_name_tv);
		TextView countsTv = (TextView) convertView.findViewById(R.id.item_counts_tv);
		TextView priceTv = (TextView) convertView.findViewById(R.id.item_price_tv);
		nameTv.setText(model.mDes);
		// Adding an empty string turns the count into a String, so setText treats it as text and
		// not as a resource id.
		countsTv.setText(model.counts + "");
		// Adds a currency suffix, so a price of 12.5 shows as "12.5元".
		priceTv.setText(model.price + "元");
		return convertView;
	}

}
