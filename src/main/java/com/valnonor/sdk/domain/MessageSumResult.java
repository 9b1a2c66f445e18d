/*
 * Answer of NetWork.getSumMessage: a code and DataDTO rows, each filled by Gson by key name.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The latest message of each of the four message categories.
 */
public class MessageSumResult {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String name;
        private String remark;
        private String createtime;
        /**
         * An int, so the JSON must carry a number here; true or false would make Gson throw, and
         * the call would end in onFail.
         */
        private int reading;

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreatetime() {
            return createtime;
        }

        public int getReading() {
            return reading;
        }
    }
}
