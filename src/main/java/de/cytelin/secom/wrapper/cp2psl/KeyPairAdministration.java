/*
 * Native operations on the user's key pair: async generation, destruction, key-list reset, PIN
 * check and change, and certificate and database-key retrieval. Most take an IDataStorage, and
 * unlike the other wrappers these are instance methods.
 */
package de.cytelin.secom.wrapper.cp2psl;

import de.cytelin.secom.wrapper.basic.IDataStorage;
import de.cytelin.secom.wrapper.crypto.SyvolioCertificate;

public class KeyPairAdministration 
{
	public native void generateUserKeyPairAsync(IDataStorage storage);
	public native void destroyKeyPair();

	public native void resetKeyLists();

	public native boolean validatePin(IDataStorage storage, byte[] oldPin); 
	
	public native boolean updatePin(IDataStorage storage, byte[] oldPin, byte[] newPin, byte[] confirmNewPin, byte[] baseInfo);


	public native SyvolioCertificate getUserKeyPairCertificate(IDataStorage storage);

	public native byte[] getDbKey(IDataStorage storage);
}
