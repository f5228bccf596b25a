/*
 * Single-method interface, usable as a lambda, that receives text about the registration server.
 */
package de.cytelin.secom.wrapper.cp2psl;

@FunctionalInterface
public interface IRegistrationAction {
	void setRegServerText(String text);
}
