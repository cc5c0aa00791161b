// Small working replacement for TakePhoto 4.x TImage: written from this app's calls. One taken or
// picked image, as the path of the processed (cropped, compressed) JPEG file.
package com.jph.takephoto.model;

public class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
