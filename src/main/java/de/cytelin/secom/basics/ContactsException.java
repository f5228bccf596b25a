package de.cytelin.secom.basics;

/**
 * Error codes:
 * 1 -> reading the phone numbers failed
 * 2 -> reading the contacts failed
 * 3 -> reading the raw contacts failed
 *
 */
public class ContactsException extends Exception{
	private static final long serialVersionUID = 3816746029513487503L;
	
	private final int errorCode;
	/**
	 * Kept in its own field rather than passed to super, so getCause() returns null.
	 */
	private final Exception originalException;
	
	/**
	 * Package-private: only this package creates these.
	 */
	ContactsException(int errorCode, Exception originalException){
		this.errorCode = errorCode;
		this.originalException = originalException;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Exception getOriginalException() {
		return originalException;
	}
	
}
