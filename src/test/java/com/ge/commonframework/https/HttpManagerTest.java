/*
 * Checks how HttpManager.getStatusCode turns a failure into a number: an HttpException gives its
 * HTTP status, an SSL handshake failure gives 1000, and any other IOException gives -1.
 */
package com.ge.commonframework.https;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

public class HttpManagerTest {

    @Test
    public void statusCodeReadsHttpStatusAndUntrustedCertificate() {
        HttpManager manager = new HttpManager();
        // Response.error needs only a status and a body, here with no media type and no content.
        assertEquals(401, manager.getStatusCode(new HttpException(Response.error(401, ResponseBody.create(null, "")))));
        assertEquals(1000, manager.getStatusCode(new SSLHandshakeException("untrusted")));
        assertEquals(-1, manager.getStatusCode(new IOException("unreachable")));
    }
}
