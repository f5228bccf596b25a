/*
 * Empty class at the top of the ArrayHelper inheritance chain.
 */
package de.syvolio.collections2;

class ArrayHelperRoot {

}
