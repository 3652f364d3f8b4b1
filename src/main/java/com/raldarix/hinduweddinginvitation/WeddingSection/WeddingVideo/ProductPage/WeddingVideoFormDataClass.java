/*
 * Holds one form field's hint text, readable only through its getter.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingVideo.ProductPage;

public class WeddingVideoFormDataClass {
    String hint;

    public String getHint() {
        return hint;
    }
}
