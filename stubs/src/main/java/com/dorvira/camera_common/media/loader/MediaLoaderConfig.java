// Stand-in for camera_common's media loader settings (absent library), written from its callers.
package com.dorvira.camera_common.media.loader;

public class MediaLoaderConfig {

    public enum MediaType {
        IMAGE
    }

    private final MediaType mediaType;
    private final boolean debugMode;

    private MediaLoaderConfig(Builder builder) {
        mediaType = builder.mediaType;
        debugMode = builder.debugMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public static class Builder {
        private MediaType mediaType = MediaType.IMAGE;
        private boolean debugMode;

        public Builder setMediaType(MediaType value) {
            mediaType = value;
            return this;
        }

        public Builder setDebugMode(boolean value) {
            debugMode = value;
            return this;
        }

        public MediaLoaderConfig build() {
            return new MediaLoaderConfig(this);
        }
    }
}
