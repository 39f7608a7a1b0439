/*
 * Gives callers one shared StorageUtils whose getDataStorage always returns the same DataUtils
 * captured when the class loads.
 */
package booster.cleaner.optimizer.appwall;

public class StorageUtils {

    private static DataUtils dataUtils = DataUtils.getInstance();
    private static StorageUtils instance = new StorageUtils();

    public static StorageUtils getInstance() {
        return instance != null ? instance : new StorageUtils();
    }

    public DataUtils getDataStorage() {
        return dataUtils;
    }
}
