package com.zenvolio.app.module.base.order.bean;

import com.google.gson.JsonElement;

/**
 * One good of an order as the order screens show it; its property (the chosen SKU) is a JSON object.
 */
public class OrderDisplay {

    private String image;
    private String title;
    private JsonElement property;
    private double price;
    private int num;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getProperty() {
        if (property == null || property.isJsonNull())
            return null;
        return property.isJsonPrimitive() ? property.getAsString() : property.toString();
    }

    public double getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }
}
