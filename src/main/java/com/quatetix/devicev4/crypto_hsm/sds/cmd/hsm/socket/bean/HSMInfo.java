/*
 * Holds the address, port and connection password used to reach a device over a socket; all three
 * are set once in the constructor and only read afterwards.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean;

public class HSMInfo {
    private String ip;
    private int port;
    private String connectPwd;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getConnectPwd() {
        return connectPwd;
    }

    public HSMInfo(String ip, int port, String connectPwd) {
        this.ip = ip;
        this.port = port;
        this.connectPwd = connectPwd;
    }
}
