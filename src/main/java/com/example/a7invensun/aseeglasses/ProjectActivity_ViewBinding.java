/*
 * Binds the project screen's views into ProjectActivity's fields and routes clicks on six controls
 * to its single onSetClick(View) handler. The constructor fills every field and registers
 * listeners, and unbind() reverses both. The raw View references are kept in this object so
 * unbind() can detach the listeners later. The target reference is shared state: it is set once in
 * the constructor, cleared on the first unbind(), and then serves as the guard against a second
 * unbind().
 */
package com.example.a7invensun.aseeglasses;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
* 实验项目页 界面注入
*/
public class ProjectActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind(), and unbind() checks it to reject a
     * repeated call.
     */
    private ProjectActivity target;

    /**
     * These six views carry click listeners and are kept so unbind() can remove those listeners;
     * the plain lookups need no such reference.
     */
    private View viewSetButtonCompile;
    private View viewNewTestButton;
    private View viewStartNewTestButton;
    private View viewManageTestButton;
    private View viewFastStartButton;
    private View viewRemoteButton;
    @UiThread
    public ProjectActivity_ViewBinding(ProjectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProjectActivity_ViewBinding(final ProjectActivity target, View source) {
        this.target = target;

        target.setTestTestName = Utils.findRequiredViewAsType(source, R.id.set_test_testName, "field 'setTestTestName'", TextView.class);
        target.tvExperiemntName = Utils.findRequiredViewAsType(source, R.id.tv_experiemnt_name, "field 'tvExperiemntName'", TextView.class);
        target.ivPullDown = Utils.findRequiredViewAsType(source, R.id.iv_pull_down, "field 'ivPullDown'", ImageView.class);
        target.tvShowHz = Utils.findRequiredViewAsType(source, R.id.tv_show_hz, "field 'tvShowHz'", TextView.class);
        target.tvShowResolution = Utils.findRequiredViewAsType(source, R.id.tv_show_resolution, "field 'tvShowResolution'", TextView.class);
        target.ivIndoor = Utils.findRequiredViewAsType(source, R.id.iv_indoor, "field 'ivIndoor'", ImageView.class);
        target.tvIndoor = Utils.findRequiredViewAsType(source, R.id.tv_indoor, "field 'tvIndoor'", TextView.class);
        target.ivOutdoor = Utils.findRequiredViewAsType(source, R.id.iv_outdoor, "field 'ivOutdoor'", ImageView.class);
        target.tvOutdoor = Utils.findRequiredViewAsType(source, R.id.tv_outdoor, "field 'tvOutdoor'", TextView.class);
        target.ivDark = Utils.findRequiredViewAsType(source, R.id.iv_dark, "field 'ivDark'", ImageView.class);
        target.tvDark = Utils.findRequiredViewAsType(source, R.id.tv_dark, "field 'tvDark'", TextView.class);
        // Each clickable control is looked up once as a plain View, cast to Button for the
        // activity field, and then given a listener, so the same instance backs both the field and
        // the click handling.
        viewSetButtonCompile = Utils.findRequiredView(source, R.id.set_button_compile, "field 'setButtonCompile' and method 'onSetClick'");
        target.setButtonCompile = Utils.castView(viewSetButtonCompile, R.id.set_button_compile, "field 'setButtonCompile'", Button.class);
        // The debouncing listener drops a click that arrives while an earlier click is still
        // pending, which stops a fast double tap from running onSetClick twice.
        viewSetButtonCompile.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six listeners call the same handler with the clicked view, so onSetClick
                // must tell the buttons apart by v's id; a new button needs a case there as well
                // as a binding here.
                target.onSetClick(v);
            }
        });
        target.setTestLeft = Utils.findRequiredViewAsType(source, R.id.set_test_left, "field 'setTestLeft'", LinearLayout.class);
        viewNewTestButton = Utils.findRequiredView(source, R.id.new_test_button, "field 'newTestButton' and method 'onSetClick'");
        target.newTestButton = Utils.castView(viewNewTestButton, R.id.new_test_button, "field 'newTestButton'", Button.class);
        viewNewTestButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetClick(v);
            }
        });
        viewStartNewTestButton = Utils.findRequiredView(source, R.id.start_new_test_button, "field 'startNewTestButton' and method 'onSetClick'");
        target.startNewTestButton = Utils.castView(viewStartNewTestButton, R.id.start_new_test_button, "field 'startNewTestButton'", Button.class);
        viewStartNewTestButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetClick(v);
            }
        });
        viewManageTestButton = Utils.findRequiredView(source, R.id.manage_test_button, "field 'manageTestButton' and method 'onSetClick'");
        target.manageTestButton = Utils.castView(viewManageTestButton, R.id.manage_test_button, "field 'manageTestButton'", Button.class);
        viewManageTestButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetClick(v);
            }
        });
        viewFastStartButton = Utils.findRequiredView(source, R.id.fast_start_button, "field 'fastStartButton' and method 'onSetClick'");
        target.fastStartButton = Utils.castView(viewFastStartButton, R.id.fast_start_button, "field 'fastStartButton'", Button.class);
        viewFastStartButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetClick(v);
            }
        });
        target.setTestRight = Utils.findRequiredViewAsType(source, R.id.set_test_right, "field 'setTestRight'", LinearLayout.class);
        target.rlExperimentName = Utils.findRequiredViewAsType(source, R.id.rl_experiment_name, "field 'rlExperimentName'", RelativeLayout.class);
        target.tvIpAddress = Utils.findRequiredViewAsType(source, R.id.tv_ip_address, "field 'tvIpAddress'", TextView.class);
        target.switchCompat = Utils.findRequiredViewAsType(source, R.id.sc_saveEye, "field 'switchCompat'", SwitchCompat.class);
        target.tvSaveEye = Utils.findRequiredViewAsType(source, R.id.tv_saveEye, "field 'tvSaveEye'", TextView.class);
        target.tvMpu = Utils.findRequiredViewAsType(source, R.id.tv_mpu, "field 'tvMpu'", TextView.class);
        target.tvAndroidId = Utils.findRequiredViewAsType(source, R.id.tv_android_id, "field 'tvAndroidId'", TextView.class);
        target.tvSn = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'tvSn'", TextView.class);
        // The remote-control button is bound only for its click, so the activity has no field for
        // it and unbind() only detaches its listener.
        viewRemoteButton = Utils.findRequiredView(source, R.id.button_remote_control, "method 'onSetClick'");
        viewRemoteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetClick(v);
            }
        });
    }

    /**
     * Must run on the main thread before the views are discarded; a second call throws
     * IllegalStateException instead of failing on null references.
     */
    @Override
    @CallSuper
    public void unbind() {
        ProjectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference before the field resets means any later unbind() call hits the
        // guard above, even if this one stops partway.
        this.target = null;

        target.setTestTestName = null;
        target.tvExperiemntName = null;
        target.ivPullDown = null;
        target.tvShowHz = null;
        target.tvShowResolution = null;
        target.ivIndoor = null;
        target.tvIndoor = null;
        target.ivOutdoor = null;
        target.tvOutdoor = null;
        target.ivDark = null;
        target.tvDark = null;
        target.setButtonCompile = null;
        target.setTestLeft = null;
        target.newTestButton = null;
        target.startNewTestButton = null;
        target.manageTestButton = null;
        target.fastStartButton = null;
        target.setTestRight = null;
        target.rlExperimentName = null;
        target.tvIpAddress = null;
        target.switchCompat = null;
        target.tvSaveEye = null;
        target.tvMpu = null;
        target.tvAndroidId = null;
        target.tvSn = null;

        // Each anonymous listener holds the activity through the captured target, so removing the
        // listeners stops the views from keeping the activity reachable after unbind.
        viewSetButtonCompile.setOnClickListener(null);
        viewSetButtonCompile = null;
        viewNewTestButton.setOnClickListener(null);
        viewNewTestButton = null;
        viewStartNewTestButton.setOnClickListener(null);
        viewStartNewTestButton = null;
        viewManageTestButton.setOnClickListener(null);
        viewManageTestButton = null;
        viewFastStartButton.setOnClickListener(null);
        viewFastStartButton = null;
        viewRemoteButton.setOnClickListener(null);
        viewRemoteButton = null;
    }
}
