package com.pelnenex.message.model;

/**
 * Image {@link Element}.
 */
public class ImageElement extends Element {

    public Asset asset;
}
