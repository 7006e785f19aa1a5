/*
 * Lists category groups as rows with picture, count and name, and paints the row at index mark
 * darker to show the current selection. setData replaces both the list and the selected index,
 * then refreshes. Pictures come from ImageCache when present; otherwise Core loads them with
 * mUiHandler, and a message with code 200 on that handler makes the adapter redraw.
 */
package com.fenrinor.jujin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.ClassModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ClassGroupAdapter extends BaseAdapter{

	private Context mContext;
	private List<ClassModel> mList;
	private LayoutInflater inflater;
	private Core mCore;
	/**
	 * With the default 0, the first row is highlighted until setData changes it.
	 */
	private int mark = 0;

	public ClassGroupAdapter(Context context,List<ClassModel> list){
		mContext =context;
		mList = list;
		// With a null context the inflater stays null, and getView inflates a new row only when an
		// inflater exists.
		if(context!=null)
			inflater = LayoutInflater.from(context);
		mCore = Core.getInstance();
	}
	
	/**
	 * Example: setData(list, 2) highlights the third row once the refresh runs.
	 */
	public void setData(List<ClassModel> list,int mark){
		mList = list;
		this.mark = mark;
		
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassModel model = mList.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			if (inflater != null) {
				convertView = inflater.inflate(R.layout.classgroup_item, null);
				holder.headImg = (ImageView)convertView.findViewById(R.id.groupitem_img);
				holder.mCount = (TextView)convertView.findViewById(R.id.groupitem_count);
				holder.mName = (TextView)convertView.findViewById(R.id.groupitem_name);
				holder.layout = (LinearLayout)convertView.findViewById(R.id.classgroup_layout);
				convertView.setTag(holder);
			}
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The selected row gets 0xffeeeeee and every other row gets 0xfff7f7f7; since both
		// branches set a color, a recycled row never keeps an old highlight.
		if(mark == position)
		{
			holder.layout.setBackgroundColor(0xffeeeeee);
		}
		else
		{
			holder.layout.setBackgroundColor(0xfff7f7f7);
		}
		
		// With no url the image view is not touched and keeps whatever picture it last held.
		if(!TextUtils.isEmpty(model.url)){
			setViewBackground(holder.headImg, model.url);
		}
		
		holder.mCount.setText(String.valueOf(model.count));
		holder.mName.setText(model.name);
		// The model is also stored under the layout id so it can be read back from the row view.
		convertView.setTag(R.layout.classgroup_item,model);
		return convertView;
	}
	
	/**
	 * Core receives this handler with each network load; what equal to 200 calls
	 * notifyDataSetChanged so rows rebind and check the cache again, and other codes only reach
	 * the default handling.
	 */
	private Handler mUiHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 200:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void setViewBackground(ImageView headImg,String headUrl){
		Bitmap bitmap = ImageCache.getInstance(mContext).getBitmapFromCache(headUrl, Utils.ImageType.ImagePortrait, true);
		if(bitmap==null){
			mCore.setNetworkImage(mUiHandler,headImg, headUrl, Utils.ImageType.ImagePortrait ,false );
		}
		else{
			headImg.setImageBitmap(bitmap);
		}
	}
	static class ViewHolder{
		ImageView headImg;
		TextView mCount;
		TextView mName;
		LinearLayout layout;
	}
}
