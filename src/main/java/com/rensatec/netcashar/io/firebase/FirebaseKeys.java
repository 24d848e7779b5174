/*
 * Holds string constants naming platforms and environments; FirebaseManager picks the production
 * or develop value from the session mode.
 */
package com.rensatec.netcashar.io.firebase;

public class FirebaseKeys {
    public static final String ANDROID = "android";
    public static final String DEVELOP = "develop2";
    public static final String IOS = "ios";
    public static final String PRODUCTION = "production2";
}
