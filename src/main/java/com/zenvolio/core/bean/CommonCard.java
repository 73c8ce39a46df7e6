/*
 * Holds a shareable card's type, title, image, description, a URL array and its tap action as JSON
 * text, through plain getters and setters with no checks. A field never set stays null.
 */
package com.zenvolio.core.bean;

/**
 * A card to share: its title, image and description, and the action (JSON) that a tap on it runs.
 */
public class CommonCard {

    private int cardType;
    private String cardTitle;
    private String cardImage;
    private String cardDescr;
    /**
     * The action is kept as text, and nothing here parses or validates it.
     */
    private String cardClick;
    private String[] urls;

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public String getCardDescr() {
        return cardDescr;
    }

    public void setCardDescr(String cardDescr) {
        this.cardDescr = cardDescr;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public String getCardClick() {
        return cardClick;
    }

    public void setCardClick(String cardClick) {
        this.cardClick = cardClick;
    }
}
