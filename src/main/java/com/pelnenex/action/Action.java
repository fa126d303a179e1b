/*
 * Holds an action's kind, noop or url, as UrlAction's base.
 */
package com.pelnenex.action;

/**
 * Action.
 */
public class Action {

    public enum ActionType {
        noop, url
    }

    public ActionType type;
}
