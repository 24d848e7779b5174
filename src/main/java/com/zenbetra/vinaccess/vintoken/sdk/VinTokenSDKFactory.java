/*
 * Builds the SDK once per process and returns the same object on later calls. getInstance checks
 * the signature of the properties on every call and creates the instance only when none exists.
 * Creation resolves three components: the base SDK, the device config and the core. Each uses the
 * same lookup: a class named in the properties under the interface's full name, else the first
 * ServiceLoader provider, else a built-in default class. The components are then initialized in a
 * fixed order, so each one receives dependencies that are already set up.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.properties.VTProperties;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;
import java.util.ServiceLoader;

import unnamed.CipherUtils;

public class VinTokenSDKFactory {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(VinTokenSDKFactory.class);

    private VinTokenSDKFactory() {
    }

    /**
     * Assigned only after creation completes, so a failed attempt leaves it null and the next
     * getInstance tries again.
     */
    protected static VinTokenSDK instance = null;

    private static final String DEVICE_CONFIG_CLASS_NAME = "com.zenbetra.vinaccess.vintoken.sdk.config.AndroidConfig";

    private static final String BASE_CLASS_NAME = "com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKBBVA";

    private static final String CORE_CLASS_NAME = "com.zenbetra.vinaccess.vintoken.sdk.engine.BBVACore";

    /**
     * Order matters: the config is initialized from the properties and the caller's args first,
     * then the core from that config, then the base SDK with both.
     */
    private static VinTokenSDK createSdk(Properties props, Object... args) throws InitializationException {
        VinTokenSDK sdk;
        VinTokenSDKBase base = loadBaseSdk(props);
        DeviceConfig config = loadDeviceConfig(props);
        STCore ss = loadStCore(props);
        config.initialize(props, args);
        ss.initialize(config);
        sdk = base;
        base.initialize(config, ss);
        return sdk;
    }

    private static VinTokenSDKBase loadBaseSdk(Properties props) throws InitializationException {
        VinTokenSDKBase sdk = null;
        // A property keyed by the full name of VinTokenSDKBase takes precedence over ServiceLoader
        // and the default class.
        if (props != null && props.containsKey(VinTokenSDKBase.class.getName())) {
            LOG.debug("Loading Base SDK class through reflection...");
            sdk = (VinTokenSDKBase) loadImplementation(props, VinTokenSDKBase.class.getName());
        } else {
            LOG.debug("Trying to load Base SDK class through ServiceLoader...");
            ServiceLoader<VinTokenSDKBase> serviceLoader = ServiceLoader.load(VinTokenSDKBase.class);
            // Only the first provider found is used.
            for (VinTokenSDKBase serviceElement : serviceLoader) {
                sdk = serviceElement;
                break;
            }
            if(sdk == null) {
                LOG.debug("Loading default Base SDK class");
                sdk = (VinTokenSDKBase) instantiate(BASE_CLASS_NAME);
            }
        }
        if (sdk != null) {
            return sdk;
        }
        throw new InitializationException(1001, "Implementation for Base SDK class [" + VinTokenSDKBase.class.getName() + "] not found.");
    }

    /**
     * Needs an accessible no-argument constructor. Any failure, such as a missing class, becomes
     * code 1001 with the cause attached. The cast is done in the caller, so a class of the wrong
     * type surfaces there as a ClassCastException.
     */
    private static Object instantiate(String className) throws InitializationException {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new InitializationException(1001, "Could not initialize object of class [" + className + "]: " + e.getMessage(), e);
        }
    }

    /**
     * The property value is the class name of the implementation.
     */
    private static Object loadImplementation(Properties props, String classKey) throws InitializationException {
        LOG.info("Trying to load implementation for class: " + classKey);
        if (props == null || !props.containsKey(classKey)) {
            throw new InitializationException(1001, "Implementation class not found in params for class: " + classKey);
        }
        return instantiate(props.getProperty(classKey));
    }

    private static DeviceConfig loadDeviceConfig(Properties props) throws InitializationException {
        DeviceConfig config = null;
        if (props != null && props.containsKey(DeviceConfig.class.getName())) {
            LOG.debug("Loading Device Config class through reflection...");
            config = (DeviceConfig) loadImplementation(props, DeviceConfig.class.getName());
        } else {
            LOG.debug("Loading Device Config class through ServiceLoader...");
            ServiceLoader<DeviceConfig> serviceLoader = ServiceLoader.load(DeviceConfig.class);
            for (DeviceConfig serviceElement : serviceLoader) {
                config = serviceElement;
                break;
            }
            if(config == null) {
                LOG.debug("Loading default Device Config class");
                config = (DeviceConfig) instantiate(DEVICE_CONFIG_CLASS_NAME);
            }
        }
        if (config != null) {
            return config;
        }
        throw new InitializationException(1001, "Implementation for Device Config class [" + DeviceConfig.class.getName() + "] not found.");
    }

    private static STCore loadStCore(Properties props) throws InitializationException {
        STCore stCore = null;
        if (props != null && props.containsKey(STCore.class.getName())) {
            LOG.debug("Loading Software Token Manager class through reflection...");
            stCore = (STCore) loadImplementation(props, STCore.class.getName());
        } else {
            LOG.debug("Loading Software Token Manager class through ServiceLoader...");
            ServiceLoader<STCore> serviceLoader = ServiceLoader.load(STCore.class);
            for (STCore serviceElement : serviceLoader) {
                stCore = serviceElement;
                break;
            }
            if(stCore == null) {
                LOG.debug("Loading default ST Core class");
                stCore = (STCore) instantiate(CORE_CLASS_NAME);
            }
        }
        if (stCore != null) {
            return stCore;
        }
        throw new InitializationException(1001, "Implementation for Software Token Manager class [" + STCore.class.getName() + "] not found.");
    }

    /**
     * params and args are used to build the SDK only on the first successful call and are ignored
     * afterwards, though the signature check still runs every time.
     */
    public static VinTokenSDK getInstance(VTProperties params, Object... args) throws InitializationException {
        try {
            org.slf4j.Logger logger = LOG;
            logger.info("Initiating the verification of properties file");
            // A false result and each of the four checked errors below all become code 1004, and
            // the original exception is not attached.
            if (!CipherUtils.verifySignature(params)) {
                throw new InitializationException(1004,"The VinTokenProperties File has a unexpected signature");
            }
        } catch (InvalidKeyException e) {
            throw new InitializationException(1004, "Invalid Public Key");
        } catch (NoSuchAlgorithmException e) {
            throw new InitializationException(1004, "The signature or key factory cannot be initializated.");
        } catch (InvalidKeySpecException e) {
            throw new InitializationException(1004, "The given key specification is inappropriate for this key factory to produce the public key.");
        } catch (SignatureException e){
            throw new InitializationException(1004, "The signature was not initialized, wrong encoded or the algorithm is unable to process the data.");
        }

        LOG.info("Properties file was verified successfully");
        if (instance == null) {
            LOG.info("Creating new SDK instance");
            instance = createSdk(params.toProperties(), args);
        } else {
            LOG.info("Returning initied SDK instance");
        }
        return instance;
    }

    /**
     * True once a call to getInstance has completed creation; this method does not trigger
     * creation itself.
     */
    public static boolean isLoaded() {
        return instance != null;
    }
}
