/*
 * Callback with one method, onDone, that takes no arguments and returns nothing.
 */
package app.util;

public interface Callback {
	void onDone();
}
