/*
 * Answer of NetWork.getTrumpetList: a code and one DataDTO per sub-account, carrying the same id,
 * username, uuid and sign that GameActivity logs for a login.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The logged-in user's sub-accounts.
 */
public class TrumpetListResult {
    private int code;
    /**
     * Null when the key is absent, not an empty list.
     */
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private int id;
        private String username;
        private String uuid;
        private String sign;

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getUuid() {
            return uuid;
        }

        public String getSign() {
            return sign;
        }
    }
}
