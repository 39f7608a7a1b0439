/*
 * Single no-argument callback; FragmentMFTransferApk implements it to show its empty list.
 */
package booster.cleaner.optimizer.interfaces;

public interface IDisplayElement {

    void displayElement();
}
