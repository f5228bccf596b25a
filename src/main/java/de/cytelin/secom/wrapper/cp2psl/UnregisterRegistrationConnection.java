package de.cytelin.secom.wrapper.cp2psl;

public class UnregisterRegistrationConnection {
    public UnregisterRegistrationConnection() {
        // The native state is set up here, so unregister and getErrorCode can be called as soon as
        // the object exists.
        init();
    }

    /**
     * init class members and resources
     */
    private native void init();

    /**
     * unregister the given user
     *
     * @param pUserId user id
     * @return true if successful and false otherwise
     */
    native public boolean unregister(byte[] pUserId);

    /**
     * @return the error code of the last operation
     */
    native public int getErrorCode();
}
