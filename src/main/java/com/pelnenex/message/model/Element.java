/*
 * Base page element tagged image or close; both subclasses add an asset.
 */
package com.pelnenex.message.model;

/**
 * Element.
 */
public class Element {

    public enum ElementType {
        image, close
    }

    public ElementType type;
}
