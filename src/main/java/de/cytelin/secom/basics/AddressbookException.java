/*
 * Checked exception carrying a numeric stage index and the wrapped cause; getPhonenumbers uses 1,
 * 2 or 3 for the failing contact source.
 */
package de.cytelin.secom.basics;

public class AddressbookException extends Exception {
	private static final long serialVersionUID = 3816746029513487503L;
	private int index;
	private Exception innerException;

	public int getIndex() { return index; }
	public Exception getInnerException() { return innerException; }

	public AddressbookException(int index, Exception innerException) {
		this.index = index;
		this.innerException = innerException;
	}
}
