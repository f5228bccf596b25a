package de.syvolio.actionmatch;

import de.syvolio.actions.ActionType;

public class CompressOrRemoveMatcher implements ActionMatcher {

    @Override
    public boolean matches(ActionType actionA, ActionType actionB) {
        // True when either side is COMPRESSING or REMOVING, whatever the argument order.
        return
                actionA == ActionType.COMPRESSING ||
                        actionB == ActionType.COMPRESSING ||
                        actionA == ActionType.REMOVING ||
                        actionB == ActionType.REMOVING;
    }
}
