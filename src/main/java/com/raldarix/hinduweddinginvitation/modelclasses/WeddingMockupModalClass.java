/*
 * Read-only holder of bottomLink, topLink, prop1 and prop2, all set at once by the four-argument
 * constructor. The empty constructor leaves all four null, and the class has no setters.
 */
package com.raldarix.hinduweddinginvitation.modelclasses;

public class WeddingMockupModalClass {
    String bottomLink, topLink, prop1, prop2;

    public WeddingMockupModalClass() {
    }

    public WeddingMockupModalClass(String bottomLink, String topLink, String prop1, String prop2) {
        this.bottomLink = bottomLink;
        this.topLink = topLink;
        this.prop1 = prop1;
        this.prop2 = prop2;
    }

    public String getBottomLink() {
        return bottomLink;
    }

    public String getTopLink() {
        return topLink;
    }

    public String getProp1() {
        return prop1;
    }

    public String getProp2() {
        return prop2;
    }
}
