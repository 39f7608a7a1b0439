/*
 * Mutable holder for one app's PackageStats, display name, selection flag, icon and an associated
 * View. It has only a no-argument constructor, a copying constructor and plain getters and
 * setters, with no validation.
 */
package booster.cleaner.optimizer.models;

import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.view.View;

public class AppInfo {

    private PackageStats packageStats;
    private String nameApp;
    /**
     * Defaults to false when the no-argument constructor is used.
     */
    private boolean checkApp;
    private Drawable icon;
    private View view;

    public AppInfo() {
    }

    /**
     * A shallow copy: the new object refers to the same PackageStats, Drawable and View as the
     * source, so changes made inside those objects are seen through both.
     */
    public AppInfo(AppInfo appInfo) {
        this.view = appInfo.getView();
        this.packageStats = appInfo.getPackageStats();
        this.nameApp = appInfo.getNameApp();
        this.checkApp = appInfo.isCheckApp();
        this.icon = appInfo.getIcon();
    }

    public PackageStats getPackageStats() {
        return packageStats;
    }

    public void setPackageStats(PackageStats packageStats) {
        this.packageStats = packageStats;
    }

    public String getNameApp() {
        return nameApp;
    }

    public void setNameApp(String nameApp) {
        this.nameApp = nameApp;
    }

    public boolean isCheckApp() {
        return checkApp;
    }

    public void setCheckApp(boolean checkApp) {
        this.checkApp = checkApp;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
