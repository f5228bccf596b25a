/*
 * Passes each registration-server text update unchanged to the listener given at construction and
 * adds no behaviour of its own.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import de.cytelin.secom.wrapper.cp2psl.IRegistrationAction;

public class AndroidRegistrationAction implements IRegistrationAction
{

    private final IRegistrationAction listener;

    public AndroidRegistrationAction(IRegistrationAction listener)
    {
        this.listener = listener;
    }

    @Override
    public void setRegServerText(final String text)
    {
        listener.setRegServerText(text);
    }
}
