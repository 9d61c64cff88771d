package com.ge.commonframework.https;

import com.google.gson.Gson;

import rx.Observable;

/**
 * The HTTP status and JSON body of a blocking request.
 */
public class ResponseData {

    private final int status;
    private final String data;

    ResponseData(int status, String data) {
        this.status = status;
        this.data = data;
    }

    // Waits for the request; on failure the status is HttpManager.getStatusCode's reading.
    static ResponseData fetch(Observable<?> request) {
        try {
            return new ResponseData(200, new Gson().toJson(request.toBlocking().first()));
        } catch (RuntimeException e) {
            return new ResponseData(HttpManager.getInstance().getStatusCode(e.getCause() != null ? e.getCause() : e), "");
        }
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
