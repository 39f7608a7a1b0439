package booster.cleaner.optimizer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import booster.cleaner.optimizer.R;
import booster.cleaner.optimizer.appwall.AppWallActivity;
import booster.cleaner.optimizer.dialogs.SettingsDialog;

/**
 * Base of every screen: the menu icon opens the settings dialog, whose closing is reported to the
 * screen through onDismiss.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon_menu) {
            SettingsDialog.showSettingDialog(this, this);
        }
    }

    public void showOfferWallGame() {
        startActivity(new Intent(this, AppWallActivity.class));
    }
}
