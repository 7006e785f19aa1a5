/*
 * Renders voucher rows whose look depends on two inputs: the selectable flag fixed at construction
 * and each voucher's own state. An expired voucher always shows as expired, an is_used value of
 * "0" marks an active voucher that shows the days left, and any other value is shown as used. Rows
 * are recycled through a ViewHolder tag, and setData replaces the list and the selected index
 * together.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.VouchersModel;

import java.util.List;

/**
 * 代金券适配器
 */
public class VouchersAdapter extends BaseAdapter {

	/**
	 * Binds voucher rows. When selectable is true, each row shows a selection marker, and the row whose
	 * position equals dex gets the selected background.
	 */
	private LayoutInflater inflater;

	private List<VouchersModel> mList;
	private boolean selectable;
	/**
	 * Index of the highlighted row; -1 matches no position, so no row is highlighted until setData
	 * supplies an index.
	 */
	private int dex = -1;

	public VouchersAdapter(Context context, List<VouchersModel> list,
			boolean selectable) {
		mList = list;
		inflater = LayoutInflater.from(context);
		this.selectable = selectable;
	}

	/**
	 * Does not refresh the view by itself; call notifyDataSetChanged afterwards so rows rebind
	 * with the new list and index.
	 */
	public void setData(List<VouchersModel> list, int dex) {
		mList = list;
		this.dex = dex;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		VouchersModel model = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.vorchers_item, null);
			holder.bgImg = (ImageView) convertView
					.findViewById(R.id.vorchers_item_img_bg);
			holder.cashImg = (ImageView) convertView
					.findViewById(R.id.vorchers_item_cash_label);
			holder.cashTv = (TextView) convertView
					.findViewById(R.id.vorchers_item_cash_tv);
			holder.desTv = (TextView) convertView
					.findViewById(R.id.vorchers_item_des);
			holder.expiretimeTv = (TextView) convertView
					.findViewById(R.id.vouchers_item_expiretime_tv);
			holder.isUserImg = (ImageView) convertView
					.findViewById(R.id.vorchers_item_user_label);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.vorchers_item_name);
			holder.overtimedurTv = (TextView) convertView
					.findViewById(R.id.vouchers_item_overtimedur_tv);
			holder.passwordTv = (TextView) convertView
					.findViewById(R.id.vorchers_item_password);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: with selectable true and dex 2, the row at position 2 gets
		// vorchers_item_selected and every other row gets vorchers_item_normal. Each branch resets
		// the background because a recycled row keeps whatever its previous position set.
		if (selectable) {
			holder.isUserImg.setVisibility(View.VISIBLE);
			// The password text is hidden in both modes.
			holder.passwordTv.setVisibility(View.GONE);
			if (dex == position) {
				holder.isUserImg
						.setBackgroundResource(R.drawable.vorchers_item_selected);
			} else {
				holder.isUserImg
						.setBackgroundResource(R.drawable.vorchers_item_normal);
			}
		} else {
			holder.isUserImg.setVisibility(View.GONE);
			holder.passwordTv.setVisibility(View.GONE);
		}
		// Checked first, so an expired voucher shows as expired even when is_used is "0".
		if (model.isOverdue) {
			holder.bgImg
					.setBackgroundResource(R.drawable.vouchers_overdur_bg);
			holder.cashImg
					.setBackgroundResource(R.drawable.vorchers_overdur_cash_img);
			holder.overtimedurTv.setText("代金券已过期");

		} else if (model.is_used.equals("0")) {
			// For example, mOverdue 3 gives "还有3天过期".
			holder.overtimedurTv.setText("还有" + (model.mOverdue) + "天过期");
			holder.bgImg.setBackgroundResource(R.drawable.vouchers_bg);
			holder.cashImg.setBackgroundResource(R.drawable.vorchers_chash_img);
		} else {
			holder.overtimedurTv.setText("代金券已使用");
			holder.bgImg
					.setBackgroundResource(R.drawable.vouchers_overdur_bg);
			holder.cashImg
					.setBackgroundResource(R.drawable.vorchers_overdur_cash_img);
		}
		holder.cashTv.setText(String.valueOf(model.mCash));
		holder.desTv.setText(model.mDes);
		holder.nameTv.setText(model.mName);
		holder.expiretimeTv.setText("使用有效期至" + model.expireTime);
		// The model is kept under a layout-id key, next to the ViewHolder in the plain tag, so
		// code holding the row view can read the bound voucher.
		convertView.setTag(R.layout.vorchers_item, model);
		return convertView;
	}

	static class ViewHolder {
		ImageView bgImg;
		ImageView cashImg;
		TextView cashTv;
		TextView nameTv;
		TextView desTv;
		TextView expiretimeTv;
		TextView overtimedurTv;
		TextView passwordTv;

		ImageView isUserImg;
	}
}
