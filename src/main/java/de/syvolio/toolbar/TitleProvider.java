/*
 * Supplies a title as a CharSequence through a single getter.
 */
package de.syvolio.toolbar;

public interface TitleProvider {
    CharSequence getTitle();
}
