/*
 * Stand-in for the licence checker's obfuscator (com.google.android.a.a.a_2), written for this
 * project. It keeps the salt, package name and device id it is built with.
 */
package com.google.android.a.a;

public class a_2 {

    final byte[] salt;
    final String packageName;
    final String deviceId;

    public a_2(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
