/*
 * Lists attribute names as RecyclerView rows, each with a checkbox. Checked rows also show a
 * drop-down area with the chosen content. A checkbox tap does not toggle the entity; it clears the
 * entity's default content and posts a CheckBean with the toggled state on the default EventBus.
 * Tapping the drop-down area builds a PopupWindow listing the ContentEntity rows stored for that
 * attribute name through GreenDaoUtil. Choosing one shows it in the row and reports the attribute
 * name and content to OnAddNameTableDate.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.eventbusbean.CheckBean;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShowAttributeAdapter extends RecyclerView.Adapter<ShowAttributeAdapter.ShowAttributeHolder> {
    private final List<AttributeNameEntity> nameList;
    private final Context mContext;
    private OnAddNameTableDate onAddListener;
    /**
     * Shared by all rows and replaced by initPop on every drop-down tap, so it refers to the most
     * recently built popup.
     */
    private PopupWindow popupWindow;


    public ShowAttributeAdapter(Context mContext, List<AttributeNameEntity> nameList) {
        this.nameList = nameList;
        this.mContext = mContext;
    }

    @Override
    public ShowAttributeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate
                (R.layout.item_show_attribute, parent, false);
        return new ShowAttributeHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShowAttributeHolder holder, final int position) {
        holder.checkbox.setChecked(nameList.get(position).isIschecked());
        // Checked rows show the drop-down area with the stored default content, or the
        // please-select prompt when that content is null or empty. Unchecked rows hide the area
        // with INVISIBLE, which keeps its space in the layout.
        if (nameList.get(position).isIschecked()) {
            holder.invisibleLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(nameList.get(position).getDefaultAttributeContent())) {
                holder.tvContent.setText(nameList.get(position).getDefaultAttributeContent());
            } else {
                holder.tvContent.setText(R.string.please_select);
            }
        } else {
            holder.invisibleLayout.setVisibility(View.INVISIBLE);
        }
        holder.tvName.setText(nameList.get(position).getAttribute_name());
        //选中checkbox，改变本地数据
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            private CheckBean checkBean;

            @Override
            public void onClick(View view) {
                // The posted state is the negation of the stored flag; for example, a stored false
                // posts true. The entity's ischecked flag is not changed here; only its default
                // content is cleared.
                checkBean = new CheckBean(position, !nameList.get(position).isIschecked());
                nameList.get(position).setDefaultAttributeContent("");
                EventBus.getDefault().post(checkBean);
            }
        });
        holder.invisibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initPop runs before the isShowing check and assigns a new window to popupWindow,
                // so the check is made on that new window.
                initPop(holder, position);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(holder.tvContent);
                }
            }
        });
    }

    private void initPop(final ShowAttributeHolder holder, final int position) {

        // Content is queried by attribute name each time the drop-down is opened, so the list
        // reflects the table at that moment.
        final List<ContentEntity> contentEntities = GreenDaoUtil
                .getInstance().queryFronContentTable(nameList.get(position).getAttribute_name());
        View contentView = LayoutInflater.from(mContext).
                inflate(R.layout.popwindow_show_attribute_content_list, null);
        ContentAdapter adapter = new ContentAdapter(mContext, contentEntities);
        // The width matches tvContent's current laid-out width so the list lines up under it. The
        // last argument makes the window focusable.
        popupWindow = new PopupWindow(contentView, holder.tvContent.getWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background, together with outside touch being enabled, lets a tap outside the
        // window dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        ListView listView = contentView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int contentPosition, long id) {
                // contentPosition indexes the content list; position still refers to the
                // attribute row.
                holder.tvContent.setText(contentEntities.get(contentPosition).getContent());
                // The chosen text is set on tvContent only; nameList is not changed here.
                popupWindow.dismiss();
                if (onAddListener != null) {
                    onAddListener.addNameTable(nameList.get(position).getAttribute_name(),
                            contentEntities.get(contentPosition).getContent());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return nameList.size();
    }

    public void setOnAddNameTable(OnAddNameTableDate onAddListener) {
        this.onAddListener = onAddListener;
    }

    public interface OnAddNameTableDate {
        void addNameTable(String attributeName, String content);
    }

    class ShowAttributeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.checkbox)
        CheckBox checkbox;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.iv_pull_down)
        ImageView ivPullDown;
        @BindView(R.id.invisible_layout)
        LinearLayout invisibleLayout;
        @BindView(R.id.dialog_grid_linear)
        LinearLayout dialogGridLinear;

        public ShowAttributeHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
