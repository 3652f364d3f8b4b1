/*
 * Read-only holder of a map from string keys to string lists, with no setter.
 */
package com.raldarix.hinduweddinginvitation.modelclasses;

import java.util.ArrayList;
import java.util.Map;

public class WeddingCardEditingIconBackendClass {
    Map<String, ArrayList<String>> arrayListMap;

    public Map<String, ArrayList<String>> getArrayListMap() {
        return arrayListMap;
    }
}
