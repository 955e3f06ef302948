// Stand-in for the second ad SDK's video options: holds nothing, the stand-in plays no video.
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        /**
         * Returns an empty option, whereas the real builder keeps the settings.
         */
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
