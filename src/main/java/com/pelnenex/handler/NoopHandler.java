package com.pelnenex.handler;

import com.pelnenex.action.Action;

/**
 * Noop {@link ActionHandler}.
 */
public final class NoopHandler implements ActionHandler {

    /**
     * Consumes only noop actions; every other type returns false.
     */
    @Override
    public final boolean handle(Action action) {
        // Just consume the action.
        return action.type == Action.ActionType.noop;
    }
}
