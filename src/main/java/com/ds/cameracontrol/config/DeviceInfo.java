package com.ds.cameracontrol.config;

/**
 * Static, reassignable holder for the device model name, defaulting to "Nexus 5X".
 */
public class DeviceInfo {

    /**
     * Name of the device's model
     */
    public static String model = "Nexus 5X";
}
