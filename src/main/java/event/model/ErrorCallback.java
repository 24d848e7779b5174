/*
 * Single-method callback that is handed an Exception.
 */
package event.model;

public interface ErrorCallback {
	void onError(final Exception ex);	
}
