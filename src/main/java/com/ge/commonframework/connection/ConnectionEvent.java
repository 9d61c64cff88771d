package com.ge.commonframework.connection;

/** A change of the phone's network, given to ConnectionListener. */
public class ConnectionEvent {
}
