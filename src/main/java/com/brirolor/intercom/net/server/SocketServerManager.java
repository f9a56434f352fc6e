/*
 * Holds, process-wide, the one current UDPSocketManager so the service and other callers share it.
 * The instance is created lazily on first get.
 */
package com.brirolor.intercom.net.server;

public class SocketServerManager {

    private static SocketServerManager serverManager = null;
    private UDPSocketManager mUDPSocketManager;

    public static SocketServerManager get() {
        if (serverManager == null) {
            serverManager = new SocketServerManager();
        }
        return serverManager;
    }

    public void setUDPSocketManager(UDPSocketManager socketManager) {
        this.mUDPSocketManager = socketManager;
    }

    public UDPSocketManager getUDPSocketManager() {
        return this.mUDPSocketManager;
    }

    /**
     * Closes the socket before clearing the reference. It does nothing if no manager is set.
     */
    public void removeSocketServer() {
        if (this.mUDPSocketManager != null) {
            this.mUDPSocketManager.close();
        }
        this.mUDPSocketManager = null;
    }

}
