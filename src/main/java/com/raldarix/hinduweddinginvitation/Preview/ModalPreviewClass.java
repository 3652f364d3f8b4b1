/*
 * Read-only holder for one preview's settings and its image links. Its fields are package-private
 * with only getters, so only code in this package or reflection can set them.
 */
package com.raldarix.hinduweddinginvitation.Preview;

import java.util.List;

public class ModalPreviewClass {
    String music, type, orientation, content;
    List<String> imagelink;

    public String getMusic() {
        return music;
    }

    public String getType() {
        return type;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImagelink() {
        return imagelink;
    }
}
