package com.pelnenex.handler;

import com.pelnenex.action.Action;

/**
 * Handles Actions.
 */
public interface ActionHandler {

    /**
     * Called to handle the action.
     *
     * @param action The action.
     * @return {@code true} if the action was consumed, otherwise {@code false}.
     */
    boolean handle(Action action);
}
