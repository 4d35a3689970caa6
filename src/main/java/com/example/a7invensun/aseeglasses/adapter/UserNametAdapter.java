/*
 * Shows user names as a RecyclerView list, styling each row by its UserEntity's checked flag and
 * shortening long names. Taps on a name are passed, with the row position, to an optional
 * OnNameItemClick.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.bean.daobean.UserEntity;

import java.util.List;

public class UserNametAdapter extends RecyclerView.Adapter<UserNametAdapter.UserNameHolder> {
    private Context mContext;
    private List<UserEntity> mList;
    private OnNameItemClick onNameItemClick;

    public UserNametAdapter(Context mContext, List<UserEntity> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public UserNameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.user_name_view,parent,false);
        return new UserNameHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserNameHolder holder, int position) {
        // Both branches set the selected state, text color and check icon, so a reused holder
        // never keeps its previous row's look. Unchecked names use black at alpha 130 of 255,
        // about half opaque.
        if(mList.get(position).isIschecked()){
            holder.tvName.setSelected(true);
            holder.tvName.setTextColor(Color.BLACK);
            holder.ivCheckedName2.setVisibility(View.VISIBLE);
        }else{
            holder.tvName.setSelected(false);
            holder.tvName.setTextColor(Color.argb(130, 0,0,0));
            holder.ivCheckedName2.setVisibility(View.INVISIBLE);
        }
        String userName = mList.get(position).getName();
        // Names of 8 or more characters are cut to their first 5 plus an ellipsis; for example,
        // "abcdefgh" becomes "abcde...". A 7-character name is shown whole. getName must not
        // return null here.
        if (userName.length() >= 8) {
            userName = userName.substring(0, 5) + "...";
        }
        holder.tvName.setText(userName);
        // The listener is set again on each bind, so the reported position is the one from this
        // bind. Nothing is reported until setOnNameItemClick supplies a callback.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onNameItemClick!=null){
                    onNameItemClick.onNameItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class UserNameHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public ImageView ivCheckedName2;

        public UserNameHolder(View view) {
            super(view);
            tvName=view.findViewById(R.id.tv_experiment_name2);
            ivCheckedName2 = view.findViewById(R.id.iv_checked_name2);
        }
    }

    public void setOnNameItemClick(OnNameItemClick onNameItemClick) {
        this.onNameItemClick = onNameItemClick;
    }

    public interface OnNameItemClick{
        void onNameItemClick(int position);
    }
}
