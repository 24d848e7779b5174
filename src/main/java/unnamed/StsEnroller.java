package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.CertificationSet;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.exception.AuthException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ConnectionException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ServerException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.TokenCreationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ValidationException;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Performs the token enrollment against STS.
 */
public class StsEnroller {
	/**
	 * Class LOGGER.
	 */
	private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(StsEnroller.class);

	/**
	 * Fixed all-zero 128 bit IV used for the AES/CBC encryption of the enroll key.
	 */
	private static final byte[] ZERO_IV = { (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, };

	/** Normalizes the authorization code to upper case. */
	private static String normalizeAuthCode(final String packageVal) {
		return packageVal.toUpperCase(Locale.ROOT);
	}

	/**
	 * Creates the set of properties required for the enroll call.
	 *
	 * @param authCodeHashB64 The hash of the authorization code in base 64 encoded
	 *                        version.
	 * @param saltB64         The enroller generated salt in base 64 encoded
	 *                        version.
	 * @param enrollKeyB64    The encrypted enroll key in base 64 encoded version.
	 * @param appId           The application identifier.
	 * @return a Properties object with the values.
	 */
	private static Properties buildEnrollProperties(final String authCodeHashB64, final String saltB64,
			final String enrollKeyB64, final String appId) {
		final Properties result = new Properties();
		result.setProperty("ORIGEN", appId);
		result.setProperty("ENC256", enrollKeyB64);
		result.setProperty("SALT", saltB64);
		result.setProperty("AUTHCODEHash", authCodeHashB64);
		return result;
	}

	/** Number of iterations of the PBKDF2 algorithm. */
	private int pbkdfIterations;

	/** Size in bits of the derived key obtained through the PBKDF2 algorithm. */
	private int derivedKeyBits;

	/** Size in bits of the RSA keypair used for the enrollment. */
	private int rsaKeyBits;

	/** This fields stores all the certificates for the enroller. */
	private List certificates;

	/** Enabled TLS verifications, one bit per verification, passed to every enroll request. */
	private BitSet verificationBits;

	private StsClient stsClient;

	private String protocolVersion;

	private String endpoints;

	private String origin;

	private String defaultDescription;

	private String appId;

	/**
	 * Builds the enroller using the passed device configuration.
	 *
	 * @param  config
	 *            The device configuration to be used.
	 * @throws InitializationException
	 *             in case the parameters required to configure the enroller are
	 *             not being passed.
	 */
	public StsEnroller(final DeviceConfig config)
			throws InitializationException {

		origin = config.getUniqueId();
		protocolVersion = config.getProperty("com.grupobbva.ks.js.servicio.protover", "1.0");
		appId = config.getProperty("com.grupobbva.ks.js.servicio.appid", "CASH");
		defaultDescription = config.getProperty("com.grupobbva.ks.js.servicio.defaultdesc", "Example Token");

		if (origin == null || protocolVersion == null || appId == null) {
			throw new InitializationException(1003, "Missing required parameters for enroller initialization.");
		}

		this.pbkdfIterations = config.getIntProperty("com.grupobbva.ks.js.servicio.pbkdf.iter", 4096);
		this.derivedKeyBits = config.getIntProperty("com.grupobbva.ks.js.servicio.pbkdf.keybits", 256);
		this.rsaKeyBits = config.getIntProperty("com.grupobbva.ks.js.servicio.pubpriv.keybits", 2048);

		this.endpoints = config.getProperty("com.grupobbva.ks.js.servicio.endpoints");
		configureVerificationBits(config);
		loadCertificates(config);
		this.stsClient = new StsClient(null, this.endpoints);
	}

	/**
	 * Reads the numbered certificate properties from the configuration.
	 */
	private void loadCertificates(final DeviceConfig config) {
		this.certificates = new ArrayList();
		int cont = 1;
		String sCert = "com.grupobbva.ks.js.servicio.cert" + Integer.toString(cont);
		while (config.containsKey(sCert)) {
			LOGGER.info("Reading Properties Certificate number " + cont + "...");
			this.certificates.add(config.getProperty(sCert));
			LOGGER.info("Certificate number " + cont + " added to list");
			cont++;
			sCert = "com.grupobbva.ks.js.servicio.cert" + Integer.toString(cont);
		}
	}

	/**
	 * Reads the property that disables some of the TLS verifications; all of
	 * them are enabled by default.
	 */
	private void configureVerificationBits(final DeviceConfig config) {
		final int fullCerVal = (int) (Math.pow(2, CertificationSet.SET_COUNT) - 1);
		this.verificationBits = new BitSet();
		this.verificationBits.set(0, CertificationSet.SET_COUNT);
		if (config.containsKey("com.grupobbva.ks.js.servicio.certmap")) {
			LOGGER.info("Reading Properties SSL Bit Set Verification...");
			int certMap = config.getIntProperty("com.grupobbva.ks.js.servicio.certmap", fullCerVal);
			if (certMap >= 0 && certMap < fullCerVal) {
				String complBinaryVal = Integer.toBinaryString(certMap);
				if (complBinaryVal.length() < CertificationSet.SET_COUNT) {
					String pre = "";
					for (int i = 0; i < CertificationSet.SET_COUNT - complBinaryVal.length(); i++) {
						pre = pre + "0";
					}
					complBinaryVal = pre + complBinaryVal;
				}
				// the first char of the string is the most significant bit, so the order of bits must be
				// inverted.
				for (int i = 0; i < complBinaryVal.length(); i++) {
					if (complBinaryVal.charAt(i) == '0') {
						int bitPosition = (complBinaryVal.length() - 1) - i;
						this.verificationBits.clear(bitPosition);
						LOGGER.trace(SdkUtils.getCertificationSetName(bitPosition) + " disabled");
					}
				}
			} else {
				LOGGER.debug("All verifications enabled");
			}
		} else {
			LOGGER.debug("All verifications enabled");
		}
	}

	/** Parses "type#flag1#flag2" into the token type and its two boolean flags. */
	private static Object[] parseTokenTypeAndFlags(String tokenType) {
		Object[] res = new Object[] { SdkUtils.defaultTokenType, true, false };

		if (tokenType != null && tokenType.trim().length() > 0) {
			if (tokenType.contains("#")) {
				String[] splat = tokenType.split("#");
				if (splat.length > 0 && splat[0].trim().length() > 0) {
					res[0] = TokenType.parseIgnoreCase(splat[0]);
					if (splat.length > 1 && splat[1].trim().length() > 0) {
						res[1] = new Boolean(splat[1]);
						if (splat.length == 3 && splat[2].trim().length() > 0) {
							res[2] = new Boolean(splat[2]);
						}

					}
				}
			} else {
				res[0] = TokenType.parseIgnoreCase(tokenType);
			}
		}

		return res;
	}

	/** Splits the ACTDATA value into its four '#' separated fields. */
	private static String[] parseActData(String data) throws AuthException {
		if (data == null || data.trim().length() == 0) {
			throw new AuthException(3143, 2, "Empty value: ACTDATA");
		}
		if (!data.contains("#")) {
			throw new AuthException(3144, 1, "Invalid value format for variable ACTDATA");
		}

		final String[] res = data.split("#");

		if (res.length != 4) {
			throw new AuthException(3144, 2, "Invalid field number for variable ACTDATA");
		}
		return res;
	}

	/**
	 * Performs the crypto operations of the enrollment, sends the enroll request
	 * to STS and parses its response.
	 *
	 * <p>
	 * If succesful returns a new Token.
	 *
	 * @param authCode The authorization code.
	 * @param pin The users configured protection PIN.
	 * @throws ServerException In case the crypto operations fail or the STS response is not right.
	 * @throws ConnectionException In case the communication with STS fails.
	 * @return the newly created Token.
	 */
	public Token enroll(final String authCode, final String pin)
			throws ServerException, ConnectionException {
		int subCode = 1;
		// becomes 3144 once STS answered with an OK response
		int errorCode = 3113;

		try {
			final long initTime = System.currentTimeMillis();
			subCode = 2;

			LOGGER.info("Starting enrollment process.");
			final String normalizedAuthCode = normalizeAuthCode(authCode);

			final byte[] authReferenceDigest = CipherUtils.digest(normalizedAuthCode, "SHA-256");
			final String movilNameAuthToken = Base64Codec.encodeToString(authReferenceDigest);
			final String movilAuthReference = HexUtil.toHexCase(authReferenceDigest, true);

			subCode = 3;
			final byte[] saltB = SdkUtils.generateRandomBytes();
			final String saltB64 = Base64Codec.encodeToString(saltB);

			subCode = 4;
			System.currentTimeMillis();
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			final PBEKeySpec spec = new PBEKeySpec(normalizedAuthCode.toCharArray(), saltB, this.pbkdfIterations,
					this.derivedKeyBits);
			final SecretKeySpec aesKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
			System.currentTimeMillis();

			subCode = 5;
			System.currentTimeMillis();
			final KeyPairGenerator kgen = KeyPairGenerator.getInstance("RSA");
			kgen.initialize(this.rsaKeyBits);
			final KeyPair kpair = kgen.genKeyPair();
			final RSAPublicKey mobilePublicKey = (RSAPublicKey) kpair.getPublic();
			final RSAPrivateKey mobilePrivateKey = (RSAPrivateKey) kpair.getPrivate();
			// The public key is sent hex encoded
			final String strMobilePublicKeyHex = HexUtil.toHexCase(mobilePublicKey.getEncoded(), true);
			System.currentTimeMillis();

			subCode = 6;
			System.currentTimeMillis();
			final String enrollKey = SdkUtils.joinWithHash(movilAuthReference, this.appId, this.protocolVersion,
					strMobilePublicKeyHex);
			final byte[] enrollKeyRaw = CipherUtils.digest(enrollKey, "SHA-256");
			final String strEnrollKeyRawV1HEX = HexUtil.toHexCase(enrollKeyRaw, true);
			final String strEnrollKeyRaw = SdkUtils.joinWithHash(enrollKey, strEnrollKeyRawV1HEX);

			subCode = 7;
			LOGGER.info("Encoding the public key with the derivation key.");
			final IvParameterSpec ivSpec = new IvParameterSpec(ZERO_IV);
			final String strEnrollKeyB64 = Base64Codec.encodeToString(
					CipherUtils.encryptWithKey(strEnrollKeyRaw.getBytes(), aesKey, "AES/CBC/PKCS5Padding", ivSpec,
							false));
			System.currentTimeMillis();

			// STS Enroll Operation
			LOGGER.info("Preparing STS enroll request.");

			final Properties enrollProperties = buildEnrollProperties(movilNameAuthToken, saltB64, strEnrollKeyB64, this.appId);

			System.currentTimeMillis();
			LOGGER.info("Performing STS enroll request.");

			final Properties responseProperties = this.stsClient.enroll(this.certificates, this.verificationBits,
					enrollProperties);
			System.currentTimeMillis();

			LOGGER.info("Processing STS enroll response.");
			final int responseCode = SdkUtils.getIntProperty(responseProperties, "RETURNCODE");
			final int frejaResponseCode = SdkUtils.getIntProperty(responseProperties, "RETURNCODEFREJA");
			final String frejaResponseDesc = SdkUtils.getPropertyValue(responseProperties, "RETURNCODEFREJADESCRIPTION");
			final String responseDesc = SdkUtils.getPropertyValue(responseProperties, "RETURNCODEDESCRIPTION");

			LOGGER.info("STS RC:[" + responseCode + "], Desc:[" + responseDesc + "]; FREJA RC:[" + frejaResponseCode
					+ "], Desc:[" + frejaResponseDesc + "]");

			if (responseCode == -9999) {
				throw new AuthException(3143, 1,
						"Error processing response from STS. Was unable to parse: RETURNCODE");
			} else if (responseCode == 0) {
				LOGGER.info("Received OK response from STS enroll.");
				errorCode = 3144;
				final String actData = SdkUtils.getPropertyValue(responseProperties, "ACTDATA");
				final String ensSeedB64 = SdkUtils.getPropertyValue(responseProperties, "ENSSEMILLA_C");
				final String strTokenType = SdkUtils.getPropertyValue(responseProperties, "TOKENTYPE");
				if (actData == null || actData.trim().length() == 0) {
					throw new AuthException(3143, 2, "Error processing response from STS: empty ACTDATA");
				}
				if (ensSeedB64 == null || ensSeedB64.trim().length() == 0) {
					throw new AuthException(3143, 3, "Error processing response from STS: empty ENSSEMILLA_C");
				}

				final byte[] encryptedSeedHex = HexUtil.fromHex(ensSeedB64);
				final byte[] decrptedSeedHex = CipherUtils.decryptWithKey(encryptedSeedHex, mobilePrivateKey,
						"RSA/ECB/PKCS1Padding", null, false);
				final String deviceKey = HexUtil.toHexCase(decrptedSeedHex, true);

				LOGGER.trace("Extracting ACTDATA values...");
				// ORIGEN#REFUSER#MOVIL#SERIE
				final String[] actDataParsed = parseActData(actData.trim());
				final String serialNumber = actDataParsed[3];

				final Properties extraCredentials = new Properties();
				extraCredentials.setProperty("MOVIL", actDataParsed[2]);
				extraCredentials.setProperty("ORIGEN", actDataParsed[0]);
				extraCredentials.setProperty("REFUSER", actDataParsed[1]);

				Object[] tkPrms = parseTokenTypeAndFlags(strTokenType);
				final TokenType tokenType = (TokenType)tkPrms[0];
				final Boolean snPin = (Boolean)tkPrms[1];
				final Boolean qrCode  = (Boolean)tkPrms[2];

				final Token t = new Token(tokenType, serialNumber, this.defaultDescription, deviceKey, pin, this.origin, this.appId,
						System.currentTimeMillis(), 0L, 0L, snPin.booleanValue(), qrCode.booleanValue(), extraCredentials);

				final long endTime = System.currentTimeMillis();

				LOGGER.info("Enroll operation finished in: " + (endTime - initTime));
				return t;
			}

			final int lowLevelErrorCode = SdkUtils.mapErrorCode(responseCode);
			final String errorDesc;
			if (lowLevelErrorCode == 3130) {
				errorDesc = "Received ERROR response from FREJA. Error code [" + frejaResponseCode + "]: "
						+ frejaResponseDesc;

			} else {
				errorDesc = "Received ERROR response from STS. Error code [" + responseCode + "]: " + responseDesc;
			}

			LOGGER.error("Error in STS Enroll. Code: " + lowLevelErrorCode + " Caused by: " + errorDesc);
			throw new AuthException(lowLevelErrorCode, errorDesc);

		} catch (final NoSuchAlgorithmException nsae) {
			throw new AuthException(3113, subCode, nsae.getMessage(), nsae);
		} catch (final InvalidKeySpecException ikse) {
			throw new AuthException(3113, subCode, ikse.getMessage(), ikse);
		} catch (final TokenCreationException tce) {
			throw new AuthException(3151, tce.getSubCode(), tce.getMessage(), tce);
		} catch (final ValidationException ve) {
			if (errorCode == 3113) {
				throw new AuthException(errorCode, subCode, ve.getMessage(), ve);
			}

			throw new AuthException(errorCode, 2, ve.getMessage(), ve);
		}
	}
}
