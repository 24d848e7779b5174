/*
 * Defines one setup hook that applies a DeviceConfig and may fail with InitializationException.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

public interface Configurable {

    public void configure(DeviceConfig config) throws InitializationException;

}
