/*
 * Matches a pair of track statuses when at least one of them is COMPRESSING or REMOVING.
 */
package de.syvolio.actionmatch;

import com.otaliastudios.transcoder.common.TrackStatus;

public class CompressOrRemoveMatcher implements ActionMatcher {

    @Override
    public boolean matches(TrackStatus actionA, TrackStatus actionB) {
        // Swapping the two arguments never changes the result.
        return
                actionA == TrackStatus.COMPRESSING ||
                        actionB == TrackStatus.COMPRESSING ||
                        actionA == TrackStatus.REMOVING ||
                        actionB == TrackStatus.REMOVING;
    }
}
