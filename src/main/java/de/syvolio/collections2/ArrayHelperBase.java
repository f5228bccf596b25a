/*
 * Empty link between ArrayHelperRoot and ArrayHelperMid in the inheritance chain.
 */
package de.syvolio.collections2;

class ArrayHelperBase extends ArrayHelperRoot {

}
