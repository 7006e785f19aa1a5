/*
 * Feeds an ExpandableListView with two levels: each group row shows a ClassModel's name and
 * picture, and its children come from that model's own list. A child row holds a MyGridView, and
 * at the first child position a new ClassChildAdapter is built from that child's item list and
 * attached to the grid. Group pictures come from ImageCache when present, otherwise Core loads
 * them from the network, and a model with no url gets a bundled drawable.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.ClassModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;
import com.fenrinor.jujin.view.MyGridView;

import java.util.List;

public class ClassAdapter extends BaseExpandableListAdapter{

	private LayoutInflater _inflater;
	private List<ClassModel> list;
	private ClassChildAdapter adapter;
	private Context mContext;
	private Core mCore;
	public ClassAdapter(Context context, List<ClassModel> list){
		_inflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
		mCore = Core.getInstance();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null when the group's child list is null or empty, so callers must handle a null
		// child; otherwise childPosition must be within that list.
		return (list.get(groupPosition).list!=null&&list.get(groupPosition).list.size()>0)?list.get(groupPosition).list.get(childPosition):null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = _inflater.inflate(R.layout.class_child_item, null);
		}
		MyGridView gridview = (MyGridView)convertView.findViewById(R.id.class_gridview);
		// Only child position 0 builds a new ClassChildAdapter; a view recycled for any other
		// position keeps whatever grid adapter it already had. The shared adapter field is
		// overwritten on each such call.
		if(childPosition ==0){
			adapter = new ClassChildAdapter(mContext,list.get(groupPosition).list.get(childPosition).list);
			gridview.setAdapter(adapter);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives zero for a null or empty child list, which matches the null case in getChild.
		return (list.get(groupPosition).list!=null&&list.get(groupPosition).list.size()>0)?list.get(groupPosition).list.size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ClassModel model = list.get(groupPosition);
		GroupViewHolder holder;
		if(convertView == null){
			holder = new GroupViewHolder();
			convertView = _inflater.inflate(R.layout.class_group_item, null);
			holder.mName = (TextView)convertView.findViewById(R.id.group_item_name);
			holder.pictureImg = (ImageView)convertView.findViewById(R.id.group_item_image);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		holder.mName.setText(model.name);
		// Only a null url uses the bundled icon, decoded again on each bind; an empty but non-null
		// url still goes to setViewBackground.
		if(model.url==null){
			holder.pictureImg.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.more_beauty_icon));
		}else{
			setViewBackground(holder.pictureImg, model.url );
		}
		convertView.setClickable(true);
		return convertView;
	}

	/**
	 * Shows a cached bitmap at once; on a cache miss, loading and setting the image is left to
	 * Core.setNetworkImage.
	 */
	private void setViewBackground(ImageView headImg,String headUrl){
		Bitmap bitmap = ImageCache.getInstance(mContext).getBitmapFromCache(headUrl, Utils.ImageType.ImagePortrait, true);
		if(bitmap==null){
			mCore.setNetworkImage(headImg, headUrl, Utils.ImageType.ImagePortrait);
		}
		else{
			headImg.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	static class GroupViewHolder{
		TextView mName;
		ImageView pictureImg;
	}
	static class ChildViewHolder{
		MyGridView gridview;
	}

}
