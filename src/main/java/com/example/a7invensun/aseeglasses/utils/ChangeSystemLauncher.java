/*
 * Switches which activity of the app is enabled as soon as it is constructed. The calling
 * activity's component is disabled, and the component named by launchName is enabled in the
 * package of the activity's base context. The PackageManager taken from the application is kept,
 * so the public enable and disable methods can be called again later for other components.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

public class ChangeSystemLauncher {
    private final PackageManager packageManager;

    public ChangeSystemLauncher(Activity activity, String launchName) {
        ComponentName disableName = activity.getComponentName();
        // ComponentName(Context, String) takes the package from the context, so launchName is
        // looked up as a class inside this app's package.
        ComponentName enableName = new ComponentName(activity.getBaseContext(), launchName);
        packageManager = activity.getApplication().getPackageManager();
        changeIcon(disableName,enableName);
    }
    public void changeIcon(ComponentName disableName, ComponentName enableName) {
        /*这里主要将之前的入口activity不可用，将要切换成的入口activity设为可用*/
        disableComponent(disableName);
        // Disabling runs first, so if both names point at the same component, that component ends
        // up enabled.
        enableComponent(enableName);
    }

    public void enableComponent(ComponentName cn) {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void disableComponent(ComponentName cn) {
        packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

}
