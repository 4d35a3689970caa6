/*
 * Shows experiment names as a RecyclerView list, one TextView per ExperimentAttr. Taps on a name
 * are reported, with the row's position, to an optional OnNameItemClick.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.bean.daobean.ExperimentAttr;

import java.util.List;

public class ExperimentAdapter extends RecyclerView.Adapter<ExperimentAdapter.ExperimentHolder> {
    private Context mContext;
    private List<ExperimentAttr> mList;
    private OnNameItemClick onNameItemClick;

    public ExperimentAdapter(Context mContext, List<ExperimentAttr> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ExperimentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.experiment_name_view,parent,false);
        return new ExperimentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExperimentHolder holder, int position) {
        holder.tvName.setText(mList.get(position).getExperiment_name());
        // A new listener is set on each bind and replaces the one from the holder's previous row.
        // The reported position is therefore the one passed to this bind.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time. A callback set through
                // setOnNameItemClick after binding still receives clicks, and while it is null the
                // tap does nothing.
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

    class ExperimentHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;

        public ExperimentHolder(View view) {
            super(view);
            tvName=view.findViewById(R.id.tv_experiment_name1);
        }
    }

    public void setOnNameItemClick(OnNameItemClick onNameItemClick) {
        this.onNameItemClick = onNameItemClick;
    }

    public interface OnNameItemClick{
        void onNameItemClick(int position);
    }
}
