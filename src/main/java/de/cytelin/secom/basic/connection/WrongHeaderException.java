/*
 * Signals that a message's first byte is not the expected command header.
 */
package de.cytelin.secom.basic.connection;

public class WrongHeaderException extends Exception
{
	private static final long serialVersionUID = -9214718716868425420L;
}
