/*
 * Serializable bean describing one wedding card: lists of image entries, text properties, texts
 * and icons, plus an edited flag and a file name. Being Serializable, it can be put in an Intent
 * extra or a Bundle. The no-argument constructor, together with the matching getter and setter
 * pairs, lets a mapper that builds objects through setters fill it field by field. Both the
 * constructor and the setters store the lists exactly as passed, without copying, so later changes
 * made by the caller show through.
 */
package com.raldarix.hinduweddinginvitation.modelclasses;

import java.io.Serializable;
import java.util.ArrayList;

public class WeddingDataClassForBackend implements Serializable {
    /**
     * Each list stays null when the object is built with the no-argument constructor and that list
     * is never set.
     */
    ArrayList<String> imageList, textPropList, arrayTextList, iconList;
    boolean edited;
    String fileName;

    public WeddingDataClassForBackend() {
    }

    public WeddingDataClassForBackend(ArrayList<String> imageList, ArrayList<String> textPropList, ArrayList<String> arrayTextList, ArrayList<String> iconList, boolean edited, String fileName) {
        this.imageList = imageList;
        this.textPropList = textPropList;
        this.arrayTextList = arrayTextList;
        this.iconList = iconList;
        this.edited = edited;
        this.fileName = fileName;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<String> getTextPropList() {
        return textPropList;
    }

    public void setTextPropList(ArrayList<String> textPropList) {
        this.textPropList = textPropList;
    }

    public ArrayList<String> getArrayTextList() {
        return arrayTextList;
    }

    public void setArrayTextList(ArrayList<String> arrayTextList) {
        this.arrayTextList = arrayTextList;
    }

    public ArrayList<String> getIconList() {
        return iconList;
    }

    public void setIconList(ArrayList<String> iconList) {
        this.iconList = iconList;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
