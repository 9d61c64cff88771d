package com.ge.commonframework.https;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ge.commonframework.AppConfig;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the appliance's Wi-Fi module while the phone is on the module's own network (the
 * module is the network's gateway; AppConfig.getLocalServer() replaces it). The URL is the module
 * address plus the request type ("networks", "macid", "currentVersion", "chooseNetwork",
 * "sendAPT"); a non-empty password goes as HTTP basic auth of user "admin". The single listener
 * gets the answer on the HTTP client's thread.
 */
public class HttpsAsyncSocket {

    private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");
    private static HttpsAsyncSocket instance = null;

    private OkHttpClient client = null;
    private HttpsListener listener = null;

    public static synchronized HttpsAsyncSocket getInstance() {
        if (instance == null)
            instance = new HttpsAsyncSocket();
        return instance;
    }

    public void addListener(HttpsListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * @return true when the request was sent (the answer comes through the listener), false when
     * the module's address is unknown (the phone is on no Wi-Fi network).
     */
    public boolean sendHttpsRequest(String method, final String requestType, String password, String body) {
        String address = getModuleAddress();
        if (address == null)
            return false;
        if (client == null)
            client = HttpManager.getInstance().buildHttpSslClient();

        Request.Builder request = new Request.Builder().url(address + requestType)
                .method(method, "GET".equals(method) ? null : RequestBody.create(XML, body));
        if (!password.isEmpty())
            request.header("Authorization", Credentials.basic("admin", password));

        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled())
                    deliver(new HttpsResponse("900", requestType), true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpsResponse httpsResponse = new HttpsResponse(String.valueOf(response.code()), requestType);
                try {
                    httpsResponse.data = response.body().string();
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                response.close();
                deliver(httpsResponse, !response.isSuccessful());
            }
        });
        return true;
    }

    // Stops every request still under way; their answers are dropped.
    public void closeCommunication() {
        if (client != null)
            client.dispatcher().cancelAll();
    }

    private void deliver(HttpsResponse response, boolean failed) {
        HttpsListener target = listener;
        if (target == null)
            return;
        if (failed) {
            target.onError(response);
            return;
        }
        switch (response.getRequestType()) {
            case "networks":
                target.onReceivedNetworkList(response);
                break;
            case "macid":
                target.onReceivedMacAddress(response);
                break;
            case "currentVersion":
                target.onReceivedGetCurrentVersion(response);
                break;
            case "chooseNetwork":
                target.onSendNetworkInformation(response);
                break;
            case "sendAPT":
                target.onSendApt(response);
                break;
        }
    }

    private String getModuleAddress() {
        if (AppConfig.getLocalServer() != null)
            return AppConfig.getLocalServer();
        WifiManager wifi = (WifiManager) AppConfig.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int gateway = wifi.getDhcpInfo().gateway;
        if (gateway == 0)
            return null;
        return String.format(Locale.US, "https://%d.%d.%d.%d/",
                gateway & 0xff, gateway >> 8 & 0xff, gateway >> 16 & 0xff, gateway >>> 24);
    }
}
