/*
 * Sort keys handed to the app list adapter's sortData by the sort cards.
 */
package booster.cleaner.optimizer.enumerations;

public enum TypeSort {
	DATE,
	SIZE,
	NAME
}
