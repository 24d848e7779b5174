/*
 * Adapts the enroller and synchronizer to the TokenEngine interface. computeOtp checks the
 * authcode and pin request properties and returns a response carrying a newly enrolled token.
 * computeChallengeResponse synchronizes an existing token against an otpsync value and records the
 * resulting state on the token and as the "statussync" property. Both collaborators are built once
 * from the same DeviceConfig, so enroller configuration errors surface in the constructor.
 */
package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.EngineRequest;
import com.zenbetra.vinaccess.vintoken.sdk.engine.EngineResponse;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ServerException;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenState;

public class StsTokenEngine
		implements TokenEngine {
	/**
	 * Class LOGGER.
	 */
	private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(StsTokenEngine.class);

	private StsEnroller enroller;

	private TokenSynchronizer syncher;

	public StsTokenEngine(final DeviceConfig config) throws InitializationException {
		this.enroller = new StsEnroller(config);
		this.syncher = new TokenSynchronizer(config);
	}

	/**
	 * Enrolls a new token using the "authcode" and "pin" request properties.
	 */
	@Override
	public EngineResponse computeOtp(EngineRequest req) throws ServerException, ConnectionException {
		EngineResponse response = new EngineResponse();
		final String authcode = req.getProperty("authcode");
		// Trimmed length is checked, so whitespace-only values are rejected too; subcodes 3 and 4
		// tell the missing authcode apart from the missing pin.
		if (authcode == null || authcode.trim().length() <= 0) {
			throw new ServerException(3112, 3, "authcode can not be null or empty");
		}
		final String usrPin = req.getProperty("pin");
		if (usrPin == null || usrPin.trim().length() <= 0) {
			throw new ServerException(3112, 4, "pin can not be null or empty");
		}
		LOGGER.info("Calling STS enroller...");
		final Token result;
		// Enroll exceptions propagate unchanged.
		result = this.enroller.enroll(authcode, usrPin);
		response.setToken(result);
		return response;
	}

	@Override
	public EngineResponse computeChallengeResponse(EngineRequest req) throws ServerException, ConnectionException {
		EngineResponse response = new EngineResponse();

		final Token token = req.getToken();
		if (token == null) {
			throw new ServerException(3202, "Missing token.");
		}

		final String otp = req.getProperty("otpsync");
		// Only null is rejected here, so an empty otpsync still reaches the synchronizer.
		if (otp == null) {
			throw new ServerException(1003, "Missing parameter: otpsync");
		}
		// property authcode es opcional
		String authCode = req.getProperty("authcode");
		LOGGER.info("Calling STS syncher...");
		final TokenState statusSync = this.syncher.synchronize(token, otp, authCode);
		// The request's token is mutated in place and returned, so the caller's object carries the
		// new state too.
		token.setState(statusSync);
		response.setToken(token);
		response.setProperty("statussync", statusSync.name());
		return response;
	}
}
