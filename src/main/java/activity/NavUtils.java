/*
 * Finds an activity's up-navigation parent in the manifest and builds an Intent for it. Both
 * intent builders read the parent's name through getParentActivityName and then look up that
 * parent's own parent. A parent with no further parent gets a main-activity intent; any other
 * parent gets a plain intent that names its component.
 */
package activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public final class NavUtils {
    public static Intent getParentActivityIntent(Activity activity) {
        // The platform's own parent intent takes precedence, and the manifest is read only when
        // that intent is null.
        Intent parentIntent = activity.getParentActivityIntent();
        if (parentIntent != null) {
            return parentIntent;
        } else {
            String parentName = null;

            try {
                parentName = getParentActivityName(activity, activity.getComponentName());
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package entry for the calling activity itself is rethrown unchecked. A
                // missing entry for the parent, below, is only logged and yields null.
                throw new IllegalArgumentException(e);
            }

            if (parentName == null) {
                return null;
            } else {
                ComponentName target = new ComponentName(activity, parentName);

                try {
                    return getParentActivityName(activity, target) == null ? Intent.makeMainActivity(target) : (new Intent()).setComponent(target);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName \'" + parentName + "\' in manifest");
                    return null;
                }
            }
        }
    }

    public static Intent getParentIntent(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String parentActivity = getParentActivityName(context, componentName);
        if (parentActivity == null) {
            return null;
        } else {
            ComponentName target = new ComponentName(componentName.getPackageName(), parentActivity);
            // Unlike getParentActivityIntent, this method builds the target from componentName's
            // package rather than from the context, and it lets lookup failures propagate to the
            // caller.
            return getParentActivityName(context, target) == null ? Intent.makeMainActivity(target) : (new Intent()).setComponent(target);
        }
    }

    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // The flags passed to getActivityInfo depend on whether the device runs API 29 or later.
        ActivityInfo info = pm.getActivityInfo(componentName, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
        String parentActivity = info.parentActivityName;
        if (parentActivity != null) {
            return parentActivity;
        } else if (info.metaData == null) {
            return null;
        } else {
            parentActivity = info.metaData.getString("android.support.PARENT_ACTIVITY");
            if (parentActivity == null) {
                return null;
            } else {
                // The parentActivityName attribute wins over the meta-data entry. A meta-data name
                // that starts with a dot is relative to the context's package: in package pkg,
                // ".Home" becomes "pkg.Home".
                return parentActivity.charAt(0) == '.' ? context.getPackageName() + parentActivity : parentActivity;
            }
        }
    }
}
