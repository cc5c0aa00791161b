// Small working replacement for TakePhoto 4.x TakePhotoOptions: written from this app's calls.
// TakePhoto here always uses the system picker and camera and leaves the orientation as it
// comes, so the two options are taken and have no effect.
package com.jph.takephoto.model;

public class TakePhotoOptions {

    public static class Builder {
        /** Use TakePhoto's own gallery. */
        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        /** Correct the rotation of a shot. */
        public Builder setCorrectImage(boolean correctImage) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
