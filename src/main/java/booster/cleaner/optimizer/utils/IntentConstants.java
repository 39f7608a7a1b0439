package booster.cleaner.optimizer.utils;

/**
 * Marks the receivers that send or take the reminder notifications' actions.
 */
public interface IntentConstants {
}
