package com.ge.commonframework.https;

/**
 * The HTTP status (as text, "200" on success; "900" when the module was not reached), the request
 * type and the XML body of a module answer.
 */
public class HttpsResponse {

    private final String statusCode;
    private final String requestType;
    String data = "";

    public HttpsResponse(String statusCode, String requestType) {
        this.statusCode = statusCode;
        this.requestType = requestType;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getData() {
        return data;
    }
}
