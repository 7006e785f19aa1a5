/*
 * Shows each SortModel's name in a sort_item row. The model is stored on the row under the layout
 * id as key, so code holding the row view can get its model back.
 */
package com.fenrinor.jujin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.jujin.R;
import com.fenrinor.jujin.model.SortModel;

import java.util.List;

public class SortAdapter extends BaseAdapter {

    private List<SortModel> mList;
    private Context mContext;
    private LayoutInflater inflater;

    public SortAdapter(Context context, List<SortModel> list) {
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

    @Override
    public long getItemId(int position) {
        // Every row reports the list size as its id.
        return mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortModel model = mList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sort_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(model.name);
        // Read back with getTag(R.layout.sort_item). It is set on every bind so a recycled row
        // carries its current model.
        convertView.setTag(R.layout.sort_item,model);
        return convertView;
    }

}
