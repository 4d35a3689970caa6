/*
 * Registers with EventBus between onCreateView and onDestroyView to receive CheckBean changes from
 * the attribute rows, and posts NameEntity and RefreshUserAttribute events of its own. Three list
 * fields back three adapters. Each list is cleared and refilled in place, never replaced, because
 * its adapter holds that same object. projectName is read once and used as the experiment name of
 * every entity built here, and in the queries and deletes that take it. editingAttribute, which
 * editAttribute sets, tells saveAttribute whether the edited values replace the stored ones or are
 * added to them.
 */
package com.example.a7invensun.aseeglasses.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.a7invensun.aseeglasses.R;
import com.example.a7invensun.aseeglasses.adapter.AddContentAdapter;
import com.example.a7invensun.aseeglasses.adapter.ShowAttributeAdapter;
import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.UserEntity;
import com.example.a7invensun.aseeglasses.bean.eventbusbean.CheckBean;
import com.example.a7invensun.aseeglasses.bean.eventbusbean.RefreshUserAttribute;
import com.example.a7invensun.aseeglasses.utils.Constants;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 参试者属性对话框. Three panels, one shown at a time: the participant's name with the current
 * project's attributes to check and fill (layout_show_attribute), the editor of one attribute and
 * its values (layout_edit_attribute), and the project's attributes to edit or delete
 * (layout_delete_attribute). dialog_exit leaves the editor (saving it) or the list, and from the
 * first panel closes the dialog. A picked value is posted as a NameEntity for the host to store;
 * unchecking an attribute removes it from the participant and posts RefreshUserAttribute.
 */
