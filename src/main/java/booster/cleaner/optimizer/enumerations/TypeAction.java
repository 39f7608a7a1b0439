/*
 * Actions an app list can perform; the manager tabs pass BACKUP and DELETE.
 */
package booster.cleaner.optimizer.enumerations;

public enum TypeAction {
    DELETE,
    TRANSFER,
    CLEARING_CACHE,
    BACKUP,
}
