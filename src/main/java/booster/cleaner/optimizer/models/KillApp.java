package booster.cleaner.optimizer.models;

import android.view.View;

/**
 * One running app's row on the battery saver screen: its view, process id, package and whether
 * it is checked to be ended.
 */
public class KillApp {

    private View view;
    private int pid;
    private String packageName;
    private boolean check;

    public KillApp(View view, int pid, String packageName, boolean check) {
        this.view = view;
        this.pid = pid;
        this.packageName = packageName;
        this.check = check;
    }

    public View getView() {
        return view;
    }

    public int getPid() {
        return pid;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
