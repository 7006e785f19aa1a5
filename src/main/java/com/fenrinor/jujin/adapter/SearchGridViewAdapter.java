/*
 * Shows each keyword string in a reused or newly inflated search_gridview_item cell. It stores the
 * keyword as the cell's plain tag, so a click handler can read the word directly from the clicked
 * view.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.jujin.R;

import java.util.List;

/**
 * 热门搜索词，每格的tag为其关键字
 */
public class SearchGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mList;

	public SearchGridViewAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// There is no null check here, unlike the class-list adapter, so the list passed in must
		// not be null.
		return mList.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_gridview_item, null);
		}
		((TextView) convertView.findViewById(R.id.search_item_content)).setText(mList.get(position));
		// Set on every bind, so a recycled cell never keeps the previous keyword.
		convertView.setTag(mList.get(position));
		return convertView;
	}
}
