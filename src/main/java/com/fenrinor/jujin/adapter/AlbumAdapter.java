/*
 * Feeds a grid or list of picture URLs, one image per row, and opens a full-screen pager on tap.
 * Each row first tries the in-memory image cache; on a miss it asks Core to fetch the image over
 * the network, handing it mUiHandler and the target ImageView. A message with what == 200 on that
 * handler redraws the rows, which then re-read the cache. The URL list is shared by reference with
 * the caller and is also passed whole to the pager.
 */
package com.fenrinor.jujin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.ui.ImagePagerActivity;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AlbumAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> mList;
	private Context mContext;
	private Core mCore;
	/**
	 * Runs on the thread that builds the adapter; only what == 200 triggers a redraw, other codes
	 * are ignored.
	 */
	private Handler mUiHandler = new Handler() {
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

	public AlbumAdapter(Context contex, List<String> list) {
		this.mContext = contex;
		inflater = LayoutInflater.from(contex);
		mList = list;
		mCore = Core.getInstance();
	}

	/**
	 * Replaces the list reference (not a copy) and redraws at once.
	 */
	public void setData(List<String> list) {
		this.mList = list;
		notifyDataSetChanged();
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
		final String url = mList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.album_item, null);
			holder.pictureImg = (ImageView) convertView
					.findViewById(R.id.album_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or empty URL shows the bundled default picture instead of starting a load.
		if (TextUtils.isEmpty(url)){
			holder.pictureImg.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_tuangou_default));
		} else{
			setViewBackground(holder.pictureImg, url);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				// The cast requires the list given to the constructor or setData to be an
				// ArrayList; any other List type throws ClassCastException on tap.
				intent.putStringArrayListExtra("image_urls", (ArrayList<String>) mList);
				// The captured position lets the pager open on the tapped picture.
				intent.putExtra("image_index", position);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private void setViewBackground(ImageView headImg, String headUrl) {
		Bitmap bitmap = ImageCache.getInstance(mContext).getBitmapFromCache(
				headUrl, Utils.ImageType.ImagePortrait, true);
		if (bitmap == null) {
			mCore.setNetworkImage(mUiHandler, headImg, headUrl,
					Utils.ImageType.ImagePortrait, false);
		} else {
			headImg.setImageBitmap(bitmap);
		}
	}

	static class ViewHolder {
		ImageView pictureImg;

	}
}
