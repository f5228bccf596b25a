/*
 * Holds a four-slot int buffer with a cursor and a limit that both start at -1.
 */
package de.syvolio.resource;

public abstract class ChannelState
{
 // Buffer
 private final int[] slots = new int[4];

 // Fields
 private int cursor = -1;
 private int limit = -1;
}
