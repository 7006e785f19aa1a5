/*
 * Shows one row per IntegralModel in the integral_item layout, with its name, score and time. The
 * row's TextViews are found once and kept in a ViewHolder as the default tag.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.IntegralModel;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {

	private List<IntegralModel> mList;
	private Context mContext;
	private LayoutInflater inflater;

	public IntegralAdapter(Context context, List<IntegralModel> list) {
		mList = list;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList == null) ? null : mList.get(position);
	}

	/**
	 * Returns the list size for every position, so all rows report the same id.
	 */
	@Override
	public long getItemId(int position) {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the model before the null check on convertView, which is safe because the list
		// view only requests positions below getCount.
		IntegralModel model = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.integral_item, null);
			holder = new ViewHolder();
			holder.mNameTv = (TextView) convertView.findViewById(R.id.integral_item_name);
			holder.mScoreTv = (TextView) convertView.findViewById(R.id.integral_item_score);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.integral_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mNameTv.setText(model.mName);
		holder.mScoreTv.setText(model.mScore);
		holder.mTimeTv.setText(model.mTime);
		return convertView;
	}

	static class ViewHolder {
		TextView mNameTv;
		TextView mScoreTv;
		TextView mTimeTv;
	}

}
