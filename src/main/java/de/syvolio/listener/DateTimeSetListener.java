package de.syvolio.listener;

import de.cytelin.secom.basics.SelfDestruct;

/**
 * Hears the self-destruct time chosen in the self-destruct dialog: an empty array when it was
 * turned off.
 */
public interface DateTimeSetListener {
    void onDateTimeSet(SelfDestruct[] selfDestructs);
}
