package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.exception.ValidationException;
import com.zenbetra.vinaccess.vintoken.sdk.properties.VTProperties;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic helper methods.
 */
public class CipherUtils {

	private static final byte[] iv = {(byte)0xb3, (byte)0x1a, (byte)0x84, (byte)0x8d, (byte)0xe5, (byte)0x14, (byte)0xee, (byte)0xe8, (byte)0x32, (byte)0x90, (byte)0xa6, (byte)0xb4, (byte)0xce, (byte)0x89, (byte)0xb2, (byte)0xd5};
    private static final byte[] fixedKey = new byte[16];
    private static boolean useSalt = true;
    private static String publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzjZ83d+X7SS0cil7dWE+CPpu8Y1Q+gDYhTJYVB6B+dDqQh/VZAjYtBx96tLhRk+lOzDfN6k9BNmxHfYakUYYRPSSPySnstLwqkU1puHd2jWdiuh0l03Gl3baWIExIx6tNSfb3FduZ+x4FOaW17XSknSIIbeZpvrLxzbjp7eNq+6ZtBYWmUDTk92YFSLY4ukm3nx+up88q8xaI0raiXoE1QqU00afgmnKNle6b3lJF7jCbo19eMovZefGaNrGicwMekDd7VSV07/asAyE2B/DjL1FNvsDCBlHtYncjjgQXWIasBBMFrKkvTqvHigeHiGPVTpy8k1TFMfPuEXEOI91zQIDAQAB";

 /**
     * Encrypt the given byte array with the key data specified by <code>keyData</code>.
     * After the key is restored, it will be used to initialize a Cipher using <code>transformation</code>.
     * 
     * @param buffer - The data to encrypt.
     * @param keyData - The string containing the key to use.
     * @param transformation - The Cipher transformation to use.
     * @return The encrypted byte array.
     * @throws ValidationException
     */
    public static byte[] encryptWithKeyString(byte[] buffer, String keyData, String transformation) throws ValidationException {
        return encryptWithDefaults(buffer, keyData.getBytes(), transformation);
    }

    /**
     * Encrypt the given byte array with the given key data using a Cipher configured with <code>transformation</code>
     * and <code>algorithmParams</code>.
     *
     * @param buffer - The data to encrypt.
     * @param key - The key data to use in the encryption operation.
     * @param transformation - The name of the transformation (ex. AES/CBC/PKCS5Padding)
     * @param algorithmParams - The algorithm params (ex. IV).
     * @return A byte array containing the encrypted data.
     * @throws ValidationException
     */
    public static byte[] encryptWithKey(byte[] buffer, Key key, String transformation, AlgorithmParameterSpec algorithmParams, boolean useSalt)
            throws ValidationException {
        if (useSalt) {
            // If the cipher transformation is incompatible with salt, stop, warn
            if (!isPaddedTransformation(normalizeTransformation(transformation))) {
                throw new ValidationException(3001,
                        "Transformation [" + normalizeTransformation(transformation) + "] is not compatible with salt.");
            }
            // Pick a salt length so that the last block is at least half full
            int imageSize = 5;
            int ivLength = ivLengthOf(key.getAlgorithm());
            while (((buffer.length + imageSize + 1) % ivLength) < (ivLength / 2)) {
                imageSize++; // Until we can fit the remainder nicely within the last block
            }
            byte [] salt = randomDigits(imageSize, imageSize);
            byte [] data = maskSalt(salt, buffer);
            byte [] newData = new byte[salt.length + 1 + data.length];
            System.arraycopy(salt, 0, newData, 0, salt.length);
            System.arraycopy(";".getBytes(), 0, newData, salt.length, 1);
            System.arraycopy(data, 0, newData, salt.length + 1, data.length);
            buffer = newData;
        }
        try {
            Cipher cipher = Cipher.getInstance(normalizeTransformation(transformation));
            // If algorithm parameters are given, call the appropriate init method
            if (algorithmParams != null) {
                cipher.init(Cipher.ENCRYPT_MODE, key, algorithmParams);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            return cipher.doFinal(buffer);
        } catch (Exception e) {
            throw new ValidationException(3001, e);
        }
    }

    /**
     * Encrypt a byte array using the given <code>keyData</code> with the key size of <code>keySize</code>;
     * using <code>transformation</code>.
     * 
     * If keyData has fewer bytes than specified, the remaining bytes will be set to 0.
     * If keyData has more bytes than specified, then only the first keySize bytes will be used.
     * 
     * @param buffer - The byte array to encrypt.
     * @param keyData - The byte array containing key data.
     * @param keySize - The size of the key to use.
     * @param transformation - The Cipher transformation to use.
     * @return The encrypted byte array.
     * @throws ValidationException
     */
    public static byte[] encryptWithRawKey(byte[] buffer, byte[] keyData, int keySize, String transformation, boolean useSalt)
            throws ValidationException {
        AlgorithmParameterSpec ivSpec = createIvSpec(normalizeTransformation(transformation)); // Always use default IV
        byte[] key = padKey(keyData, keySize);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, baseAlgorithm(transformation));
        return encryptWithKey(buffer, secretKeySpec, transformation, ivSpec, useSalt);
    }

