/*
 * Groups the two remote share configs as static nested classes, so Gson can build each one without
 * an outer instance. DetailConfig wraps an ActivityInfo with the texts and icon URLs for sharing
 * and for caching. Config wraps a Share with the text, an icon and one image each for the day and
 * night reader themes. All fields are read-only, and any key missing from the JSON leaves its
 * field null, so callers check before use.
 */
package com.ll.fishreader.model.bean;

/**
 * Remote share configs: DetailConfig for "DETAIL_SHARE_CONFIG", Config for "READ_SHARE_CONFIG".
 */
public class ShareConfigBean {

    /** The book detail page's share activity. */
    public static class DetailConfig {
        private ActivityInfo activityInfo;

        public ActivityInfo getActivityInfo() {
            return activityInfo;
        }

        public static class ActivityInfo {
            private String shareText;
            private String cacheText;
            private String shareIconUrl;
            private String cacheIconUrl;

            public String getShareText() {
                return shareText;
            }

            public String getCacheText() {
                return cacheText;
            }

            public String getShareIconUrl() {
                return shareIconUrl;
            }

            public String getCacheIconUrl() {
                return cacheIconUrl;
            }
        }
    }

    /** The reader's share entry. */
    public static class Config {
        /**
         * Null when the config has no "share" object.
         */
        private Share share;

        public Share getShare() {
            return share;
        }

        public static class Share {
            private String text;
            private String nightImageUrl;
            /**
             * The image used with the day theme; nightImageUrl is the one used with the night
             * theme.
             */
            private String dayImageUrl;
            private String iconUrl;

            public String getText() {
                return text;
            }

            public String getNightImageUrl() {
                return nightImageUrl;
            }

            public String getDayImageUrl() {
                return dayImageUrl;
            }

            public String getIconUrl() {
                return iconUrl;
            }
        }
    }
}
