/*
 * The two button kinds an app list click can refer to.
 */
package booster.cleaner.optimizer.enumerations;

public enum TypeClickButton {
	DELETE,
	FILE_MANAGER,
}
