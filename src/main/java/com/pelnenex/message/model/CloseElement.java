package com.pelnenex.message.model;

/**
 * Close {@link Element}.
 */
public class CloseElement extends Element {

    public Asset asset;
}
