/*
 * Binds the views of a RemoteControlActivity to its fields through ButterKnife and later clears
 * them. The one-argument constructor searches the activity's window decor view, and the
 * two-argument one searches any root view it is given. Each lookup must find a view of the stated
 * type, or the binding fails. unbind sets to null every field assigned here and the stored target,
 * and it may run only once for each binding.
 */
package com.example.a7invensun.aseeglasses;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RemoteControlActivity_ViewBinding implements Unbinder {
  private RemoteControlActivity target;

  @UiThread
  public RemoteControlActivity_ViewBinding(RemoteControlActivity target) {
    // The decor view covers the whole window, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemoteControlActivity_ViewBinding(RemoteControlActivity target, View source) {
    this.target = target;

    // The quoted field name appears only in the failure message, raised when the id is missing or
    // the view has a different type.
    target.tvIpAddress = Utils.findRequiredViewAsType(source, R.id.tv_ip_address, "field 'tvIpAddress'", TextView.class);
    target.tvWaitConn = Utils.findRequiredViewAsType(source, R.id.tv_wait_conn, "field 'tvWaitConn'", TextView.class);
    target.ivWaitConn = Utils.findRequiredViewAsType(source, R.id.iv_wait_conn, "field 'ivWaitConn'", ImageView.class);
    target.groupWaitConn = Utils.findRequiredViewAsType(source, R.id.group_wait_conn, "field 'groupWaitConn'", Group.class);
    target.tvStateHint = Utils.findRequiredViewAsType(source, R.id.tv_state_hint, "field 'tvStateHint'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.groupState = Utils.findRequiredViewAsType(source, R.id.group_state, "field 'groupState'", Group.class);
    target.tvProjectNameHint = Utils.findRequiredViewAsType(source, R.id.tv_project_name_hint, "field 'tvProjectNameHint'", TextView.class);
    target.tvProjectName = Utils.findRequiredViewAsType(source, R.id.tv_project_name, "field 'tvProjectName'", TextView.class);
    target.clTop = Utils.findRequiredViewAsType(source, R.id.cl_top, "field 'clTop'", ConstraintLayout.class);
    target.tvShowHz = Utils.findRequiredViewAsType(source, R.id.tv_show_hz, "field 'tvShowHz'", TextView.class);
    target.tvShowResolution = Utils.findRequiredViewAsType(source, R.id.tv_show_resolution, "field 'tvShowResolution'", TextView.class);
    target.tvShowUsername = Utils.findRequiredViewAsType(source, R.id.tv_show_username, "field 'tvShowUsername'", TextView.class);
    target.clBottom = Utils.findRequiredViewAsType(source, R.id.cl_bottom, "field 'clBottom'", ConstraintLayout.class);
    target.groupProjectInfo = Utils.findRequiredViewAsType(source, R.id.group_project_info, "field 'groupProjectInfo'", Group.class);
    // The id cb_save_eye_image is bound to the field cbBox, so the id name and the field name
    // differ here.
    target.cbBox = Utils.findRequiredViewAsType(source, R.id.cb_save_eye_image, "field 'cbBox'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteControlActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding is unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first and then each field drops every view reference this binding placed in
    // the activity.
    this.target = null;

    target.tvIpAddress = null;
    target.tvWaitConn = null;
    target.ivWaitConn = null;
    target.groupWaitConn = null;
    target.tvStateHint = null;
    target.tvState = null;
    target.groupState = null;
    target.tvProjectNameHint = null;
    target.tvProjectName = null;
    target.clTop = null;
    target.tvShowHz = null;
    target.tvShowResolution = null;
    target.tvShowUsername = null;
    target.clBottom = null;
    target.groupProjectInfo = null;
    target.cbBox = null;
  }
}
