/*
 * Single-method EventListener callback that receives one VCard per call.
 */
package de.cytelin.secom.wrapper.cdtl;

import java.util.EventListener;

@FunctionalInterface
public interface IVCardEventListener extends EventListener {
    void newVCard(VCard card);
}
