/*
 * Checked exception whose message is "Error code:" followed by the given integer.
 */
package app.error;

public class ErrorCodeException extends Exception {

	public ErrorCodeException(int errorCode) {
		super("Error code:" + String.valueOf(errorCode));
		setErrorCode(errorCode);
	}
	
	private void setErrorCode(int errorCode) {
	}
	
}
