// Small working replacement for TakePhoto 4.x CropOptions: written from this app's calls. The size
// an image is cut to: TakePhoto crops the centre in code, with no crop screen.
package com.jph.takephoto.model;

public class CropOptions {
    private int outputX;
    private int outputY;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        /** Width of the cropped image. */
        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        /** Height of the cropped image. */
        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        /** Own crop screen or the system's: neither is shown here, the crop is done in code. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
