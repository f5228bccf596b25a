/*
 * Wraps another IVCardEventListener and forwards each newVCard call to it unchanged; a null
 * wrapped listener makes the call throw NullPointerException.
 */
package de.cytelin.secom.wrapper.cdtl.impl;

import de.cytelin.secom.wrapper.cdtl.IVCardEventListener;
import de.cytelin.secom.wrapper.cdtl.VCard;

public class AndroidVCardEventListener implements IVCardEventListener {
    private final IVCardEventListener listener;

    public AndroidVCardEventListener(IVCardEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void newVCard(VCard card) {
        listener.newVCard(card);
    }
}
