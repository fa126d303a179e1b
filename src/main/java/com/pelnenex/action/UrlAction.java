package com.pelnenex.action;

/**
 * Action that opens a url.
 */
public class UrlAction extends Action {

    public String url;
}
