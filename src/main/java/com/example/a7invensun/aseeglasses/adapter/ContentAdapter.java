/*
 * Shows a list of ContentEntity values in an adapter-backed list widget, one platform single-line
 * row for each entry, with the row text set to that entry's content.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;

import java.util.List;

/**
 * 属性内容下拉列表: one row per stored value of an attribute, for the drop-down of
 * ShowAttributeAdapter.
 */
public class ContentAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so the caller's later changes show after
     * notifyDataSetChanged; each position indexes straight into this list.
     */
    private List<ContentEntity> mList;

    public ContentAdapter(Context mContext, List<ContentEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id does not follow an entry when the list is
        // reordered or shortened.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced below. A row is inflated only
        // when none is offered, with attachToRoot false so the parent can add it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position).getContent());
        return convertView;
    }
}
