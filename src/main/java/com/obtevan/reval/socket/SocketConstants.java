/*
 * One static socket shared by all chat screens; it is null while disconnected.
 */
package com.obtevan.reval.socket;

import io.socket.client.Socket;

/**
 * Holds the chat socket; SocketBaseActivity connects it.
 */
public class SocketConstants {
    public static Socket socketIOClient;
}