    /**
     * Encrypt a byte array using the given <code>key</code>.
     * 
     * Calculate the proper <code>keySize</code> and <code>transformation</code> using <code>algorithm</code>.
     * Here is what values of algorithm result in <code>keySize</code>:
     *  - If it starts with AES, <code>keySize</code> will be 16.
     *  - If it starts with DESede, <code>keySize</code> will be 24.
     * 
     * If the calculated keySize > the length of key, then the remaining bytes will be 0.
     * If the calculated keySize < the length of key, then the first X bytes will be used.
     * 
     * @param buffer - The byte array to encrypt.
     * @param key - The byte array containing key data.
     * @param transformation - The Cipher transformation to use.
     * @return The encrypted byte array.
     * @throws ValidationException
     */
    public static byte[] encryptWithDefaults(byte[] buffer, byte[] key, String transformation) throws ValidationException {
        boolean useSalt = false;
        if (isPaddedTransformation(normalizeTransformation(transformation))) {
            useSalt = CipherUtils.useSalt;
        }
        return encryptWithKeyLength(buffer, key, transformation, useSalt);
    }

    /**
     * Encrypt a byte array using a key whose length is derived from <code>transformation</code>,
     * constructed of the first bytes of <code>key</code>.
     * 
     * @param buffer - The array to encrypt.
     * @param key - The array containing bytes of key.
     * @param transformation - The Cipher transformation to use.
     * @return The encrypted array.
     * @throws ValidationException
     */
    public static byte[] encryptWithKeyLength(byte[] buffer, byte[] key, String transformation, boolean useSalt)
            throws ValidationException {
    	return encryptWithRawKey(buffer, key, keyLengthOf(transformation), transformation, useSalt);
    }

    /**
     * Perform a SHA-256 digest on the String provided and return the hex result.
     * 
     * @param value - The value to digest (ex. password123).
     * @return The hexadecimal representation.
     */
    public static String hashSha256(String value) {
        if (value.startsWith("{SHA}")) {
            return value.substring("{SHA}".length(), value.length());
        }
        MessageDigest digestEngine = null;
        try {
            digestEngine = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            return null;
        }
        digestEngine.update(value.getBytes());
        return toHex(digestEngine.digest());
    }

