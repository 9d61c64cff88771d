package com.ge.commonframework.https.jsonstructure.oauth;

/**
 * An OAuth token set, in the server's snake_case names.
 */
public class Token {

    public String access_token;
    public String token_type;
    public String id_token;
    public String refresh_token;
}
