/*
 * Declares a yes-or-no test on a pair of TrackStatus values.
 */
package de.syvolio.actionmatch;

import com.otaliastudios.transcoder.common.TrackStatus;

public interface ActionMatcher {
    boolean matches(TrackStatus actionA, TrackStatus actionB);
}
