package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.config.TypedProperties;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class encapsulates the OATH algorithms TOTP, OCRA and HOTP. It saves the 
 * user from the task of having to pass long lists of parameters to perform a 
 * certain calculation.
 * 
 */
public class OathGenerator {
    // Instance data
    private String ocraSuite;
    private String sessionInfo;
    private int codeDigits;
    private long timeIncrement;
    private long initialTime;
    private String cryptoAlgorithm;
    private boolean addChecksum;
    private int truncationOffset;
    private int hotpCodeDigits;
    
    
    /**
     * Constructor that computes the default parameters for the given 
     * OATH cryptographic algorithms using the given properties.
     *
     * @param props properties describing the parameter settings
     */
    public OathGenerator(final TypedProperties props) {
        this.ocraSuite = props.getProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.ocra.OcraSuite", "OCRA-1:HOTP-SHA256-6:QN08");
        this.sessionInfo = props.getProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.ocra.SessionInfo", "");
        this.codeDigits = props.getIntProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.totp.CodeDigits", 6);
        this.timeIncrement = props.getLongProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.totp.TimeIncrement", 30L);
        this.initialTime = props.getLongProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.totp.InitialTime", 0L);
        this.cryptoAlgorithm = props.getProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.totp.Crypto", "HmacSHA256");
        this.hotpCodeDigits = props.getIntProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.hotp.CodeDigits", 6);
        this.addChecksum = props.getBooleanProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.hotp.AddChecksum", false);
        this.truncationOffset = props.getIntProperty("com.zenbetra.vinaccess.vintoken.cfg.oath.hotp.TruncationOffset", -1);
    }
    
    /**
     * Takes the given input string and returns the hash using
     * the algorithm used for OCRA to generate output.
     *
     * @param str the input to hash
     * @return the hash of the string (as a hex encoded string)
     * @throws java.security.NoSuchAlgorithmException if the algorithm isn't supported in this runtime
     */
    private String digestHex(final String str) throws NoSuchAlgorithmException {
        final String algorithm = OcraUtil.hashAlgorithm(this.ocraSuite);
        final MessageDigest digest = MessageDigest.getInstance(algorithm);
        final byte[] dgst = digest.digest(str.getBytes());
        return HexUtil.toHex(dgst);
    }
    
    /**
     * Generates the TOTP code for the given secret, at the given time in 
     * milliseconds, based on this generator's parameters.
     *
     * @param secret the seed for calculating the code
     * @param time the time (in milliseconds since the epoch) to use
     * @return the TOTP code
     * @throws java.security.InvalidKeyException if the key is invalid (empty, etc)
     * @throws java.security.NoSuchAlgorithmException if the algorithm is not supported
     */
    public String generateTotp(final byte[] secret, final long time) throws InvalidKeyException,
            NoSuchAlgorithmException {
        final String timeStep = Long.toHexString((time - this.initialTime) / 1000L / this.timeIncrement);
        final String digits = Integer.toString(this.codeDigits);
        final String seed = HexUtil.toHex(secret);
        return HotpGenerator.generateHotp(seed, timeStep, digits, this.cryptoAlgorithm);
    }
    
    /**
     * Use an OCRA algorithm to generate a string based on a secret, 
     * a question, and any additional parameters defined by the parameters.
     *
     * @param secret the secret key for generating a code
     * @param challenge the message/question/challenge to include in the computation
     * @param timestamp a value whose digest, computed with the suite's hash
     *   algorithm, is included in the computation
     * @param counter the counter to include in the computation
     * @return a string result
     * @throws java.security.NoSuchAlgorithmException if the ocraSuite uses
     *   an unavailable algorithm
     * @throws java.security.InvalidKeyException if the key is not acceptable
     *   (invalid, null, etc)
     */
    public String generateOcra(final byte[] secret, final String challenge, final String timestamp,
            final long counter) throws NoSuchAlgorithmException, InvalidKeyException {
        final String counterStr = Long.toHexString(counter);
        final String timeStr = Long.toHexString(System.currentTimeMillis());
        final String seed = HexUtil.toHex(secret);
        final String challengeStr = HexUtil.toHex(challenge.getBytes());
        final String timestampStr = this.digestHex(timestamp);
        final String sessionStr = HexUtil.toHex(this.sessionInfo.getBytes());
        return OcraUtil.generateOcra(this.ocraSuite, seed, counterStr, challengeStr, timestampStr, sessionStr, timeStr);
    }
    
    /**
     * Generate an HOTP value for the given key and counter.
     * @param key HOTP secret key
     * @param counter next counter value
     * @return the HOTP code
     * @throws java.security.InvalidKeyException if the key is invalid (empty, etc)
     * @throws java.security.NoSuchAlgorithmException if the algorithm is not supported 
     *           in this device
     */
    public String generateHotpValue(final byte[] key, final long counter) throws InvalidKeyException,
            NoSuchAlgorithmException {
        return OathUtil.generateHotp(key, counter, this.hotpCodeDigits, this.addChecksum, this.truncationOffset);
    }
}
