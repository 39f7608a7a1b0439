/*
 * Callback contract with a long-valued progress update and a parameterless next step.
 */
package booster.cleaner.optimizer.interfaces;

public interface IAppInfo {

    void updateProgress(long sizeFile);

    void nextActivity();
}
