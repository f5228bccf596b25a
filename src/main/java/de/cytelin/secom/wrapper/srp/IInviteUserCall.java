package de.cytelin.secom.wrapper.srp;

public interface IInviteUserCall {
    /**
     * Called by SrpConnection.createReceiver with the peer's public address; an empty address or
     * port 0 means none is known.
     */
    void inviteUser(String publicIp, int publicPort);
}
