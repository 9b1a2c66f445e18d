package com.valnonor.sdk.domain;

/**
 * Server opening schedule; only the row bean is read.
 */
public class ScheduleResult {

    public static class ListsBean {
        private String day;
        private String hour;
        private String servername;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }
    }
}
