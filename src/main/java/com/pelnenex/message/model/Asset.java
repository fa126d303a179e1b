/*
 * A document asset, described only by its url string.
 */
package com.pelnenex.message.model;

/**
 * Asset.
 */
public class Asset {

    public String url;
}
