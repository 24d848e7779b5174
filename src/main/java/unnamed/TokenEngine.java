package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.engine.EngineRequest;
import com.zenbetra.vinaccess.vintoken.sdk.engine.EngineResponse;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ServerException;

/**
 * Both operations take an EngineRequest and return an EngineResponse; either may fail with
 * ServerException or ConnectionException.
 */
public interface TokenEngine {
	EngineResponse computeOtp(EngineRequest otpParams)
	throws ServerException, ConnectionException;
	EngineResponse computeChallengeResponse(EngineRequest otpParams)
	throws ServerException, ConnectionException;
}
