package com.ge.monogram.commissioning.gasCooktop;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.commonframework.xmlParsers.NetworkListXmlParserHandler;
import com.ge.commonframework.xmlParsers.SingleDataXmlParserHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CommissioningService extends Service {
    private static final Class<?> TAG = CommissioningService.class;
    private CommissioningListener listener;
    private ServiceHttpsListener httpsListener;
    private HttpsAsyncSocket socket;
    private HandlerThread requestThread;
    private String password = "";
    private boolean commissioning = false;
    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        CommissioningService getService() {
            return CommissioningService.this;
        }
    }

    private class ServiceHttpsListener extends HttpsListener {
        private int retryCount = 0;
        boolean ignoreNextResponse = false;

        ServiceHttpsListener() {
            retryCount = 0;
        }

        @Override
        public void onReceivedGetCurrentVersion(HttpsResponse response) {
            try {
                if (response.getStatusCode().equals("200")) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser saxParser = factory.newSAXParser();
                    SingleDataXmlParserHandler handler = new SingleDataXmlParserHandler();
                    handler.setTag("version");
                    String inputXml = response.getData();
                    InputSource is = new InputSource(new StringReader(inputXml));
                    saxParser.parse(is, handler);
                    String version = handler.getResult();
                    String[] versionParts = version.replace(".", "/").split("/");

                    if (versionParts.length > 2) {
                        String majorVersion = versionParts[2];
                        if (!majorVersion.equals("1")) {
                            retryCount = 0;
                            CommissioningService.this.requestData("networks");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Retry up to three times before reporting the failure.
            if (retryCount < 3) {
                retryCount++;
                CommissioningService.this.requestData("currentVersion");
            } else {
                retryCount = 0;
                CommissioningService.this.commissioning = false;
                CommissioningService.this.listener.onCommissioningError("Get current version failed.");
            }
        }

        @Override
        public void onReceivedNetworkList(HttpsResponse response) {
            try {
                if (response.getStatusCode().equals("200")) {
                    String inputXml = response.getData();
                    inputXml = CommissioningService.this.stripInvalidXmlChars(inputXml);
                    ArrayList<WifiNetworkInfo> list = CommissioningService.this.parseNetworkList(inputXml);
                    CommissioningService.this.listener.onNetworkListReceived(list);

                    if (list.size() > 0) {
                        retryCount = 0;
                        CommissioningService.this.requestData("macid");
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (retryCount < 3) {
                retryCount++;
                CommissioningService.this.requestData("networks");
            } else {
                retryCount = 0;
                CommissioningService.this.commissioning = false;
                CommissioningService.this.listener.onCommissioningError("Get network list failed.");
            }
        }

        @Override
        public void onReceivedMacAddress(HttpsResponse response) {
            try {
                if (response.getStatusCode().equals("200")) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser saxParser = factory.newSAXParser();
                    SingleDataXmlParserHandler handler = new SingleDataXmlParserHandler();
                    handler.setTag("macid");
                    String inputXml = response.getData();
                    InputSource is = new InputSource(new StringReader(inputXml));
                    saxParser.parse(is, handler);
                    String macId = handler.getResult();
                    DataManager.StoreDataToLocal(CommissioningService.this.getApplicationContext(), "macid", macId);
                    DataManager.StoreDataToLocal(CommissioningService.this.getApplicationContext(), "ACMPWD", CommissioningService.this.password);

                    CommissioningService.this.commissioning = false;
                    CommissioningService.this.listener.onMacIdReceived();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (retryCount < 3) {
                retryCount++;
                CommissioningService.this.requestData("macid");
            } else {
                retryCount = 0;
                CommissioningService.this.commissioning = false;
                CommissioningService.this.listener.onCommissioningError("Get mac id failed.");
            }
        }

        @Override
        public void onError(HttpsResponse response) {
            String errorCode = response.getStatusCode();
            CommissioningService.this.listener.onCommissioningError("Commissioning failed: " + errorCode);

            retryCount = 0;
            ignoreNextResponse = true;
            CommissioningService.this.commissioning = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);
        if (result) {
            if (this.socket != null) {
                this.socket.removeListener();
                this.socket = null;
            }
            this.listener = null;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        if (this.requestThread != null) {
            this.requestThread.quit();
            this.requestThread = null;
        }
        super.onDestroy();
    }

    public void setListener(CommissioningListener listener) {
        this.listener = listener;
    }

    public void startCommissioning(String password, boolean checkVersion) {
        DebugLog.debug(TAG, "[METHOD] > startCommissioning(***, " + checkVersion + ")");
        this.commissioning = true;
        this.password = password;
        if (this.socket == null) {
            this.socket = HttpsAsyncSocket.getInstance();
        } else {
            this.socket.closeCommunication();
        }

        if (this.httpsListener == null) {
            this.httpsListener = new ServiceHttpsListener();
        }
        this.socket.addListener(this.httpsListener);

        if (this.listener != null) {
            this.listener.onCommissioningStarted();
        }

        if (checkVersion) {
            requestData("currentVersion");
        } else {
            requestData("networks");
        }
    }

    public void stopCommissioning() {
        if (this.commissioning && this.socket != null) {
            this.socket.closeCommunication();
        }
    }

    public boolean isCommissioning() {
        return this.commissioning;
    }

    private void requestData(final String request) {
        DebugLog.debug(TAG, "[METHOD] > request(" + request + ")");
        if (this.requestThread == null) {
            this.requestThread = new HandlerThread("request");
        }
        if (!this.requestThread.isAlive()) {
            this.requestThread.start();
        }
        Handler h = new Handler(this.requestThread.getLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                String data = "";
                switch (request) {
                    case "networks":
                    case "macid":
                        data = password;
                        break;
                    default:
                        break;
                }

                boolean wrongHost = !socket.sendHttpsRequest("GET", request, data, "");
                if (wrongHost && httpsListener != null) {
                    if (httpsListener.ignoreNextResponse) {
                        httpsListener.ignoreNextResponse = false;
                    } else {
                        HttpsResponse failure = new HttpsResponse("900", request);
                        switch (request) {
                            case "currentVersion":
                                httpsListener.onReceivedGetCurrentVersion(failure);
                                break;
                            case "macid":
                                httpsListener.onReceivedMacAddress(failure);
                                break;
                            default:
                                httpsListener.onReceivedNetworkList(failure);
                                break;
                        }
                    }
                }
            }
        }, 1000);
    }

    // Removes characters that are not allowed in XML.
    private String stripInvalidXmlChars(String input) {
        Pattern pattern = Pattern.compile("[^\\u0009\\u000A\\u000D -\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]+");
        Matcher m = pattern.matcher(input);
        return m.replaceAll("");
    }

    private ArrayList<WifiNetworkInfo> parseNetworkList(String inputXml) {
        ArrayList<WifiNetworkInfo> networkList = new ArrayList<>();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            NetworkListXmlParserHandler handler = new NetworkListXmlParserHandler();
            InputSource is = new InputSource(new StringReader(inputXml));
            saxParser.parse(is, handler);
            networkList.addAll(handler.getResult());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return networkList;
    }
}
