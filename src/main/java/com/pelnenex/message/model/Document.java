/*
 * A message document: its assets and its elements, both starting as empty mutable lists.
 */
package com.pelnenex.message.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Document.
 */
public class Document {

    public List<Asset> assets = new ArrayList<>();
    public List<Element> elements = new ArrayList<>();
}
