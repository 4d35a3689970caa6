/*
 * Binds the attributes fragment's views and click handlers from an inflated layout, then releases
 * them. The constructor looks up each view by id and stores it in the fragment's field. It also
 * gives the exit, edit and add buttons a debounced listener that forwards to the fragment's
 * onViewClicked. unbind must run once, after binding, to null the fields and detach those
 * listeners.
 */
package com.example.a7invensun.aseeglasses.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.a7invensun.aseeglasses.R;

public class AttributesFragment_ViewBinding implements Unbinder {
  private AttributesFragment target;

  /**
   * Kept so unbind can detach the listeners, because the fragment's own fields are nulled before
   * that step.
   */
  private View dialogExitView;
  private View dialogEditAttributeView;
  private View dialogAddAttributeView;

  @UiThread
  public AttributesFragment_ViewBinding(final AttributesFragment target, View source) {
    // Held until unbind; a null value marks the bindings as cleared.
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view has another type, so
    // the layout and these fields must stay in step.
    target.attribute = Utils.findRequiredViewAsType(source, R.id.attribute, "field 'attribute'", TextView.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.username, "field 'etUserName'", EditText.class);
    // The exit view is both a field and a click target, so it is looked up once as a plain View
    // and then cast.
    view = Utils.findRequiredView(source, R.id.dialog_exit, "field 'dialogExit' and method 'onViewClicked'");
    target.dialogExit = Utils.castView(view, R.id.dialog_exit, "field 'dialogExit'", ImageView.class);
    dialogExitView = view;
    // The debouncing listener drops repeated clicks. It passes the clicked view, so one
    // onViewClicked handler can serve all three buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rvAttributeShow = Utils.findRequiredViewAsType(source, R.id.rv_attribute_show, "field 'rvAttributeShow'", RecyclerView.class);
    target.lvDeleteAttribute = Utils.findRequiredViewAsType(source, R.id.lv_delete_attribute, "field 'lvDeleteAttribute'", ListView.class);
    target.attributeName = Utils.findRequiredViewAsType(source, R.id.attribute_name, "field 'attributeName'", TextView.class);
    target.etAttributeName = Utils.findRequiredViewAsType(source, R.id.dialog_edit_attribute_name, "field 'etAttributeName'", EditText.class);
    target.attributeContent = Utils.findRequiredViewAsType(source, R.id.attribute_content, "field 'attributeContent'", TextView.class);
    target.rvAddContent = Utils.findRequiredViewAsType(source, R.id.rv_add_content, "field 'rvAddContent'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.dialog_edit_attribute, "field 'dialogEditAttribute' and method 'onViewClicked'");
    target.dialogEditAttribute = Utils.castView(view, R.id.dialog_edit_attribute, "field 'dialogEditAttribute'", Button.class);
    dialogEditAttributeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_add_attribute, "field 'dialogAddAttribute' and method 'onViewClicked'");
    target.dialogAddAttribute = Utils.castView(view, R.id.dialog_add_attribute, "field 'dialogAddAttribute'", Button.class);
    dialogAddAttributeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three are stored as plain View with no cast, so any view type at those ids is
    // accepted.
    target.layoutShowAttribute = Utils.findRequiredView(source, R.id.layout_show_attribute, "field 'layoutShowAttribute'");
    target.layoutEditAttribute = Utils.findRequiredView(source, R.id.layout_edit_attribute, "field 'layoutEditAttribute'");
    target.layoutDeleteAttribute = Utils.findRequiredView(source, R.id.layout_delete_attribute, "field 'layoutDeleteAttribute'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AttributesFragment target = this.target;
    // A second unbind fails here instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attribute = null;
    target.etUserName = null;
    target.dialogExit = null;
    target.rvAttributeShow = null;
    target.lvDeleteAttribute = null;
    target.attributeName = null;
    target.etAttributeName = null;
    target.attributeContent = null;
    target.rvAddContent = null;
    target.dialogEditAttribute = null;
    target.dialogAddAttribute = null;
    target.layoutShowAttribute = null;
    target.layoutEditAttribute = null;
    target.layoutDeleteAttribute = null;

    // The anonymous listeners capture the fragment, so removing them stops the views from
    // referencing it after unbinding.
    dialogExitView.setOnClickListener(null);
    dialogExitView = null;
    dialogEditAttributeView.setOnClickListener(null);
    dialogEditAttributeView = null;
    dialogAddAttributeView.setOnClickListener(null);
    dialogAddAttributeView = null;
  }
}
