package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException;

import java.util.Hashtable;

/**
 * This interface indicates where to store the information about tokens.
 * 
 */
public interface TokenStore {
    
    /**
     * Load the tokens from the underlying repository.
     * 
     * @return a table of tokens indexed by their serial number.
     * @throws CryptoException if an error occurs
     */
    Hashtable load() throws CryptoException;
    
    
    /**
     * Save the tokens into the underlying repository.
     * 
     * @param tokens a table indexed by serial number of tokens to store
     * @throws CryptoException if an error occurs
     */
    void save(Hashtable tokens) throws CryptoException;
}
