/*
 * Mutable record for one app row: process id, install date, total size, icon, label, package name,
 * selection flag, source directory and install location. FragmentMFTransferApk matches rows by
 * getPackageName, reads isCheck to choose apps to transfer, and refreshes sizes through
 * setTotalSize. Objects come from a full constructor, a copying constructor, or an empty one that
 * leaves every field at its default.
 */
package booster.cleaner.optimizer.models;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class AppInfoAM {

    private int pid;
    private Date dateInstall;
    /**
     * Boxed so that it can be null; only the no-argument constructor, or a copy of such an object,
     * leaves it null, which is why callers test for null before comparing it.
     */
    private Long totalSize;
    private Drawable iconApp;
    private String nameApp;
    private String packageName;
    private boolean check;
    private String publicSourceDir;
    private int installLocation;

    public AppInfoAM(int pid, Date dateInstall, long totalSize, Drawable iconApp, String nameApp,
                     String packageName, boolean check, String publicSourceDir, int installLocation) {
        this.pid = pid;
        this.dateInstall = dateInstall;
        // The primitive argument is autoboxed, so this constructor always yields a non-null size.
        this.totalSize = totalSize;
        this.iconApp = iconApp;
        this.nameApp = nameApp;
        this.packageName = packageName;
        this.check = check;
        this.publicSourceDir = publicSourceDir;
        this.installLocation = installLocation;
    }

    /**
     * A shallow copy: the Date and Drawable are shared with the source, so changing the shared
     * Date through one object also changes it for the other.
     */
    public AppInfoAM(AppInfoAM appInfoAM) {
        this.pid = appInfoAM.getPid();
        this.dateInstall = appInfoAM.getDateInstall();
        // Assigned Long to Long without unboxing, so copying an object with a null size does not
        // throw.
        this.totalSize = appInfoAM.getTotalSize();
        this.iconApp = appInfoAM.getIconApp();
        this.nameApp = appInfoAM.getNameApp();
        this.packageName = appInfoAM.getPackageName();
        this.check = appInfoAM.isCheck();
        this.publicSourceDir = appInfoAM.getPublicSourceDir();
        this.installLocation = appInfoAM.getInstallLocation();
    }

    public AppInfoAM() {
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public Date getDateInstall() {
        return dateInstall;
    }

    public void setDateInstall(Date dateInstall) {
        this.dateInstall = dateInstall;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    /**
     * Takes a primitive, so a size can be changed but never reset to null.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    public void setIconApp(Drawable iconApp) {
        this.iconApp = iconApp;
    }

    public String getNameApp() {
        return nameApp;
    }

    public void setNameApp(String nameApp) {
        this.nameApp = nameApp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getPublicSourceDir() {
        return publicSourceDir;
    }

    public void setPublicSourceDir(String publicSourceDir) {
        this.publicSourceDir = publicSourceDir;
    }

    public int getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(int installLocation) {
        this.installLocation = installLocation;
    }
}
