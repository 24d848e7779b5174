package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.engine.OtpParameters;
import com.zenbetra.vinaccess.vintoken.sdk.engine.OtpResult;
import com.zenbetra.vinaccess.vintoken.sdk.exception.EngineException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.OtpComputationException;

/**
 * Both operations take OtpParameters and return an OtpResult; either may fail with EngineException
 * or OtpComputationException.
 */
public interface TokenEngine {
	OtpResult computeOtp(OtpParameters otpParams)
	throws EngineException, OtpComputationException;
	OtpResult computeChallengeResponse(OtpParameters otpParams)
	throws EngineException, OtpComputationException;
}
