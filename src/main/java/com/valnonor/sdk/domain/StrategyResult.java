/*
 * Declares only ListsBean, a static nested row with tag, post_title and pic; the outer class has
 * no fields, and no NetWork call returns it.
 */
package com.valnonor.sdk.domain;

/**
 * Guides; only the row bean is read.
 */
public class StrategyResult {

    public static class ListsBean {
        private String tag;
        private String post_title;
        private String pic;

        public String getTag() {
            return tag;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getPic() {
            return pic;
        }
    }
}
