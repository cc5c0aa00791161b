// Small working replacement for TakePhoto 4.x TResult: written from this app's calls. The images
// one take or pick produced.
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> images = new ArrayList<>();

    public ArrayList<TImage> getImages() {
        return images;
    }
}
