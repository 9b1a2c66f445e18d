/*
 * Declares only CBean, a static nested row that Gson can build by itself; the outer class has no
 * fields of its own.
 */
package com.valnonor.sdk.domain;

/**
 * Messages; only the row bean is read.
 */
public class MessageResult {

    public static class CBean {
        private String title;
        private String content;
        private String addtime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
