/*
 * Binds the two views of an AddContentAdapter.AddContentHolder by resource id when the holder is
 * built, and releases them again in unbind. The constructor fills the holder's fields from the
 * inflated row; unbind clears the stored target and then those fields.
 */
package com.example.a7invensun.aseeglasses.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.a7invensun.aseeglasses.R;

public class AddContentAdapter$AddContentHolder_ViewBinding implements Unbinder {
  private AddContentAdapter.AddContentHolder target;

  @UiThread
  public AddContentAdapter$AddContentHolder_ViewBinding(AddContentAdapter.AddContentHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class,
    // and the quoted field name appears in the message.
    target.etContent = Utils.findRequiredViewAsType(source, R.id.dialog_grid_item_attribute_edit, "field 'etContent'", EditText.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.dialog_grid_item_attribute_content, "field 'tvAdd'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddContentAdapter.AddContentHolder target = this.target;
    // The target is cleared before the fields, so a second unbind call finds null and throws
    // instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.tvAdd = null;
  }
}
