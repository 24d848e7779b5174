package unnamed;

import com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException;
import com.zenbetra.vinaccess.vintoken.sdk.token.Token;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenPub;
import com.zenbetra.vinaccess.vintoken.sdk.token.TokenType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is intended to serve as persistent storage for tokens.
 * 
 */
public class TokenRepository {
    // Static data
    private static final org.slf4j.Logger logger;
    // Instance data
    private TokenStore store;
    private Hashtable tokens;
    private Object lock;
    
    /**
     * Constructs a repository with a token store.
     *
     * @param store a token repository
     * @throws com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException if the store could not be loaded
     */
    public TokenRepository(final TokenStore store) throws CryptoException {
        this.lock = new Object();
        this.store = store;
        this.loadTokens();
    }
    
    /**
     * Load tokens from the store.
     * @return the number of tokens loaded
     * @throws com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException if an error occurs trying to retrieve the tokens
     */
    public synchronized int loadTokens() throws CryptoException {
        synchronized (this.lock) {
            this.tokens = this.store.load();
            final int num = (this.tokens == null) ? -1 : this.tokens.size();
            TokenRepository.logger.info("Loaded [" + num + "] tokens.");
            return num;
        }
    }
    
    /**
     * Get a token by serial number.
     *
     * @param serial the serial to lookup
     * @return the token with the given serial, or null if not found
     */
    public Token getToken(final String serial) {
        if (this.tokens.containsKey(serial)) {
            TokenRepository.logger.info("Found token with id [" + serial + "].");
            return (Token)this.tokens.get(serial);
        }
        TokenRepository.logger.info("Token with id [" + serial + "] not found.");
        return null;
    }
    
    /**
     * List the tokens in this repository, optionally filtering for tokens with a given type.
     *
     * @param type the type to filter for
     * @return an array list of tokens with the given type
     */
    public ArrayList listTokens(final TokenType type) {
        ArrayList toks;
        if (type == null) {
            toks = new ArrayList(this.tokens.values());
        }
        else {
            toks = new ArrayList();
            final Enumeration serials = this.tokens.keys();
            while (serials.hasMoreElements()) {
                final String s = (String)serials.nextElement();
                final Token token = (Token)this.tokens.get(s);
                if (token.getType().equals(type)) {
                    toks.add(token);
                }
            }
        }
        TokenRepository.logger.trace("Returning [" + toks.size() + "] tokens of the type [" + ((type == null) ? "all types" : type) + "].");
        return toks;
    }
    
    /**
     * Add a token to this repository.
     *
     * @param token a token
     * @throws com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException if an error occurs
     */
    public synchronized void addToken(final Token token) throws CryptoException {
        if (this.tokens.containsKey(token.getSerialNumber())) {
            TokenRepository.logger.info("Token with id [" + token.getSerialNumber() + "] already exists.");
            TokenRepository.logger.info("Overriding token with id [" + token.getSerialNumber() + "].");
        }
        else {
            TokenRepository.logger.info("Adding token with id [" + token.getSerialNumber() + "].");
        }
        this.tokens.put(token.getSerialNumber(), token);
        this.storeTokens();
    }
    
    /**
     * Retrieve a TokenPub object.
     * @param tokenId the serial of the token
     * @return the public view of the token, or null if not found
     */
    public TokenPub getTokenPub(final String tokenId) {
        final Token token = this.getToken(tokenId);
        if (token != null) {
            return token.toTokenPub();
        }
        return null;
    }
    
    /**
     * List all known tokens.
     *
     * @return a list of all tokens
     */
    public ArrayList listAllTokens() {
        return this.listTokens(null);
    }
    
    /**
     * List the public tokens registered with this repository.
     *
     * @param type the type of the public token
     * @return a list of public tokens of the given type
     */
    public ArrayList listPublicTokens(final TokenType type) {
        final ArrayList pubTokens = new ArrayList();
        ArrayList list = null;
        list = this.listTokens(type);
        if (list == null) {
            return null;
        }
        for (final Token token : (ArrayList<Token>) list) {
            pubTokens.add(token.toTokenPub());
        }
        TokenRepository.logger.info("Returning [" + pubTokens.size() + "] public tokens" + ((type == null) ? "." : (" of the type [" + type + "].")));
        return pubTokens;
    }
    
    /**
     * Set a token in this repository.
     *
     * @param token the token to store
     * @throws com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException if an error occurs storing
     */
    public synchronized void setToken(final Token token) throws CryptoException {
        TokenRepository.logger.info("Setting token with id [" + token.getSerialNumber() + "].");
        this.tokens.put(token.getSerialNumber(), token);
        this.storeTokens();
    }
    
    /**
     * Store all tokens.
     * @throws com.zenbetra.vinaccess.vintoken.sdk.exception.CryptoException if an error occurs storing
     */
    public synchronized void storeTokens() throws CryptoException {
        this.store.save(this.tokens);
        TokenRepository.logger.info("Stored [" + this.tokens.size() + "] tokens.");
    }
    
    /**
     * Check if this repository contains a token.
     *
     * @param id a serial number
     * @return true if the repository contains the given serial number
     */
    public boolean containsToken(final String id) throws CryptoException {
        return this.tokens.containsKey(id);
    }
    
    /**
     * Delete a token by serial number.
     *
     * @param id the serial number of the token to delete
     * @return true if the token was deleted
     */
    public synchronized boolean deleteToken(final String id) throws CryptoException {
        if (!this.containsToken(id)) {
            TokenRepository.logger.warn("Could not delete token with id [" + id + "]: token not found.");
            return false;
        }
        synchronized (this.lock) {
            TokenRepository.logger.debug("Deleting token with id [" + id + "].");
            this.tokens.remove(id);
            this.storeTokens();
            return true;
        }
    }
    
    static {
        logger = org.slf4j.LoggerFactory.getLogger(TokenRepository.class);
    }
}
