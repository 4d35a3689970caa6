/*
 * Shows a RecyclerView of editable content entries followed by one extra row that holds only an
 * add label. Each entry row puts a ContentEntity's text into an EditText. Text edits and add
 * clicks go to AddContentListener with the holder's current adapter position. The adapter itself
 * never changes mList.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;

import java.util.List;

public class AddContentAdapter extends RecyclerView.Adapter<AddContentAdapter.AddContentHolder>{
    private Context mContext;

    /**
     * Optional; while it is null, text edits and add clicks are ignored.
     */
    private AddContentListener listener;
    private List<ContentEntity> mList;
    public AddContentAdapter(Context mContext, List<ContentEntity> mList) {
        this.mContext = mContext;
        this.mList= mList;
    }

    @Override
    public AddContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate
                (R.layout.dialog_add_attribute_grid_item,parent, false);
        final AddContentHolder holder=new AddContentHolder(view);
        // The watcher and click listener are attached once per holder rather than on every bind.
        // Because of this they read the position from the holder when the event fires, not a value
        // captured at creation.
        holder.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // setText in onBindViewHolder also fires this callback, so updateContent is called
                // with the entry's own text each time an entry row is bound.
                if(listener!=null){
                    int position=holder.getAdapterPosition();
                    listener.updateContent(position
                            ,holder.etContent.getText().toString());
                }
            }
        });
        holder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(listener!=null){
                   int position=holder.getAdapterPosition();
                   listener.addContent(position);
               }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AddContentHolder holder, int position) {
        // Positions 0 to size-1 are entries and position size is the add row. For example, with 3
        // entries, positions 0 to 2 show EditTexts and position 3 shows the add label.
        if(position==mList.size()){
           holder.tvAdd.setVisibility(View.VISIBLE);
           holder.etContent.setVisibility(View.GONE);
        }else {
            holder.etContent.setText(mList.get(position).getContent());
            holder.etContent.setVisibility(View.VISIBLE);
            holder.tvAdd.setVisibility(View.GONE);
        }
        // Requests focus for the last entry. With an empty list this compares against -1 and never
        // matches, so only the add row is shown.
        if(position==mList.size()-1){
            holder.etContent.setFocusable(true);
            holder.etContent.setFocusableInTouchMode(true);
            holder.etContent.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list to make room for the trailing add row, so an empty list still
        // yields one row.
        return mList.size()+1;
    }

    public void setAddContentListener(AddContentListener listener) {
        this.listener = listener;
    }

    class AddContentHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.dialog_grid_item_attribute_edit)
        public EditText etContent;
        @BindView(R.id.dialog_grid_item_attribute_content)
        public TextView tvAdd;

        public AddContentHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

public interface AddContentListener{
        void deleteContent(int position);
        void addContent(int position);
        void updateContent(int position,String content);
}
}
