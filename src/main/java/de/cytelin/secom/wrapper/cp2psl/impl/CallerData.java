/*
 * Parses a '#'-separated call message into the listener's socket address, one or more relay (TURN)
 * addresses and an optional codec list. The constructor picks one of two layouts by field count
 * and hands the parsed values to an init overload, which resolves hosts and sets the relay and
 * version flags. Codec choice happens in two steps: setBestCodec(int) fixes the codec once from
 * the allowed list and a bandwidth limit, and getBestCodec(TextView) later returns that stored
 * codec, so the setter has to be called first.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.widget.TextView;

import de.cytelin.secom.wrapper.basic.ECodec;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class CallerData {
    private InetSocketAddress listenerAddress = null;
    private InetSocketAddress[] listenerTurnAddress = null;
    private final String messageBody;
    private final boolean isSyvolioVersionPrior10035;
    private boolean requiredTurn = false;
    private boolean isSyvolioVersionPrior10034 = false;
    private ArrayList<ECodec> allowedCodecs = null;
    private ECodec bestCodec = null;

    /**
     * Host names are resolved here through InetAddress.getByName, so an unknown host throws
     * UnknownHostException, and a non-numeric port throws NumberFormatException.
     */
    public CallerData(String messageBody) throws UnknownHostException {
        this.messageBody = messageBody;
        String[] callData = messageBody.split("#");

        // Short layout: field 0 relay host, 1 relay port, 2 listener host, 3 listener port, and an
        // optional codec list in field 4. For example, "r#5000#l#6000" has four fields, so no
        // codec list is passed.
        if (callData.length<=5) {
            isSyvolioVersionPrior10035 = true;
            init(callData[2], Integer.parseInt(callData[3]), callData[0], Integer.parseInt(callData[1]), callData.length > 4 ? callData[4] : null);
        } else {
            isSyvolioVersionPrior10035 = false;
            // Long layout: the codec list is in field 4, and relay host/port pairs start at field
            // 5. With 9 fields, (9-5)/2 = 2 pairs are read at 5/6 and 7/8. With 10 fields the last
            // one is dropped by integer division.
            String[] hosts=new String[(callData.length-5)/2];
            int[] ports=new int[hosts.length];
            for (int i = 0; i<hosts.length;i++) {
                hosts[i]=callData[(i<<1)+5];
                ports[i]= Integer.parseInt(callData[(i<<1)+6]);
            }
            init(callData[2], Integer.parseInt(callData[3]), hosts, ports, callData[4]);
        }
    }

    //ask for best codec
    private ECodec getBestCodec() {
        return bestCodec;
    }

    //ask for best codec
    private ECodec getBestCodec(int maxBandwidthInBitPerSecond) {
        // Without a received codec list, the fixed old-version codec is used and the bandwidth
        // limit is ignored.
        return allowedCodecs == null ? ECodec.getOldVersionCodec() : ECodec.getBestCodecFromList(allowedCodecs, maxBandwidthInBitPerSecond);
    }

    private void init(String ipAddress, int port, String turnIP, int turnPort, String recivedAllowedCodecs) throws UnknownHostException {
        listenerAddress = new InetSocketAddress(InetAddress.getByName(ipAddress), port);
        listenerTurnAddress = new InetSocketAddress[1];
        listenerTurnAddress[0] = new InetSocketAddress(InetAddress.getByName(turnIP), turnPort);
        // Relay use is required when the listener address equals the relay address, compared as
        // the raw host string plus port.
        requiredTurn = ipAddress.equals(turnIP) && port == turnPort;

        // A missing codec field marks the sender as older. split never yields null elements, so
        // only the short layout can set this flag.
        isSyvolioVersionPrior10034 = recivedAllowedCodecs == null;
        if (!isSyvolioVersionPrior10034) {
            allowedCodecs = ECodec.getCodecList(recivedAllowedCodecs);
        }
    }

    private void init(String ipAddress, int port, String[] turnIP, int[] turnPort, String recivedAllowedCodecs) throws UnknownHostException {
        listenerAddress = new InetSocketAddress(InetAddress.getByName(ipAddress), port);
        // Taking the smaller length keeps the loop inside both arrays if they differ.
        listenerTurnAddress = new InetSocketAddress[Math.min(turnIP.length, turnPort.length)];
        for (int i = 0; i < listenerTurnAddress.length; i++) {
            listenerTurnAddress[i] = new InetSocketAddress(InetAddress.getByName(turnIP[i]), turnPort[i]);
        }
        // Only the first relay entry is compared with the listener address.
        requiredTurn = ipAddress.equals(turnIP[0]) && port == turnPort[0];

        isSyvolioVersionPrior10034 = recivedAllowedCodecs == null;
        if (!isSyvolioVersionPrior10034) {
            allowedCodecs = ECodec.getCodecList(recivedAllowedCodecs);
        }
    }

    //ask for best codec
    public ECodec getBestCodec(TextView showResult) {
        // Returns the codec fixed by setBestCodec(int), after setDesc has been applied to the
        // given view.
        ECodec bestCodec = getBestCodec();
        bestCodec.setDesc(showResult);
        return bestCodec;
    }

    public InetSocketAddress getListenerAddress() {
        return listenerAddress;
    }

    public InetSocketAddress[] getListenerTurnAddresses() {
        return listenerTurnAddress;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public boolean isSyvolioVersionPrior10034() {
        return isSyvolioVersionPrior10034;
    }

    public boolean isSyvolioVersionPrior10035() {
        return isSyvolioVersionPrior10035;
    }

    //ask for best codec
    public void setBestCodec(int maxBandwidthInBitPerSecond) {
        // Only the first call decides the codec, and later bandwidth limits are ignored.
        if (this.bestCodec == null) {
            this.bestCodec = getBestCodec(maxBandwidthInBitPerSecond);
        }
    }

    //if relay is used for client a or b or a,b, turn will be needed
    public void setUseTurn(boolean mytrue) {
        // OR-assignment, so a later false never clears a relay requirement already found.
        requiredTurn |= mytrue;
    }

    public boolean useTurn() {
        return requiredTurn;
    }
}
