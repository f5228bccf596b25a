package de.syvolio.actionmatch;

import de.syvolio.actions.ActionType;

public interface ActionMatcher {
    /**
     * Decides whether two action types match under one rule.
     */
    boolean matches(ActionType actionA, ActionType actionB);
}
