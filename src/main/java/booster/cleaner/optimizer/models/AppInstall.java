/*
 * Pairs an APK file found on storage with the icon, label and package name read from it, plus a
 * checked flag for its list row. Only the flag can change after construction, through setCheckApp.
 */
package booster.cleaner.optimizer.models;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An APK file found on the storage whose app is not installed, as the install list shows it.
 */
public class AppInstall {

    private File fileInstall;
    private boolean checkApp;
    private Drawable icon;
    private String name;
    private String packageName;

    /**
     * The icon, label and package name are taken as given; this class reads nothing from the file
     * itself.
     */
    public AppInstall(File fileInstall, boolean checkApp, Drawable icon, String name, String packageName) {
        this.fileInstall = fileInstall;
        this.checkApp = checkApp;
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public File getFileInstall() {
        return fileInstall;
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

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
