/*
 * Holds one dream-lookup hit, filled through setters. JiemengResultAdapter reads the title, both
 * number strings and the picture URL to draw one row. Nothing here checks for null, so an unset
 * field reaches the view as null.
 */
package com.pelmebex.kaijiangqixingcai;

/**
 * One dream found by the dream lookup: its word, picture and the two numbers it stands for.
 */
public class JiemengResult {
    private long id;
    private String title;
    private String pictureUrl;
    /**
     * The numbers are kept as strings and shown unchanged as text.
     */
    private String firstNumber;
    private String secondNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getFirstNumber() {
        return firstNumber;
    }

    public void setFirstNumber(String firstNumber) {
        this.firstNumber = firstNumber;
    }

    public String getSecondNumber() {
        return secondNumber;
    }

    public void setSecondNumber(String secondNumber) {
        this.secondNumber = secondNumber;
    }
}
