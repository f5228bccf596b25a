/*
 * Empty link between ArrayHelperBase and ArrayHelper in the inheritance chain.
 */
package de.syvolio.collections2;

class ArrayHelperMid extends ArrayHelperBase {

}
