/*
 * Single-method callback through which an array of TurnData is handed over.
 */
package de.cytelin.secom.wrapper.cdtl;

@FunctionalInterface
public interface ITurnServerDataEventListener {
    void newTurnData(TurnData[] data);
}
