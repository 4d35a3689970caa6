/*
 * Shows a participant's NameEntity rows in an adapter-backed view, each as the platform two-line
 * item, with the attribute name on the upper line and its stored content on the lower.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;

import java.util.List;

/**
 * 参试者属性表格: one cell per attribute of the current participant, its name above its value.
 */
public class ShowUserAttributeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is held by reference, so edits made by the owner appear after notifyDataSetChanged;
     * getItem and getView index straight into it.
     */
    private List<NameEntity> mList;

    public ShowUserAttributeAdapter(Context mContext, List<NameEntity> mList) {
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
        // The id is the position, so it is not stable once rows are added, removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled one is passed in; both text lines are
            // overwritten on every call, so nothing from a recycled row's earlier entry remains.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position).getAttribute_name());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(mList.get(position).getContent());
        return convertView;
    }
}
