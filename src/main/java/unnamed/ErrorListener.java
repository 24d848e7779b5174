package unnamed;

public interface ErrorListener {

	/**
	 * Notifies an error
	 * 
	 * @param exception
	 *            The exception that occurred
	 */
	void onError(Exception exception);

}
