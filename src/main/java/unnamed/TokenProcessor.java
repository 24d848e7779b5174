package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.engine.EngineRequest;
import com.zenbetra.vinaccess.vintoken.sdk.engine.EngineResponse;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ResponseException;

/**
 * This interface defines methods that are used by the token engine.
 * 
 */
public interface TokenProcessor {
	/**
	 * Process a given engine request and produce an engine response.
	 * 
	 * @param request an engine request
	 * @return an engine response
	 * @throws ResponseException if an error occurs during processing
	 */
	EngineResponse process(EngineRequest request) throws ResponseException;
}
