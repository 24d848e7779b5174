package com.zenbetra.vinaccess.vintoken.sdk.config;

import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Properties;

import unnamed.Storage;
import unnamed.TokenRepository;
import unnamed.TokenStore;

/**
 * Base configuration that is also a Properties map. Subclasses fill storage, keyStore and
 * socketFactoryBuilder in initialize.
 */
public abstract class DeviceConfig extends TypedProperties {

	private static final long serialVersionUID = -4966080397229607985L;

	private static final Logger LOG = LoggerFactory.getLogger(DeviceConfig.class);

	protected STCore core;

	protected Storage storage;

	protected TokenStore keyStore;

	protected TokenRepository socketFactoryBuilder;

	/**
	 * Load the configurations
	 *
	 * @param props
	 * @param os
	 * @throws InitializationException
	 */
	public abstract void initialize(Properties props, Object... os) throws InitializationException;

	/**
	 * An identifier for the device. Each subclass decides the sources and their order of
	 * preference.
	 */
	public abstract String getUniqueId();

	/**
	 * Get the core that represents the validator
	 * 
	 * @return the core
	 */
	public STCore getCore() {
		return this.core;
	}

	/**
	 * Get the storage
	 * 
	 * @return the storage
	 */
	public Storage getStorage() {
		return this.storage;
	}

	/**
	 * Get the keyStore
	 * 
	 * @return the keyStore
	 */
	public TokenStore getKeyStore() {
		// Null until a subclass's initialize assigns it.
		return this.keyStore;
	}

	/**
	 * Get the socketFactoryBuilder
	 * 
	 * @return the socketFactoryBuilder or null if has not been initialized
	 */
	public TokenRepository getSocketFactoryBuilder() {
		// Despite the name, this returns the TokenRepository that AndroidConfig builds from
		// keyStore.
		return this.socketFactoryBuilder;
	}

}
