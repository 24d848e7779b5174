/*
 * Checks during configuration that the device config it receives is an AndroidConfig, and rejects
 * any other config type with an InitializationException.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.config.AndroidConfig;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

public class DiagnosticModule implements Configurable {

	@Override
	public void configure(final DeviceConfig config)
			throws InitializationException {
		AndroidConfig dc;
		// A null config also fails this instanceof test, so it gets the same error code 1001.
		if (!(config instanceof AndroidConfig)) {
			throw new InitializationException(
					1001,
					"Error starting diagnostic module. Could not cast the config class");
		} else {
			dc = (AndroidConfig) config;
		}
	}


}