    /**
     * XOR the bytes with the repeating salt.
     */
    private static byte[] maskSalt(byte[] salt, byte[] bytes){
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) (salt[i % salt.length] ^ bytes[i]);
        }
        return data;
    }

    /**
     * Perform a MD5 digest on the String provided and return the hex result.
     * 
     * @param value - The value to digest (ex. password123).
     * @return The hexadecimal representation.
     */
    public static String hashMd5(String value) {
        if (value.startsWith("{MD5}")) {
            return value.substring("{MD5}".length(), value.length());
        }
        MessageDigest digestEngine = null;
        try {
            digestEngine = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return null;
        }
        digestEngine.update(value.getBytes());
        return toHex(digestEngine.digest());
    }

    /**
     * Encrypt the given byte array using the embedded RSA public key.
     */
    public static byte[] encryptWithPublicKey(byte[] buffer, String transformation) throws ValidationException {
        byte[] bts;
        try {
            bts = decodeBase64(publicKeyBase64);
            X509EncodedKeySpec ks = new X509EncodedKeySpec(bts);
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(ks);
            bts = encryptWithKey(buffer, publicKey, transformation, null, false);
        } catch (Exception e) {
            throw new ValidationException(3001, e);
        }
        return bts;
    }

    /**
     * Undo the XOR of the bytes with the repeating salt.
     */
    private static byte[] unmaskSalt(byte[] salt, byte[] bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) (salt[i % salt.length] ^ bytes[i]);
        }
        return data;
    }

    /**
     * Perform a digest operation on the given string using the algorithm specified and returns the hex result.
     * This will not check for any prefix on the string (ex. {MD5} or {SHA}).
     * 
     * @param value - The value to digest.
     * @param algorithm - The digest algorithm to use.
     * @return The hexadecimal representation.
     * @throws NoSuchAlgorithmException
     */
    public static String digestEncoded(String value, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest digestEngine = MessageDigest.getInstance(algorithm);
        digestEngine.update(value.getBytes());
        return HexUtil.toHexCase(digestEngine.digest(), true);
    }


    /**
     * Decode the provided String into a byte array.
     * 
     * @param base64 - The base64 String to decode.
     * @return A byte array containing the decoded data.
     */
    public static byte[] decodeBase64(String base64) {
        return Base64Codec.decodeToBytes(base64);
    }

    /**
     * Return the SecretKeySpec key size of the given transformation. Assume symmetric encryption.
     * If a key size cannot be determined, 0 will be returned.
     * 
     * @param transformation - The name of the transformation (ex. AES/CBC/PKCS5Padding).
     * @return The key size in bytes.
     */
    private static int keyLengthOf(String transformation) {
        int retval = 0;
        if (transformation.startsWith("AES")) {
            retval = 16;
        } else if (transformation.startsWith("DESede")) {
            retval = 24;
        }
        return retval;
    }

    /**
     * Perform digest operation on the String provided using the given <code>algorithm</code> and
     * return the byte array result.
     * 
     * @param text - The text to digest
     * @param algorithm - The digest algorithm to use (ex. SHA-256, MD5).
     * @return The digest bytes.
     * @throws NoSuchAlgorithmException 
     */
    public static byte[] digest(String text, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest digestEngine = MessageDigest.getInstance(algorithm);
        digestEngine.update(text.getBytes());
        return digestEngine.digest();
    }

    /**
     * Calculate the length of the IV used by the given algorithm. Return 0 if length cannot be determined.
     * 
     * @param algorithm - The algorithm to use.
     * @return The size of the IV.
     */
    private static int ivLengthOf(String algorithm) {
        int retval = 0;
        if (algorithm.startsWith("AES")) {
            retval = 16;
        } else if (algorithm.startsWith("DESede")) {
            retval = 8;
        }
        return retval;
    }

    /**
     * An algorithm such as AES can be considered not fully transformed. Without further information,
     * this method will assume AES/CBC/PKCS5Padding as the transformation. Also note that AES/CBC/NoPadding
     * is incompatible with salt.
     * 
     * @param algorithm - The user input algorithm.
     * @return The transformation to use.
     */
    private static String normalizeTransformation(String algorithm) {
        String retval = algorithm;
        if (algorithm.equals("AES")) {
            retval = "AES/CBC/PKCS5Padding";
        } else if (algorithm.equals("DESede")) {
            retval = "DESede";
        }
        return retval;
    }

    /**
     * Get the base algorithm, given it is prepended by some transformation (ex. AES/CBC/PKCS5Padding -> AES).
     * 
     * @param transformation - The transformation string.
     * @return The base algorithm.
     */
    private static String baseAlgorithm(String transformation) {
        String retval = transformation;
        if (transformation.startsWith("AES")) {
            retval = "AES";
        } else if (transformation.startsWith("DESede")) {
            retval = "DESede";
        }
        return retval;
    }

    /**
     * Generate a default IvParameterSpec object using the provided transformation string.
     * If it is not feasible to make a recommendation, return null.
     * 
     * @param transformation - The transformation string.
     * @return The default IV param spec or null if non-existent.
     */
    private static AlgorithmParameterSpec createIvSpec(String transformation) {
        AlgorithmParameterSpec retval = null;
        if (transformation.startsWith("AES/CBC/")) {
            retval = new IvParameterSpec(iv);
        }
        return retval;
    }

    /**
     * When salt is in use, we need to ensure that the transformation is compatible.
     * Checking the end of transformation for NoPadding. Anything considered "padded" returns true.
     * 
     * @param transformation - The transformation string.
     * @return True if the transformation string is compatible with salt.
     */
    private static boolean isPaddedTransformation(String transformation) {
        return !transformation.endsWith("NoPadding");
    }

    /**
     * Return the byte offset of the given character or -1 if it doesnt exist in byte array.
     * 
     * @param bytes - The byte array.
     * @param c - The character to find.
     * @return The byte offset.
     */
    private static int indexOfByte(byte[] bytes, char c) {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == ((byte) c)) {
                return i;
            }
        }
        return -1;
    }

