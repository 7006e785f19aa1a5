/*
 * Supplies rows for a list of ContentItemModel entries, each showing the entry's name and count in
 * a reused or newly inflated classchild_item view. The list can be swapped through setData. Each
 * row view carries its model as a keyed tag, so a click handler can read the model straight from
 * the view without going back through the position.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.ContentItemModel;

import java.util.List;

/**
 * 分类选择右栏的子分类，每行的tag(R.layout.classchild_item)为其ContentItemModel
 */
public class FeileiChildAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ContentItemModel> mList;

	public FeileiChildAdapter(Context context, List<ContentItemModel> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * Only swaps the reference; nothing here redraws the list, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<ContentItemModel> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItemModel model = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.classchild_item, null);
		}
		((TextView) convertView.findViewById(R.id.child_item_name)).setText(model.name);
		((TextView) convertView.findViewById(R.id.child_item_count)).setText(String.valueOf(model.count));
		// Set on every bind, not only on inflation, because a recycled view would otherwise keep
		// the model of the row it showed before.
		convertView.setTag(R.layout.classchild_item, model);
		return convertView;
	}
}
