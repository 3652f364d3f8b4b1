/*
 * Holds one page of a wedding card as four strings with getters and setters. Being Serializable,
 * instances can be put into Intent extras or bundles.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection.WeddingPreviewScreen;

import java.io.Serializable;

public class WeddingCardSinglePageData implements Serializable {
    /**
     * The constructor and setters store the values as given and never check or parse them, so any
     * of them may be null.
     */
    String imageLink, textProp, text, iconString;

    public WeddingCardSinglePageData(String imageLink, String textProp, String text, String iconString) {
        this.imageLink = imageLink;
        this.textProp = textProp;
        this.text = text;
        this.iconString = iconString;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getTextProp() {
        return textProp;
    }

    public void setTextProp(String textProp) {
        this.textProp = textProp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconString() {
        return iconString;
    }

    public void setIconString(String iconString) {
        this.iconString = iconString;
    }

}
