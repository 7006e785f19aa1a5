/*
 * Fills a grid of category tiles from GridViewItem entries, each showing an icon and a title. A
 * tile whose title equals "更多分类" shows a bundled icon resource, and any other tile gets its icon
 * from ImageCache or, on a miss, from Core.setNetworkImage, which is handed mUiHandler so a
 * message with what 200 redraws the grid. Tapping a tile first checks the network. Online, the tap
 * opens MoreClassActivity for that special title, or ClassSearchActivity with a SearchModel under
 * the extra "model" for the others. Offline, it shows a toast.
 */
package com.fenrinor.jujin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.GridViewItem;
import com.fenrinor.jujin.model.SearchModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.ClassSearchActivity;
import com.fenrinor.jujin.ui.MoreClassActivity;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class GridViewAdapter extends BaseAdapter {

	private List<GridViewItem> mList;

	private Context mContext;

	private LayoutInflater inflater;
	
	private Core mCore;
	
	public GridViewAdapter(Context context, List<GridViewItem> list) {
		super();

		this.mList = list;
		this.mContext = context;

		// The inflater is built from the application context, while navigation and toasts use the
		// context that was passed in.
		inflater = LayoutInflater.from(context
				.getApplicationContext());
		this.mCore = Core.getInstance();
	}

	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	/**
	 * Returns a boxed 0 instead of null when the list is null.
	 */
	public Object getItem(int position) {
		return (mList == null) ? 0 : mList.get(position);
	}

	public long getItemId(int position) {
		return (mList == null) ? 0 : position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// No holder is kept, so both views are found again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_layout_girdview, null);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imageview_item);
		TextView textView = (TextView) convertView
				.findViewById(R.id.textview_item);

		GridViewItem item = mList.get(position);
		// Only an exact title match picks the local iconId. Every other tile loads its icon from
		// its url.
		if (item.titleName.equals("更多分类")) {
			imageView.setImageResource(item.iconId);
		} else {
			setViewBackground(imageView, item.url);
		}
		textView.setText(item.titleName);
		
		// The item goes into the view's tag, and the listener reads it back from the clicked view
		// instead of capturing the position. A fresh listener is set on every bind, so a recycled
		// tile acts on the item it shows now.
		convertView.setTag(R.layout.item_layout_girdview, item);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GridViewItem item = (GridViewItem) v.getTag(R.layout.item_layout_girdview);
				// Both navigation branches need a network connection. Offline, the tap only shows
				// a short toast.
				if(Utils.checkNetwork(mContext)) {
					if(item.titleName.equals("更多分类")) {
						Intent in = new Intent(mContext,MoreClassActivity.class);
						mContext.startActivity(in);
					} else {
						// Carries the category id and title to ClassSearchActivity as a
						// Serializable extra under the key "model".
						SearchModel searchermodel = new SearchModel();
						searchermodel.cid = item.id;
						searchermodel.name = item.titleName;
						Intent intent = new Intent(mContext, ClassSearchActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("model", searchermodel);
						intent.putExtras(b);
						mContext.startActivity(intent);
					}
				} else {
					Toast.makeText(mContext,"网络断开，请连接网络。。。",Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Looks in the cache with a true third argument but requests the network load with false. A
	 * cache hit is shown as stored, without corner rounding.
	 */
	private void setViewBackground(ImageView headImg, String headUrl) {
		Bitmap bitmap = ImageCache.getInstance(mContext).getBitmapFromCache(
				headUrl, Utils.ImageType.ImagePortrait, true);
		if (null == bitmap)
			mCore.setNetworkImage(mUiHandler, headImg, headUrl,
					Utils.ImageType.ImagePortrait, false);
		else {
			headImg.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Given to Core.setNetworkImage. A message with what 200 rebinds the whole grid so tiles look
	 * in the cache again.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
