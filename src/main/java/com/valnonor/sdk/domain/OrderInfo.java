package com.valnonor.sdk.domain;

/**
 * What the game sells: its own order number, the product's name and the price in yuan.
 */
public class OrderInfo {
    private String cpOrderId;
    private String productName;
    private String price;

    public OrderInfo(String cpOrderId, String productName, String price) {
        this.cpOrderId = cpOrderId;
        this.productName = productName;
        this.price = price;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }
}
