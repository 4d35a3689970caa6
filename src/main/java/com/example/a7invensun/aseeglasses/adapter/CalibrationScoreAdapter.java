/*
 * Lists calibration results, one row per CalibrationScoreEntity. Each row shows an image chosen
 * from the entity's calibration state and a text built from its text location.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.bean.CalibrationScoreEntity;

import java.util.List;

public class CalibrationScoreAdapter extends RecyclerView.Adapter<CalibrationScoreAdapter.ViewHolder> {
    private static final String TAG = "Asapp_CalibScoreAdapter";
    private Context mContext;
    private List<CalibrationScoreEntity> mList;

    public CalibrationScoreAdapter(Context mContext, List<CalibrationScoreEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_calibration_score_item,
                null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // State 1 selects the success image, -1 the failure image and 0 a third image. Any other
        // value sets no background, so a reused holder keeps the image it showed before.
        if (mList.get(position).getCalibrationState()==1) {
            holder.scoreImage.setBackgroundResource(R.drawable.calibrationsucceed);
        } else if (mList.get(position).getCalibrationState() == -1) {
            holder.scoreImage.setBackgroundResource(R.drawable.calibrationfailed);
        } else if (mList.get(position).getCalibrationState() == 0) {
            holder.scoreImage.setBackgroundResource(R.drawable.image2);
        }
        // Concatenating with an empty string makes a String, so setText receives a CharSequence
        // whatever type getTextLocation returns.
        holder.scoreText.setText(""+mList.get(position).getTextLocation());
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }



    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView scoreImage;
        public TextView scoreText;


        /**
         * Finds the two child views once per inflated row, so binding does not search the view
         * tree again.
         */
        private ViewHolder(View view) {
            super(view);
            scoreImage = view.findViewById(R.id.calibration_score_item_image);
            scoreText = view.findViewById(R.id.calibration_score_item_text);
        }
    }
}
