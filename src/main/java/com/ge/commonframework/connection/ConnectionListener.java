package com.ge.commonframework.connection;

/** Told by ConnectionManager, on the main thread, when the phone's network comes and goes. */
public interface ConnectionListener {
    void onConnected(ConnectionEvent event);

    void onDisconnected(ConnectionEvent event);
}
