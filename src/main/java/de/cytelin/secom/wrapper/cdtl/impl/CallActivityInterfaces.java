/*
 * Bridges call signalling to a CallActivity: it receives TURN data, caller addresses and ring
 * messages, and sends a call invite or a call ring depending on whether the call is incoming.
 * newTurnData must store the TURN array before inviteUser runs, because inviteUser reads its first
 * entry. inviteUser sets readyToAccept and wakes threads blocked in waitForTurnData, and
 * setRingMessage builds the accept message and wakes waitForAcceptMessageNotify. UI actions are
 * posted to the activity's UI thread.
 */
package de.cytelin.secom.wrapper.cdtl.impl;

import de.syvolio.misc.NetworkUtil;
import de.cytelin.secom.CallActivity;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cdtl.ITurnServerDataEventListener;
import de.cytelin.secom.wrapper.cdtl.TurnData;
import de.cytelin.secom.wrapper.cp2psl.Call;
import de.cytelin.secom.wrapper.cp2psl.ICallActivityAction;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.CallerData;
import de.cytelin.secom.wrapper.srp.IInviteUserCall;

public class CallActivityInterfaces implements ICallActivityAction, ITurnServerDataEventListener, IInviteUserCall {

    private final CallActivity callActivity;

    /**
     * Set true once an invite or ring has been sent; nothing here resets it.
     */
    private boolean readyToAccept = false;
    private TurnData [] myTurnData = null;
    private CallerData callerData = null;
    /**
     * Becomes true when inviteUser falls back to its own TURN public endpoint.
     */
    private boolean useTurnData = false;

    private boolean acceptMessageReady = false;
    private final Object acceptMessageNotify = new Object();
    private final Object waiterTurnData = new Object();


    public CallActivityInterfaces(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    public boolean acceptMessageReady() {
        return acceptMessageReady;
    }

    @Override
    public void ending() {
        callActivity.runOnUiThread(callActivity::endCall);
    }

    @Override
    public IUser getActualCallingUser() {
        return callActivity.getRemoteUser();
    }

    public CallerData getCallerData() {
        return callerData;
    }

    public TurnData[] getMyTurnData() {
        return myTurnData;
    }

    public boolean getUseTurnData() {
        return useTurnData;
    }

    @Override
    public boolean hasCallerAddress() {
        return callerData != null;
    }

    public boolean hasMyTurnData() {
        return myTurnData != null;
    }

    @Override
    public void inviteUser(String publicIp, int publicPort) {
        // A missing or empty IP or a zero port means no public endpoint was given, so the public
        // address and port of the first TURN entry are sent in their place.
        if(publicIp == null || publicIp.isEmpty() || publicPort == 0) {
            useTurnData = true;
            publicIp = myTurnData[0].getTurnPublicSocket().getAddress().getHostAddress();
            publicPort = myTurnData[0].getTurnPublicSocket().getPort();
        }

        // An outgoing call sends an invite; an incoming one sends a ring and passes this object as
        // an extra argument.
        if(!callActivity.isIncomingCall())
            Call.SendCallInvite(callActivity.getRemoteUser(), // call invite
                    myTurnData[0].getTurnPublicSocket().getAddress().getHostAddress(),
                    String.valueOf(myTurnData[0].getTurnPublicSocket().getPort()),
                    publicIp,
                    String.valueOf(publicPort),
                    ECodec.getCodecsWithMaxBandwidthOrLowest(NetworkUtil.getCodec(callActivity.getApplicationContext())),
                    myTurnData);
        else
            Call.SendCallRing(callActivity.getRemoteUser(), // call ring
                    myTurnData[0].getTurnPublicSocket().getAddress().getHostAddress(),
                    String.valueOf(myTurnData[0].getTurnPublicSocket().getPort()),
                    publicIp,
                    String.valueOf(publicPort),
                    ECodec.getCodecsWithMaxBandwidthOrLowest(NetworkUtil.getCodec(callActivity.getApplicationContext())),
                    myTurnData, this);

        // Set before notifying so that a woken waitForTurnData loop sees it and exits.
        readyToAccept = true;

        notifyWaiterTurnData();
    }

    public boolean isReadyToAccept() {
        return readyToAccept;
    }

    @Override
    public void newTurnData(TurnData[] data) {
        // A null array goes to failMissingTurnData and leaves any earlier TURN data in place.
        if(data == null){
            callActivity.failMissingTurnData();
            return;
        }

        myTurnData = data;
        callActivity.onTurnDataReceived(myTurnData);
    }

    public void notifyWaiterTurnData() {
        synchronized (waiterTurnData) {
            waiterTurnData.notifyAll();
        }
    }

    @Override
    public void setCallerAddress(String address) {
        try {
            callerData = new CallerData(address);

            // The ringing sound plays only for outgoing calls; an exception from the CallerData
            // constructor is printed and leaves callerData as it was.
            if(!callActivity.isIncomingCall())
                NotificationHelper.playRingingSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRingMessage(byte[] ringMessage) {
        // Records whether the accept message was created before any thread in
        // waitForAcceptMessageNotify is woken.
        acceptMessageReady = Call.CreateCallAccept(callActivity.getRemoteUser().getId(), ringMessage);
        synchronized (acceptMessageNotify){
            acceptMessageNotify.notifyAll();
        }
    }

    @Override
    public void starting() {
        callActivity.runOnUiThread(callActivity::startAcceptedCall);
    }

    public void waitForAcceptMessageNotify() throws InterruptedException {
        synchronized (acceptMessageNotify){
            // Returns after a notify or after at most 100 ms, so a caller must re-check
            // acceptMessageReady itself.
            acceptMessageNotify.wait(100);
        }
    }

    /**
     * Waits in 150 ms steps until inviteUser marks readiness, the call ends, or the counter passes
     * 20. The counter runs from 0 to 21, giving at most 22 waits, about 3.3 s with no notify, and
     * interrupts are printed while the loop goes on. The result is true only if the call is still
     * active and ready.
     */
    public synchronized boolean waitForTurnData() {
        int counter = 0;
        while (callActivity.isCallActive() && !readyToAccept) {
            synchronized (waiterTurnData) {
                try {
                    waiterTurnData.wait(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(counter > 20)
                    break;
                counter++;
            }
        }

        return callActivity.isCallActive() && readyToAccept;
    }
}
