/*
 * Exception carrying its own message and a printout flag that callers read through isPrintout to
 * decide whether to report it.
 */
package de.cytelin.secom.basic;

public class KnownException extends Exception {

	private static final long serialVersionUID = 1L;
	private String message = null;
	private boolean printout = false;
	
	public KnownException(String string, Exception ex, boolean printout) {
		super(ex);
		message = string;
		this.printout = printout;
	}
	
	public KnownException(String string, boolean printout){
		message = string;
		this.printout = printout;
	}
	
	public boolean isPrintout() {
		return printout;
	}
	
	@Override
	public String getMessage() {
		// Without its own message, it falls back to the cause's description, or null when there is
		// no cause.
		return message != null ? message : super.getMessage();
	}

}
