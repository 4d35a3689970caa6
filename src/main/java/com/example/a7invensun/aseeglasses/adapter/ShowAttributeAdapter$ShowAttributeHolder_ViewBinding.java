/*
 * Binds the six views of a ShowAttributeAdapter.ShowAttributeHolder by resource id when the holder
 * is built, and releases them in unbind. Each field is assigned from the inflated item view passed
 * as source. unbind drops the target and then nulls every field, so the holder no longer
 * references the views.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.a7invensun.aseeglasses.R;

public class ShowAttributeAdapter$ShowAttributeHolder_ViewBinding implements Unbinder {
  private ShowAttributeAdapter.ShowAttributeHolder target;

  @UiThread
  public ShowAttributeAdapter$ShowAttributeHolder_ViewBinding(
      ShowAttributeAdapter.ShowAttributeHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from source or the view is not of the requested
    // class, with the quoted field name in the message. A layout lacking any of these ids
    // therefore fails as soon as the holder is created.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.ivPullDown = Utils.findRequiredViewAsType(source, R.id.iv_pull_down, "field 'ivPullDown'", ImageView.class);
    target.invisibleLayout = Utils.findRequiredViewAsType(source, R.id.invisible_layout, "field 'invisibleLayout'", LinearLayout.class);
    target.dialogGridLinear = Utils.findRequiredViewAsType(source, R.id.dialog_grid_linear, "field 'dialogGridLinear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowAttributeAdapter.ShowAttributeHolder target = this.target;
    // Because target is cleared first, a second unbind call finds null and throws instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox = null;
    target.tvName = null;
    target.tvContent = null;
    target.ivPullDown = null;
    target.invisibleLayout = null;
    target.dialogGridLinear = null;
  }
}
