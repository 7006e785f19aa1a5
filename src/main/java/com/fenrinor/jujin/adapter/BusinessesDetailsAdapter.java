/*
 * Lists the deals offered by one shop, showing purchase count, price and description per row. Rows
 * reuse recycled views through a ViewHolder kept as the plain tag, while each row's model is
 * stored under the R.layout.businessesdetails_item key. setData only swaps the list reference, so
 * the caller must call notifyDataSetChanged to redraw.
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

public class BusinessesDetailsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TuangouRecommendModel> mList;

	public BusinessesDetailsAdapter(Context context,
			List<TuangouRecommendModel> list) {
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
	}

	public void setData(List<TuangouRecommendModel> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TuangouRecommendModel model = mList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.businessesdetails_item,
					null);
			holder.mBuyTv = (TextView) convertView
					.findViewById(R.id.businedetail_item_buy_tv);
			holder.mPriceTv = (TextView) convertView
					.findViewById(R.id.businedetail_item_price_tv);
			holder.mDesTv = (TextView) convertView
					.findViewById(R.id.businedetails_item_des_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For buy_num 12 the label reads "12人购买"; a count of 0 gives "0人购买".
		if (model.buy_num == 0)
			holder.mBuyTv.setText("0人购买");
		else
			holder.mBuyTv.setText(model.buy_num + "人购买");
		holder.mDesTv.setText(model.mDes);
		holder.mPriceTv.setText(model.price + "");
		// Callers read the clicked deal back with getTag(R.layout.businessesdetails_item).
		convertView.setTag(R.layout.businessesdetails_item, model);
		return convertView;
	}

	static class ViewHolder {
		TextView mBuyTv, mPriceTv, mDesTv;
	}
}
