/*
 * Immutable pair of private and public endpoints plus a request ID, each endpoint kept both as the
 * raw IP and port given and as a resolved InetSocketAddress. The constructor resolves each IP with
 * InetAddress.getByName, so it throws UnknownHostException when a name cannot be resolved and may
 * block on a DNS lookup when given a hostname.
 */
package de.cytelin.secom.wrapper.cdtl;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class TurnData {

    private final InetSocketAddress turnPrivateSocket;
    /**
     * Raw text as passed in, kept alongside the resolved address.
     */
    private final String turnPrivateSocketIP;
    private final int turnPrivateSocketPort;

    private final InetSocketAddress turnPublicSocket;
    private final String turnPublicSocketIP;
    private final int turnPublicSocketPort;

    private final int requestId;

    public TurnData(String turnPrivateSocketIP, int turnPrivateSocketPort, String turnPublicSocketIP,
                    int turnPublicSocketPort, int requestId) throws UnknownHostException {
        this.turnPrivateSocketIP = turnPrivateSocketIP;
        this.turnPrivateSocketPort = turnPrivateSocketPort;
        // Resolved eagerly; a failure here aborts construction before the public endpoint is
        // touched.
        this.turnPrivateSocket = new InetSocketAddress(InetAddress.getByName(turnPrivateSocketIP), turnPrivateSocketPort);

        this.turnPublicSocketIP = turnPublicSocketIP;
        this.turnPublicSocketPort = turnPublicSocketPort;
        this.turnPublicSocket = new InetSocketAddress(InetAddress.getByName(turnPublicSocketIP), turnPublicSocketPort);

        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public InetSocketAddress getTurnPrivateSocket() {
        return turnPrivateSocket;
    }

    public String getTurnPrivateSocketIP() {
        return turnPrivateSocketIP;
    }

    public int getTurnPrivateSocketPort() {
        return turnPrivateSocketPort;
    }

    public InetSocketAddress getTurnPublicSocket() {
        return turnPublicSocket;
    }

    public String getTurnPublicSocketIP() {
        return turnPublicSocketIP;
    }

    public int getTurnPublicSocketPort() {
        return turnPublicSocketPort;
    }

}
