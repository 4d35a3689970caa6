/*
 * Binds ManagementTestActivity's list view by ID and clears it again on unbind. The one-argument
 * constructor searches from the window's decor view. The required-view lookup throws when no
 * matching view exists, and unbind throws on a second call because it nulls its target first.
 */
package com.example.a7invensun.aseeglasses;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ManagementTestActivity_ViewBinding implements Unbinder {
  private ManagementTestActivity target;

  @UiThread
  public ManagementTestActivity_ViewBinding(ManagementTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManagementTestActivity_ViewBinding(ManagementTestActivity target, View source) {
    this.target = target;

    target.managementTestListview = Utils.findRequiredViewAsType(source, R.id.management_test_listview, "field 'managementTestListview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagementTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.managementTestListview = null;
  }
}
