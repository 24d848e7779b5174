package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbetra.vinaccess.vintoken.sdk.exception.CodedException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.ValidationException;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * This class is intended to store the tokens in the device's
 * default repository (Preferences)
 */
public class PreferencesTokenStore implements TokenStore{
	/** CryptoKey use for encrypt/decrypt data **/
	
	private static final byte[] cryptoKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	/**
	 * Default Constructor
	 * @param contexto Current android activity
	 * @throws InitializationException 
	 */
	public PreferencesTokenStore(Context contexto) throws InitializationException{
		prefs = contexto.getSharedPreferences("STORE_PREFS", Context.MODE_PRIVATE);
		editor = prefs.edit();
		boolean containsKey = prefs.contains("key");
		if (!containsKey) {
			editor.putString("key", "empty");
			editor.commit();
			
		}
	}
	
	/**
     * Loads the tokens from the Default android repository ( preferences )
     * @return Hashtable containing all the tokens stored
     * @throws CryptoException 
     */
	public Hashtable load() throws CryptoException{
		if (!prefs.contains("key")){
               throw new CryptoException(2001, "MEMORY_STORE does not contain this KEY");
		}
		String savedString = prefs.getString("key", null);
		if (savedString.equals(null)){
			throw new CryptoException(2001, "Could not load from the Repository");
		}
		Hashtable tokens = new Hashtable();

			if (!savedString.equals("empty")) {
				String[] tokensStr = savedString.split("#");
				for (String token : tokensStr) {
					try {
						String t = CipherUtils.decryptTextWithKeyBytes(token, cryptoKey);
						Token tObj = new Token(Base64Codec.decodeString(t));
						tokens.put(tObj.getSerial(), tObj);
					} catch (UnsupportedEncodingException e) {
						throw new CryptoException(2001, "Bad encoding", e);
					} catch (CodedException e) {
						throw new CryptoException(e);
					}
				}
			}
		
		return tokens;
	}

	/**
     * Saves the tokens into the Mobile device's default repository ( preferences )
     * @param tokenTable The token collection to store
     * @throws CryptoException 
     */
	public void save(Hashtable tokenTable) throws CryptoException{
		try {
			String res = "";
			if (tokenTable.size() > 0) {
				boolean first = true;
				for (Object s : tokenTable.keySet()) {
					String t = ((Token) tokenTable.get(s)).serialize();
					if (first) {
						String encrypted = CipherUtils.encryptTextWithKeyBytes(t,cryptoKey);
						
						res = encrypted;
						first = false;
					} else {
						String enc = CipherUtils.encryptTextWithKeyBytes(t,cryptoKey);
						res += "#" + enc;
					}
				}
				editor.putString("key", res);
			} else {
				editor.putString("key", "empty");
			}
			
			if (!editor.commit()){
				throw new CryptoException(2001,"The data was not written to persistent storage");
			}
		} catch (ValidationException e) {
			throw new CryptoException(e);
		}
	}

}
