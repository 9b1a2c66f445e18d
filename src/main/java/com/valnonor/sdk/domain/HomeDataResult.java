/*
 * Holds a response made of a numeric status code, a message and a nested DataDTO payload, with
 * plain getters and setters and no validation or logic; values go in only through the setters, or
 * a tool that writes the fields, and come out through the getters.
 */
package com.valnonor.sdk.domain;

public class HomeDataResult {

    /**
     * Status code of the response; as a primitive it reads 0 until set, so an unset code cannot be
     * told apart from a real 0.
     */
    private int code;
    private String msg;
    /**
     * Null until setData is called, so callers reading nested values must check it first.
     */
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be created without a HomeDataResult instance. Field names
     * stay in snake_case and the accessors keep the same spelling after get/set, so renaming a
     * field breaks any name-based binding that relies on them.
     */
    public static class DataDTO {

        /**
         * Numeric fields default to 0 and String fields to null when never set, so 0 here can also
         * mean the value was missing.
         */
        private int id;
        private String nickname;
        private String avatar_image;
        /**
         * Held as a String rather than a number, so any arithmetic or comparison needs parsing
         * first, and an unparseable value is passed through as is.
         */
        private String balance;
        /**
         * experience and grade_experience are doubles while the counts below are ints; mixing them
         * in arithmetic widens the ints to double.
         */
        private double experience;
        private int user_grade_id;
        private String member_type;
        private String age_status;
        private String grade_name;
        private double grade_experience;
        /**
         * proportion and grade_proportion are plain ints with no range check in this class.
         */
        private int proportion;
        /**
         * ticket_num and gift_num sit beside their unclaimed_ counterparts, but this class keeps
         * no relation between them, so an unclaimed count can exceed the total if set that way.
         */
        private int ticket_num;
        private int gift_num;
        private int unclaimed_ticket_num;
        private int unclaimed_gift_num;
        private int unclaimed_activity_num;
        private int unclaimed_notice_num;
        private int last_grade_id;
        private int grade_proportion;
        /**
         * url has no format check; whatever string is set is returned unchanged.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getUnclaimed_notice_num() {
            return unclaimed_notice_num;
        }

        public void setUnclaimed_notice_num(int unclaimed_notice_num) {
            this.unclaimed_notice_num = unclaimed_notice_num;
        }

        public int getUnclaimed_activity_num() {
            return unclaimed_activity_num;
        }

        public void setUnclaimed_activity_num(int unclaimed_activity_num) {
            this.unclaimed_activity_num = unclaimed_activity_num;
        }

        public int getUnclaimed_gift_num() {
            return unclaimed_gift_num;
        }

        public void setUnclaimed_gift_num(int unclaimed_gift_num) {
            this.unclaimed_gift_num = unclaimed_gift_num;
        }

        public int getUnclaimed_ticket_num() {
            return unclaimed_ticket_num;
        }

        public void setUnclaimed_ticket_num(int unclaimed_ticket_num) {
            this.unclaimed_ticket_num = unclaimed_ticket_num;
        }

        public int getLast_grade_id() {
            return last_grade_id;
        }

        public void setLast_grade_id(int last_grade_id) {
            this.last_grade_id = last_grade_id;
        }

        public int getGrade_proportion() {
            return grade_proportion;
        }

        public void setGrade_proportion(int grade_proportion) {
            this.grade_proportion = grade_proportion;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar_image() {
            return avatar_image;
        }

        public void setAvatar_image(String avatar_image) {
            this.avatar_image = avatar_image;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public double getExperience() {
            return experience;
        }

        public void setExperience(double experience) {
            this.experience = experience;
        }

        public int getUser_grade_id() {
            return user_grade_id;
        }

        public void setUser_grade_id(int user_grade_id) {
            this.user_grade_id = user_grade_id;
        }

        public String getMember_type() {
            return member_type;
        }

        public void setMember_type(String member_type) {
            this.member_type = member_type;
        }

        public String getAge_status() {
            return age_status;
        }

        public void setAge_status(String age_status) {
            this.age_status = age_status;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public double getGrade_experience() {
            return grade_experience;
        }

        public void setGrade_experience(double grade_experience) {
            this.grade_experience = grade_experience;
        }

        public int getProportion() {
            return proportion;
        }

        public void setProportion(int proportion) {
            this.proportion = proportion;
        }

        public int getTicket_num() {
            return ticket_num;
        }

        public void setTicket_num(int ticket_num) {
            this.ticket_num = ticket_num;
        }

        public int getGift_num() {
            return gift_num;
        }

        public void setGift_num(int gift_num) {
            this.gift_num = gift_num;
        }


    }
}
