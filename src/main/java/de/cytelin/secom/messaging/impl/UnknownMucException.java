/*
 * Checked exception that carries an optional code string; the no-argument constructor leaves
 * getMucCode returning null.
 */
package de.cytelin.secom.messaging.impl;

public class UnknownMucException extends Exception {
	private static final long serialVersionUID = 5600626826258133457L;
	private String mucCode;

    public UnknownMucException() {

    }

    public UnknownMucException(String mucCode) {
    	this.mucCode = mucCode;
    }

	public String getMucCode() {
		return mucCode;
	}
}
