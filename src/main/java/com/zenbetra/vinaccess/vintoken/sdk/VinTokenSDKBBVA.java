package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import unnamed.DiagnosticModule;

/**
 * Default SDK implementation, instantiated by VinTokenSDKFactory through its class name. The
 * operations use the core built by the factory and the token repository of the device config.
 */
public class VinTokenSDKBBVA extends VinTokenSDKBase {

    public VinTokenSDKBBVA() {
        super();
    }

    @Override
    protected void configure(DeviceConfig args) throws InitializationException {
        this.deviceConfig = args;
        // Fails with 1001 unless the config is an AndroidConfig.
        this.signatureVerifier = new DiagnosticModule();
        this.signatureVerifier.configure(args);
    }

    @Override
    public void initialize(DeviceConfig conf, STCore c) throws InitializationException {
        configure(conf);
        this.core = c;
        this.tokenStore = conf.getSocketFactoryBuilder();
        this.initialized = true;
    }
}
