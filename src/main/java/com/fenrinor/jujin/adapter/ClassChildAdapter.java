/*
 * Backs the grid inside a category child row with ContentItemModel entries, showing each name and
 * opening ClassSearchActivity for the tapped one. The tapped item reaches the click listener
 * through a view tag and becomes a SearchModel carrying its id as cid and its name.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.ContentItemModel;
import com.fenrinor.jujin.model.SearchModel;
import com.fenrinor.jujin.ui.ClassSearchActivity;

import java.util.List;

public class ClassChildAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ContentItemModel> mList;
	public ClassChildAdapter(Context context,List<ContentItemModel> list){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList==null?(0):mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return  mList==null?(0):position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItemModel model =  mList.get(position);
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.class_child_gridview_item, null);
		}
		
		TextView contentTv = (TextView)convertView.findViewById(R.id.child_item_content);
		contentTv.setText(model.name);
		// The listener reads the model back from this tag at click time, so it acts on the item
		// last bound to this recycled view.
		convertView.setTag(R.layout.class_child_gridview_item, model);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContentItemModel model = (ContentItemModel)v.getTag(R.layout.class_child_gridview_item);
				
				SearchModel searchermodel = new SearchModel(); 
				searchermodel.cid = model.id;
				searchermodel.name = model.name;
				Intent intent = new Intent(mContext,ClassSearchActivity.class);
				Bundle bundle = new Bundle();
				// ClassSearchActivity receives the search model as a Serializable extra under the
				// key model.
				bundle.putSerializable("model", searchermodel);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
}