public class AttributesFragment extends DialogFragment implements ShowAttributeAdapter.OnAddNameTableDate,
        AddContentAdapter.AddContentListener {
    /**
     * These views are used from initView on, after ButterKnife.bind has run on the inflated
     * layout. They must not be touched after onDestroyView unbinds them.
     */
    TextView attribute;
    EditText etUserName;
    ImageView dialogExit;
    RecyclerView rvAttributeShow;
    ListView lvDeleteAttribute;
    TextView attributeName;
    EditText etAttributeName;
    TextView attributeContent;
    RecyclerView rvAddContent;
    Button dialogEditAttribute;
    Button dialogAddAttribute;
    View layoutShowAttribute;
    View layoutEditAttribute;
    View layoutDeleteAttribute;

    /**
     * Kept so that onDestroyView can release the bound views.
     */
    private Unbinder unbinder;
    /**
     * Optional. When it is null, exit stores the participant and then just dismisses the dialog.
     */
    private OnDismissListener dismissListener;
    private String projectName;
    //编辑中的已有属性，新增属性时为null
    private String editingAttribute;
    /**
     * Backs showAttributeAdapter. The positions carried by CheckBean events and the drop-down
     * callbacks index into this list.
     */
    private final List<AttributeNameEntity> attributeList = new ArrayList<>();
    /**
     * Backs addContentAdapter. It holds unsaved copies and new rows, which reach the database only
     * in saveAttribute.
     */
    private final List<ContentEntity> contentList = new ArrayList<>();
    /**
     * Backs the ArrayAdapter of the edit/delete panel. It holds only attribute names, and its
     * positions match the rows of the ListView.
     */
    private final List<String> deleteList = new ArrayList<>();
    private ShowAttributeAdapter showAttributeAdapter;
    private AddContentAdapter addContentAdapter;
    private ArrayAdapter<String> deleteAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attributes, container, false);
        // Views are bound before initView, which uses them.
        unbinder = ButterKnife.bind(this, view);
        // Registered before initView, so the adapter's events can be received from the first bind.
        EventBus.getDefault().register(this);
        // Read before initView, whose refreshAttributes passes it to the participant query.
        projectName = SetUtil.getInstance().getOtherMessage("projectName");
        initView();
        return view;
    }

    /**
     * The window takes the screen's width: in a window that wraps its content, the editor's value
     * rows were measured to their text alone.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        showAttributeAdapter = new ShowAttributeAdapter(getContext(), attributeList);
        showAttributeAdapter.setOnAddNameTable(this);
        rvAttributeShow.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAttributeShow.setAdapter(showAttributeAdapter);
        addContentAdapter = new AddContentAdapter(getContext(), contentList);
        addContentAdapter.setAddContentListener(this);
        rvAddContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAddContent.setAdapter(addContentAdapter);
        deleteAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, deleteList);
        lvDeleteAttribute.setAdapter(deleteAdapter);
        // The ArrayAdapter wraps deleteList itself, so the clicked position indexes the same list.
        lvDeleteAttribute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAttributeMenu(deleteList.get(position));
            }
        });
        // The checks follow the typed participant: the attributes they already have are checked
        // with their values.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of the name runs the database queries again. Clearing the name
                // unchecks every attribute.
                refreshAttributes();
            }
        });
        // Showing the first panel also loads the attributes for the first time, through
        // refreshAttributes.
        showPanel(layoutShowAttribute, R.string.attribute);
    }

    /**
     * Reloads the project's attributes and marks those the typed participant has. The entities
     * come from the session's cache, so their check state is reset first.
     */
    private void refreshAttributes() {
        // Cleared and refilled in place, not replaced, because showAttributeAdapter holds this
        // list object.
        attributeList.clear();
        attributeList.addAll(GreenDaoUtil.getInstance().queryFromAttrNameTable());
        String name = etUserName.getText().toString().trim();
        List<NameEntity> userAttributes = new ArrayList<>();
        // With an empty name no participant query runs, so every attribute ends unchecked with a
        // blank value.
        if (!TextUtils.isEmpty(name)) {
            userAttributes = GreenDaoUtil.getInstance().queryFromNameTable(name, projectName);
        }
        for (AttributeNameEntity entity : attributeList) {
            entity.setIschecked(false);
            entity.setDefaultAttributeContent("");
            // Every attribute is compared with every participant row, and a later match overwrites
            // an earlier one. For example, with attributes [age, sex] and participant rows
            // [sex=F], age ends unchecked with "" and sex ends checked with "F".
            for (NameEntity nameEntity : userAttributes) {
                if (entity.getAttribute_name().equals(nameEntity.getAttribute_name())) {
                    entity.setIschecked(true);
                    entity.setDefaultAttributeContent(nameEntity.getContent());
                }
            }
        }
        showAttributeAdapter.notifyDataSetChanged();
    }

    /**
     * Exactly one panel is visible afterward. Returning to the first panel reloads the attributes,
     * so changes saved or deleted in the other panels show up there.
     */
    private void showPanel(View panel, int title) {
        layoutShowAttribute.setVisibility(panel == layoutShowAttribute ? View.VISIBLE : View.GONE);
        layoutEditAttribute.setVisibility(panel == layoutEditAttribute ? View.VISIBLE : View.GONE);
        layoutDeleteAttribute.setVisibility(panel == layoutDeleteAttribute ? View.VISIBLE : View.GONE);
        attribute.setText(title);
        if (panel == layoutShowAttribute) {
            refreshAttributes();
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dialog_exit:
                // The current panel is known only from visibility. The editor saves before
                // switching back, so the reload in showPanel already sees the saved attribute.
                if (layoutEditAttribute.getVisibility() == View.VISIBLE) {
                    saveAttribute();
                    showPanel(layoutShowAttribute, R.string.attribute);
                } else if (layoutDeleteAttribute.getVisibility() == View.VISIBLE) {
                    showPanel(layoutShowAttribute, R.string.attribute);
                } else {
                    exit();
                }
                break;
            case R.id.dialog_add_attribute:
                // null opens an empty editor for a new attribute.
                editAttribute(null);
                break;
            case R.id.dialog_edit_attribute:
                // Rebuilt from the database on every entry, so names deleted or added elsewhere
                // are current.
                deleteList.clear();
                for (AttributeNameEntity entity : GreenDaoUtil.getInstance().queryFromAttrNameTable()) {
                    deleteList.add(entity.getAttribute_name());
                }
                deleteAdapter.notifyDataSetChanged();
                showPanel(layoutDeleteAttribute, R.string.edit_attribute);
                break;
            default:
                break;
        }
    }

    /**
     * A named participant is kept in the project's user table, then handed to the listener, which
     * dismisses the dialog; without a name or a listener the dialog just closes.
     */
    private void exit() {
        String name = etUserName.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            // Validates the name again. A null result means a toast was shown, and the dialog
            // stays open.
            name = legalUserName();
            if (name == null) {
                return;
            }
            UserEntity userEntity = new UserEntity();
            userEntity.setName(name);
            userEntity.setExperiment_name(projectName);
            // The participant is inserted on every exit that has a valid name; any duplicate check
            // is left to GreenDaoUtil.
            GreenDaoUtil.getInstance().insertToUserTable(userEntity);
            if (dismissListener != null) {
                dismissListener.onDismiss(name);
                return;
            }
        }
        // Reached with an empty name, or when no listener is set.
        dismiss();
    }

    /**
     * The name becomes a folder name of the records, so it follows the rules of the start screen.
     */
    private String legalUserName() {
        // The checks run in this order: empty, then any illegal character as a substring, then a
        // whole-name match with a reserved name ignoring case. A name equal to a reserved entry in
        // other letter case is refused, but a name that only contains one passes.
        String username = etUserName.getText().toString().trim();
        if (username.isEmpty()) {
            Toast.makeText(getContext(), R.string.hintUsername, Toast.LENGTH_SHORT).show();
            return null;
        }
        for (int i = 0; i < Constants.illegalchars.length; i++) {
            if (username.contains(Constants.illegalchars[i])) {
                Toast.makeText(getContext(), R.string.illegal_symbol, Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        for (int i = 0; i < Constants.sysReservedFileName.length; i++) {
            if (Constants.sysReservedFileName[i].equalsIgnoreCase(username)) {
                Toast.makeText(getContext(), R.string.illegal_word, Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        return username;
    }

    /**
     * Opens the editor: empty for a new attribute, or with the name fixed and a copy of the stored
     * values for an existing one.
     */
    private void editAttribute(String name) {
        // Set before anything else, because addContent and saveAttribute read it later.
        editingAttribute = name;
        contentList.clear();
        if (name == null) {
            etAttributeName.setText("");
            etAttributeName.setEnabled(true);
            showPanel(layoutEditAttribute, R.string.add_attribute);
        } else {
            etAttributeName.setText(name);
            // For an existing attribute the name is locked, so the typed name still equals
            // editingAttribute when saveAttribute runs, and the stored values are replaced.
            etAttributeName.setEnabled(false);
            for (ContentEntity entity : GreenDaoUtil.getInstance().queryFronContentTable(name)) {
                // Copies with a null id, so typing in the editor never changes the entities the
                // DAO handed back.
                contentList.add(new ContentEntity(null, entity.getContent(), name, projectName));
            }
            showPanel(layoutEditAttribute, R.string.edit_attribute);
        }
        // Runs for both branches, since contentList was cleared either way.
        addContentAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the edited attribute with its non-empty values; an empty name saves nothing. An
     * edited attribute's values replace its stored ones, a new one's are added to them.
     */
    private void saveAttribute() {
        String name = etAttributeName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The attribute row is inserted only when none has this name, so editing an existing
        // attribute adds no second row.
        if (GreenDaoUtil.getInstance().queryFromAttrNameTable(name) == null) {
            GreenDaoUtil.getInstance().chooseInsertToAttrName(new AttributeNameEntity(null, name, projectName));
        }
        // For a new attribute editingAttribute is null, so nothing is deleted. If the typed name
        // matches an existing attribute, its values are added to the stored ones; for example,
        // stored [a] plus new [b] gives [a, b].
        if (name.equals(editingAttribute)) {
            GreenDaoUtil.getInstance().deleteFromContentTable(name);
        }
        for (ContentEntity entity : contentList) {
            // A null content counts as empty, and the text is trimmed. For example "  " is skipped
            // and " a " is stored as "a". Each row is rebuilt with the typed name, so the
            // attribute field held in contentList does not matter.
            String content = entity.getContent() == null ? "" : entity.getContent().trim();
            if (!content.isEmpty()) {
                GreenDaoUtil.getInstance().chooseInsertToContent(new ContentEntity(null, content, name, projectName));
            }
        }
    }

    /**
     * The name is final so the button listeners can capture it. Cancel passes no listener and only
     * closes the menu.
     */
    private void showAttributeMenu(final String name) {
        new AlertDialog.Builder(getContext())
                .setTitle(name)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAttribute(name);
                    }
                })
                .setNeutralButton(R.string.edit_attribute, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editAttribute(name);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 删除属性: its values, the attribute, and every participant's value of it in this project.
     */
    private void deleteAttribute(String name) {
        // The values go first, then the attribute, then every participant's value of it in this
        // project.
        GreenDaoUtil.getInstance().deleteFromContentTable(name);
        GreenDaoUtil.getInstance().deleteFromAttributeNameTable(name);
        GreenDaoUtil.getInstance().deleteFromNameTable(name, projectName);
        // Removes the first entry equal to the name. attributeList is not touched here; it reloads
        // when the first panel is shown again.
        deleteList.remove(name);
        deleteAdapter.notifyDataSetChanged();
        // Lets other screens showing participant attributes reload.
        EventBus.getDefault().post(new RefreshUserAttribute());
    }

    //勾选或取消勾选属性
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckAttribute(CheckBean checkBean) {
        // The position from the event indexes attributeList as it was when the row was bound. The
        // ThreadMode.MAIN subscription runs this on the main thread, so views can be updated here.
        AttributeNameEntity entity = attributeList.get(checkBean.getPosition());
        entity.setIschecked(checkBean.isChecked());
        String name = etUserName.getText().toString().trim();
        // Checking stores nothing; a value is stored only when one is picked in addNameTable.
        // Unchecking with a typed name deletes that participant's stored value for this attribute.
        if (!checkBean.isChecked() && !TextUtils.isEmpty(name)) {
            GreenDaoUtil.getInstance().deleteFromNameTable(entity.getAttribute_name(), projectName, name);
            EventBus.getDefault().post(new RefreshUserAttribute());
        }
        showAttributeAdapter.notifyDataSetChanged();
    }

    /**
     * A value picked in the drop-down goes to the host as the participant's NameEntity.
     */
    @Override
    public void addNameTable(String attributeName, String content) {
        // With an invalid name a toast is shown, and nothing is changed or posted.
        String name = legalUserName();
        if (name == null) {
            return;
        }
        // Keeps the picked value in memory, so a later rebind of the row shows it.
        for (AttributeNameEntity entity : attributeList) {
            if (entity.getAttribute_name().equals(attributeName)) {
                entity.setDefaultAttributeContent(content);
            }
        }
        NameEntity nameEntity = new NameEntity();
        nameEntity.setName(name);
        nameEntity.setExperiment_name(projectName);
        nameEntity.setAttribute_name(attributeName);
        nameEntity.setContent(content);
        // The dialog does not insert this entity itself; it has a null id and goes to whatever
        // subscriber handles NameEntity.
        EventBus.getDefault().post(nameEntity);
    }

    @Override
    public void deleteContent(int position) {
        // Removing by index shifts the later rows up, so every row is rebound rather than just the
        // removed one.
        contentList.remove(position);
        addContentAdapter.notifyDataSetChanged();
    }

    @Override
    public void addContent(int position) {
        // Appends an empty row at the end, tagged with editingAttribute, which is null for a new
        // attribute; saveAttribute replaces that tag with the typed name anyway.
        contentList.add(new ContentEntity(null, "", editingAttribute, projectName));
        addContentAdapter.notifyItemInserted(position);
    }

    @Override
    public void updateContent(int position, String content) {
        // Ignores positions outside the list, such as a text callback from a row that was just
        // removed.
        if (position >= 0 && position < contentList.size()) {
            contentList.get(position).setContent(content);
        }
    }

    /**
     * exit reads the listener when the button is clicked, so it may be set any time before then.
     */
    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs the registration in onCreateView; CheckBean events stop arriving after this.
        // unbind then releases the bound views.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Receives the validated, trimmed name after it was inserted into the user table. The
     * implementer must dismiss the dialog itself.
     */
    public interface OnDismissListener {
        void onDismiss(String username);
    }
}
