/*
 * Receives an SMS sender address and its text, and returns a boolean result.
 */
package de.cytelin.secom.interfaces;

public interface IRegistrationSMSListener {
    public abstract boolean newSMS(String originAdr, String text);
}