/**
	 * Encrypt a String using the given key string.
	 * If the key is longer than 128 bits, then the first 128 bits is used.
	 * If the key is shorter, then the key will be padded with zeroes.
	 * 
	 * @param plaintext
	 * @param keyString
	 * @return The Base64 encoded encrypted string.
	 * @throws ValidationException 
	 */
	public static String encryptText(String plaintext, String keyString) throws ValidationException {
		return encryptTextWithAlgorithm(plaintext, keyString, "AES");
	}
	
	/**
	 * Encrypt a String using the given key string using the given algorithm
	 * If the key is longer than the keysize, then the first keysize bytes is used.
	 * If the key is shorter, then the key will be padded with zeroes.
	 * 
	 * @param plaintext
	 * @param keyString
	 * @return The Base64 encoded encrypted string.
	 * @throws ValidationException 
	 */
	public static String encryptTextWithAlgorithm(String plaintext, String keyString, String algorithm)
			throws ValidationException {
		return encryptTextWithDefaults(plaintext, keyString.getBytes(), algorithm);
	}	

	/**
	 * Encrypt a String using the given key byte[] with AES.
	 * If the key is longer than 128 bits, then the first 128 bits is used.
	 * If the key is shorter, then the key will be padded with zeroes.
	 * 
	 * @param plaintext
	 * @param keyBytes
	 * @return The Base64 encoded encrypted string.
	 * @throws ValidationException 
	 */
	public static String encryptTextWithKeyBytes(String plaintext, byte[] keyBytes) throws ValidationException {
		return encryptTextWithDefaults(plaintext, keyBytes, "AES");
	}

	/**
	 * Encrypt a String using the given key byte[] using the given algorithm
	 * If the key is longer than the key bytes, then the first key bytes is used.
	 * If the key is shorter, then the key will be padded with zeroes.
	 * 
	 * @param plaintext
	 * @param keyBytes
	 * @param algorithm
	 * @return The Base64 encoded encrypted string.
	 * @throws ValidationException 
	 */
	public static String encryptTextWithRawKey(String plaintext, byte[] keyBytes, int keySize, String algorithm, boolean useSalt) throws ValidationException {
		byte[] key = padKey(keyBytes, keySize);
		SecretKeySpec keySpec = new SecretKeySpec(key, baseAlgorithm(algorithm));
		return encryptBytesToText(plaintext.getBytes(), keySpec, algorithm, useSalt);
	}
	
	/**
	 * Encrypt a String using the given key byte[] using the given algorithm
	 * If the key is longer than the keysize, then the first keysize bytes is used.
	 * If the key is shorter, then the key will be padded with zeroes.
	 * 
	 * @param plaintext
	 * @param keyBytes
	 * @param algorithm
	 * @return The Base64 encoded encrypted string.
	 * @throws ValidationException 
	 */
	public static String encryptTextWithDefaults(String plaintext, byte[] keyBytes, String algorithm) throws ValidationException {
		boolean useSalt = false;
		if(isPaddedTransformation(normalizeTransformation(algorithm))) {
			useSalt = CipherUtils.useSalt;
		}
		return encryptTextWithKeyLength(plaintext, keyBytes, algorithm, useSalt);
	}

	/**
	 * Encrypt a String using the given key byte[] using the given algorithm,
	 * with the key size derived from the algorithm.
	 * If the key is longer than the keysize, then the first keysize bytes is used.
	 * If the key is shorter, then the key will be padded with zeroes.
	 * 
	 * @param plaintext
	 * @param keyBytes
	 * @param algorithm
	 * @return The Base64 encoded encrypted string.
	 * @throws ValidationException 
	 */
	public static String encryptTextWithKeyLength(String plaintext, byte[] keyBytes, String algorithm, boolean useSalt ) throws ValidationException {
		return encryptTextWithRawKey(plaintext, keyBytes, keyLengthOf(algorithm), algorithm, useSalt);
	}
	
	public static String toHex(byte [] data) {
		final char [] hex = new char[data.length * 2];
		final int mask = 0x0f;
		for(int i=0;i<data.length;i++) {
			int x = 0;
			for(int j=0;j<2;j++) {
				x = (data[i] >> (4 - (j * 4))) & mask;
				hex[i*2+j] = (char) (x < 0x0a ? x + '0' :(x - 0x0a + 'A'));
			}
		}
		return new String(hex);
	}
	
	private static String encryptBytesToText(byte[] plaintext, Key key, String algorithm, boolean useSalt) throws ValidationException {
		byte[] bytes = encryptWithKey(plaintext, key, algorithm, createIvSpec(normalizeTransformation(algorithm)), useSalt);
		return encodeBase64(bytes);
	}
    
	/**
     * Verify that the given VTProperties object has been signed with the embedded public key.
     * Return true if it has been signed and false if it has not been signed.
     * 
     * @param properties - The properties object whose signature is verified.
     * @return True if the signature is valid, otherwise false.
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws SignatureException
     * @throws InvalidKeyException
     */
    public static boolean verifySignature(VTProperties properties) 
			throws NoSuchAlgorithmException, InvalidKeySpecException, SignatureException, InvalidKeyException {
		boolean result = false;
		Signature signImpl = Signature.getInstance("Sha1withRSA");
		byte[] bts = decodeBase64(publicKeyBase64);
		X509EncodedKeySpec ks = new X509EncodedKeySpec(bts);
		PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(ks);
		signImpl.initVerify(pubKey);
		
		String binary = properties.toPlainText();
		if (binary != null && !binary.isEmpty()) {
			signImpl.update(binary.getBytes());
			result = signImpl.verify(decodeBase64(properties.getSignature()));
		}
		return result;
	}

	/**
	 * Generate a String of random digits.
	 * 
	 * @param min - The minimum number of digits the string must include.
	 * @param max - The maximum number of digits the string can include.
	 * @return The random digits.
	 */
	private static byte[] randomDigits(int min, int max) {
		Random random = new Random();
		int number = 0;
		int diff = max - min;
		if (diff > 0) {
			number = min + random.nextInt(diff);
		} else {
			number = min;
		}
		long longVal = random.nextLong();
		longVal = (longVal < 0) ? longVal * -1 : longVal;
		String longStr = Long.toString(longVal);
		longStr = longStr.substring(0, number);
		return longStr.getBytes();
	}

	/**
	 * Decode the Base64 text and decrypt it with the given key.
	 * 
	 * @param base64 - The encoded bytes.
	 * @param key - The key to use.
	 * @param algorithm - The algorithm to use.
	 * @return The decrypted bytes.
	 * @throws ValidationException
	 */
	private static byte[] decryptDecodedWithKey(String base64, Key key, String algorithm, boolean useSalt) throws ValidationException {
		// Always use default IV
		AlgorithmParameterSpec ivSpec = createIvSpec(normalizeTransformation(algorithm));
		return decryptWithKey(decodeBase64(base64), key, algorithm, ivSpec, useSalt);
	}

	/**
	 * Decrypt the given byte array with the key data specified by <code>keyData</code>.
	 * After the key is restored, it will be used to initialize a Cipher using <code>transformation</code>.
	 * 
	 * @param buffer - The encrypted data.
	 * @param keyData - The string containing the key data used to encrypt the data.
	 * @param transformation - The Cipher transformation to use.
	 * @return The decrypted data.
	 * @throws ValidationException
	 */
	public static byte[] decryptWithKeyString(byte[] buffer, String keyData, String transformation) throws ValidationException {
		return decryptWithDefaults(buffer, keyData.getBytes(), transformation);
	}

	/**
	 * Decrypt a byte array using the given key.
	 * 
	 * @param buffer - The bytes to decrypt.
	 * @param key - The key used in the encryption of data.
	 * @param algorithm - The algorithm utilized in the encryption of data.
	 * @param algorithmParams - Any algorithm parameters.
	 * @return The decrypted byte array.
	 * @throws ValidationException 
	 */
	public static byte[] decryptWithKey(byte[] buffer, Key key, String algorithm, AlgorithmParameterSpec algorithmParams, boolean useSalt)
			throws ValidationException {
		try {
			Cipher cipher = Cipher.getInstance(normalizeTransformation(algorithm));
			// If algorithm parameters are given, call the appropriate init method
			if (algorithmParams != null) {
				cipher.init(Cipher.DECRYPT_MODE, key, algorithmParams);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key);
			}
			// Get the results
			byte[] decryptedBuffer = cipher.doFinal(buffer);
			// If salt was used, the bytes before the delimiter are the salt and the rest is the masked data.
			if (useSalt) {
				// If the cipher transformation is incompatible with salt, stop, warn
				if (!isPaddedTransformation(normalizeTransformation(algorithm))) {
					throw new ValidationException(3001,
							"Transformation [" + normalizeTransformation(algorithm) + "] is not compatible with salt.");
				}				
				// If we cannot find ";", then we probably have an invalid salted string
				int semiColon = indexOfByte(decryptedBuffer, ';');
				if (semiColon < 0) {
					return null; // no answer
				}
				byte [] salt = new byte[semiColon];
				byte [] data = new byte[decryptedBuffer.length - semiColon - 1];
				System.arraycopy(decryptedBuffer, 0, salt, 0, semiColon);
				System.arraycopy(decryptedBuffer, semiColon + 1, data, 0, data.length);
				decryptedBuffer = unmaskSalt(salt, data);
			}
			return decryptedBuffer;
		} catch (Exception e) {
			throw new ValidationException(3001, e);
		}
	}

	/**
	 * Decrypt using the given byte array, keyData, keySize, and transformation.
	 * 
	 * If keyData has fewer bytes than specified, the remaining bytes will be set to 0.
	 * If keyData has more bytes than specified, then only the first keySize bytes will be used.
	 * 
	 * @param buffer - The encrypted data.
	 * @param keyData - The string containing the key data used to encrypt the data.
	 * @param keySize - The size of the key.
	 * @param transformation - The Cipher transformation to use.
	 * @return The decrypted data.
	 * @throws ValidationException
	 */
	public static byte[] decryptWithRawKey(byte[] buffer, byte[] keyData, int keySize, String transformation, boolean useSalt)
			throws ValidationException {
		// Default IV for the transformation
		AlgorithmParameterSpec ivSpec = createIvSpec(normalizeTransformation(transformation));
		// Create appropriate key
		byte[] key = padKey(keyData, keySize);
		SecretKeySpec keySpec = new SecretKeySpec(key, baseAlgorithm(transformation));
		// Decrypt
		return decryptWithKey(buffer, keySpec, transformation, ivSpec, useSalt);
	}

	/**
	 * Decrypt a byte array using a key constructed using the given algorithm and key string.
	 * 
	 * @param buffer - The byte array to decrypt.
	 * @param keyData - The string used to construct key.
	 * @param transformation - The algorithm used to encrypt data.
	 * @return The decrypted byte array.
	 */
	public static byte[] decryptWithDefaults(byte[] buffer, byte[] keyData, String transformation) throws ValidationException {
		boolean useSalt = false;
		if(isPaddedTransformation(normalizeTransformation(transformation))) {
			useSalt = CipherUtils.useSalt;
		}
		return decryptWithKeyLength(buffer, keyData, transformation, useSalt);
	}

	/**
	 * Decrypt a byte array using a key whose length is derived from <code>transformation</code>,
	 * constructed of the first bytes of <code>keyData</code>.
	 * 
	 * @param buffer - The byte array to decrypt.
	 * @param keyData - The bytes of the key.
	 * @param transformation - The algorithm used to encrypt data.
	 * @return The decrypted byte array.
	 */
	public static byte[] decryptWithKeyLength(byte[] buffer, byte[] keyData, String transformation, boolean useSalt)
			throws ValidationException {
		return decryptWithRawKey(buffer, keyData, keyLengthOf(transformation), transformation, useSalt);
	}

	/**
	 * Decrypt Base64 text with the given key string using AES.
	 */
	public static String decryptText(String base64, String keyString) throws ValidationException {
		return decryptTextWithAlgorithm(base64, keyString, "AES");
	}
	
	/**
	 * Decrypt Base64 text with the given key string using the given algorithm.
	 */
	public static String decryptTextWithAlgorithm(String base64, String keyString, String algorithm) throws ValidationException {
		return decryptTextWithDefaults(base64, keyString.getBytes(), algorithm);
	}
	
	/**
	 * Decrypt Base64 text with the given key bytes using AES.
	 */
	public static String decryptTextWithKeyBytes(String base64, byte[] keyBytes) throws ValidationException {
		return decryptTextWithDefaults(base64, keyBytes, "AES");
	}

	/**
	 * Decrypt Base64 text with a key of <code>keySize</code> bytes built from <code>keyBytes</code>.
	 */
	public static String decryptTextWithRawKey(String base64, byte[] keyBytes, int keySize, String algorithm, boolean useSalt) throws ValidationException {
		byte[] key = padKey(keyBytes, keySize);
		SecretKeySpec keySpec = new SecretKeySpec(key, baseAlgorithm(algorithm));
		byte[] decryptedBytes = decryptDecodedWithKey(base64, keySpec, algorithm, useSalt);
		if (decryptedBytes == null) {
			throw new ValidationException(3001, "Decrypted data does not contain the salt delimiter.");
		}
		return new String(decryptedBytes);
	}
	
	/**
	 * Decrypt Base64 text with the given key bytes, using salt when the algorithm allows it.
	 */
	public static String decryptTextWithDefaults(String base64, byte[] keyBytes, String algorithm) throws ValidationException {
		boolean useSalt = false;
		if(isPaddedTransformation(normalizeTransformation(algorithm))) {
			useSalt = CipherUtils.useSalt;
		}
		return decryptTextWithKeyLength(base64, keyBytes, algorithm, useSalt);
	}

	/**
	 * Decrypt Base64 text with a key whose length is derived from <code>algorithm</code>.
	 */
	public static String decryptTextWithKeyLength(String base64, byte[] keyBytes, String algorithm, boolean useSalt)
			throws ValidationException {
		return decryptTextWithRawKey(base64, keyBytes, keyLengthOf(algorithm), algorithm, useSalt);
	}
	
	
	/**
	 * Encode the given byte array to a Base64 encoded String.
	 * 
	 * @param buffer - The bytes to encode.
	 * @return A Base64 encoded String.
	 */
	public static String encodeBase64(byte[] buffer) {
		return new String(Base64Codec.encode(buffer));
	}

	/**
	 * Returns a new key of <code>size</code> bytes. If key is shorter than size, then
	 * the balance of rawKey will be padded with zeroes.
	 * 
	 * @param rawKey - The array of bytes used to construct key.
	 * @param size - The number of bytes in key.
	 * @return A new key of size bytes.
	 */
	private static byte[] padKey(byte[] rawKey, int size) {
		byte[] key = new byte[size];
		for (int i = 0; i < size; i++) {
			key[i] = (i < rawKey.length) ? rawKey[i] : 0;
		}
		return key;
	}
	
	/**
     * Decrypt the given byte array using the embedded RSA public key.
     * 
     * @param buffer - The data to decrypt.
     * @param transformation - The Cipher transformation to use (ex. RSA/ECB/PKCS1Padding).
     * @return The decrypted data.
     * @throws ValidationException
     */
    public static byte[] decryptWithPublicKey(byte[] buffer, String transformation) throws ValidationException {
        byte[] bts;
        try {
            bts = decodeBase64(publicKeyBase64);
            X509EncodedKeySpec ks = new X509EncodedKeySpec(bts);
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(ks);
            bts = decryptWithKey(buffer, publicKey, transformation, null, false);
        } catch (Exception e) {
            throw new ValidationException(3001, e);
        }
        return bts;
    }
}
