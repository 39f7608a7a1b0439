package android.content.pm;

import android.util.Log;

/**
 * Told by PackageManager.freeStorageAndNotify when the apps' caches have been freed.
 */
public class CachePackageDataObserver extends IPackageDataObserver.Stub {

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        Log.i("exception_cleaner", "cache cleared: " + succeeded);
    }
}
