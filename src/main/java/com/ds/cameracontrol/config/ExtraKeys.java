package com.ds.cameracontrol.config;

/**
 * Names of Intent extra keys. The fields are static but not final, so they can be reassigned.
 */
public final class ExtraKeys {

    /**
     * Extra key flagging the front camera.
     */
    public static String frontKey = "IS_FRONT";
}
