package booster.cleaner.optimizer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import booster.cleaner.optimizer.adapters.AppManListAppAdapter;
import booster.cleaner.optimizer.adapters.ListInstallAppAdapter;
import booster.cleaner.optimizer.analytics.AnalyticsHelper;
import booster.cleaner.optimizer.utils.EventConstants;
import booster.cleaner.optimizer.utils.SharedPreferencesFile;

import com.inappertising.ads.tracking.ModernTracker;

/**
 * Reacts to package add and remove broadcasts by updating whichever list adapter is currently set.
 * The package name is the part after ':' in the intent data, e.g. "package:com.example.app" gives
 * "com.example.app".
 */
public class AppInstallingReceiver extends BroadcastReceiver implements EventConstants {

    /**
     * Set to true on every add or remove, so screens can tell the installed set changed. Only
     * setFlagInstallDelete sets it back.
     */
    private static boolean flagInstallDelete;
    /**
     * Static slots that screens fill while their list is shown. A null slot means no list of that
     * kind needs updating.
     */
    private static AppManListAppAdapter adapterDelete = null;
    private static ListInstallAppAdapter adapterInstall = null;

    public static boolean isFlagInstallDelete() {
        return flagInstallDelete;
    }

    public static void setFlagInstallDelete(boolean flagInstallDelete) {
        AppInstallingReceiver.flagInstallDelete = flagInstallDelete;
    }

    public static void setAdapterDelete(AppManListAppAdapter adapter) {
        AppInstallingReceiver.adapterDelete = adapter;
    }

    public static void setAdapterInstall(ListInstallAppAdapter adapter) {
        AppInstallingReceiver.adapterInstall = adapter;
    }

    //событие установки или же удаления программы
    @Override
    public void onReceive(Context context, Intent intent) {
        //получаем имя пакета для действия
        String packageName = intent.getDataString().split(":", -1)[1];
        //если пакет удален
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            //передается значение который говорит что изменения произошли
            flagInstallDelete = true;
            //если в менеджере приложений мы сейчас находимся
            if (adapterDelete != null) {
                //то удаляем в первоначальном списке который связан с адаптером приложение
                adapterDelete.deleteItemList(packageName);
            }
            //если пакет установлен
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            //если приложение есть среди установленных офферов, отправляем событие установки
            if (SharedPreferencesFile.getPackageNameInstallOffer().contains(packageName)) {
                // The install event is sent only when the added package was recorded as an offer
                // install. Other installs only set the flag.
                ModernTracker.getInstance(context).sendEvent(ModernTracker.TrackEvent.INSTALL, AnalyticsHelper.constructParamsAppWall(context));
            }
            //сообщение о том, что список был изменен
            flagInstallDelete = true;
            //если мы находимся в менеджере, который выводит все оффер
            if (adapterInstall != null) {
                //удаляем приложение из списка, чтобы оно больше не отображалось пользователю как доступное для скачивания
                adapterInstall.deleteItemList(packageName);
            }
        }
    }
}
