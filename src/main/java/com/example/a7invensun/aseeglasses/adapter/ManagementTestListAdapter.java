/*
 * Backs a ListView of recorded tests, showing each RecordEntity's user name, test time, video time
 * and save path. Tapping a row shows its save path in a toast. Tapping its delete icon opens a
 * confirmation dialog through one shared DialogUtil. Confirming deletes the saved file first, then
 * the database row through GreenDaoUtil, then the list entry, and redraws the list. If the file
 * cannot be deleted, the record stays in both places.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;
import com.example.a7invensun.aseeglasses.utils.DialogUtil;
import com.example.a7invensun.aseeglasses.utils.FileUtil;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;

import java.util.List;

public class ManagementTestListAdapter extends BaseAdapter {
    private List<RecordEntity> mList;
    private Context mContext;
    /**
     * Created once with the adapter's context and reused by every delete confirmation.
     */
    private DialogUtil dialogUtil;

    public ManagementTestListAdapter(Context mContext, List<RecordEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
        dialogUtil = new DialogUtil(this.mContext);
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
        // The position doubles as the item id, so ids shift after a deletion. For example, after
        // row 1 is removed, the record that was row 2 reports id 1.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so child views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).
                    inflate(R.layout.management_test_listview_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.testUsername.setText(mList.get(position).getUserName());
        holder.testTestTime.setText(mList.get(position).getTestTime());
        holder.testVideoTime.setText(mList.get(position).getVideoTime());
        holder.testSavePath.setText(mList.get(position).getSavePath());
        holder.testSavePath.setSelected(true);

        // Listeners are set again on every getView because the row view may be reused for another
        // position. Each closure captures the position of this call.
        holder.deleteTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog(position);
            }
        });
        holder.rlWhole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, mList.get(position).getSavePath(), Toast.LENGTH_LONG).show();
            }
        });
        return convertView;
    }

    private void hintDialog(int position) {
        // The dialog view is inflated and shown first; initDialogView then wires its buttons to
        // the record at this position.
        View mView = dialogUtil.initDialog(R.style.dialog, R.layout.hint_dialog_layout);
        dialogUtil.show().getHintSize();
        initDialogView(mView, position);

    }

    /**
     * 初始化弹窗布局控件
     */
    private void initDialogView(View mView, final int position) {
        TextView titleText = mView.findViewById(R.id.title_text);
        TextView messageText = mView.findViewById(R.id.message_text);
        TextView cancelButton = mView.findViewById(R.id.cancel_button);
        TextView affirmButton = mView.findViewById(R.id.affirm_button);

        // The confirm button acts on the position captured when the row was drawn. The dialog is
        // dismissed after the delete attempt, whether it succeeded or not.
        messageText.setText(R.string.delRecord);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.dismiss();
            }
        });
        affirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecord(position);
                dialogUtil.dismiss();
            }
        });
    }

    private void deleteRecord(int position) {
        // The file is removed before anything else. A failed file delete therefore leaves the
        // database row and the list entry untouched and only shows a toast.
        if (!FileUtil.deletefile(mContext, mList.get(position).getSavePath())) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.deleteFailed),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        GreenDaoUtil.getInstance().deleteFromRecordTable(mList.get(position));
        // Removing from mList shifts later entries down by one. For example, deleting position 2
        // of 5 moves entries 3 and 4 to positions 2 and 3. notifyDataSetChanged then redraws the
        // rows, so their click listeners capture the new positions.
        mList.remove(position);
        notifyDataSetChanged();
        Toast.makeText(mContext, mContext.getResources().getString(R.string.deleteSuccess),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A plain holder kept in the row view's tag, since this adapter serves a ListView rather than
     * a RecyclerView.
     */
    class ViewHolder {
        TextView testUsername;
        TextView testTestTime;
        TextView testVideoTime;
        TextView testSavePath;
        ImageView deleteTestButton;
        RelativeLayout rlWhole;

        private ViewHolder(View view) {
            testUsername = view.findViewById(R.id.test_username);
            testTestTime = view.findViewById(R.id.test_testTime);
            testVideoTime = view.findViewById(R.id.test_videoTime);
            testSavePath = view.findViewById(R.id.test_savePath);
            rlWhole = view.findViewById(R.id.rl_whole);
            deleteTestButton = view.findViewById(R.id.delete_test_button);
        }
    }
}
