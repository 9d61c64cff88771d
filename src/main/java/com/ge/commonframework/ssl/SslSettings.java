package com.ge.commonframework.ssl;

/**
 * Extra PEM certificates trusted next to the CA that HttpManager hands to SslCertificateHolder.
 */
public class SslSettings {

    public static String[] certificateChain = new String[0];
}
