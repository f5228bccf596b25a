/*
 * Java handle for a native registration step: the constructor passes the action callback to native
 * init, after which sendChallenge, startReg and getErrorCode run natively.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.wrapper.basic.IDataStorage;

public class RegistrationRegistrationConnection {
    public RegistrationRegistrationConnection(IRegistrationAction registrationaction) {
        init(registrationaction);
    }

    public native int getErrorCode();

    public native boolean sendChallenge(byte challenge[]);

    public native boolean startReg(String s, byte firstData[], byte secondData[], IDataStorage idatastorage, byte thirdData[]);

    private native void init(IRegistrationAction registrationaction);
}
