/*
 * Shows one text row per area model, putting the model's name in the row. It reuses recycled row
 * views but looks up the name TextView on every call. Each row also carries its model as a tag
 * keyed by R.layout.area_item, so click handlers can read it back from the view.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.AreaModel;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<AreaModel> mList;

	public AreaAdapter(final Context context, List<AreaModel> list) {
		this.mList = list;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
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
		AreaModel model = mList.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.area_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.area_name_tv);
		name.setText(model.name);
		// A key-based tag stores the model without clashing with the plain tag that other adapters
		// use for view holders.
		convertView.setTag(R.layout.area_item, model);
		return convertView;
	}
	
}
