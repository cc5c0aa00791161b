// Small working replacement for TakePhoto 4.x CompressConfig: written from this app's calls. The
// largest file size in bytes and the largest side in pixels of a processed image.
package com.jph.takephoto.compress;

public class CompressConfig {
    private int maxSize;
    private int maxPixel;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        /** Progress shown while compressing: compression here is done at once, with none. */
        public Builder setShowProgressBar(boolean showProgressBar) {
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
