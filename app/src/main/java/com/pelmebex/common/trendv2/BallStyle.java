/*
 * Holds the colours and style name that decide how a chart cell is painted. The constructors start
 * the fill from the primary colour and pick ball or text. The copy constructor lets a cell take a
 * style and change its own fields without changing the source's fields. The predicates compare
 * styleName with the three constants.
 */
package com.pelmebex.common.trendv2;

/**
 * How a chart cell is painted: as a filled ball, a rounded border or plain text, with its colours
 * ("#rrggbb"; textColor may be a comma list, one colour per character group).
 */
public class BallStyle {
    public static final String STYLE_BALL = "ball";
    public static final String STYLE_BORDER = "border";
    public static final String STYLE_TEXT = "text";

    public String primaryColor;
    public String secondaryColor;
    public String fillColor;
    public String textColor;
    public String backgroundColor;
    public String styleName;
    public boolean highlighted;

    /**
     * Without the flag, the style is text, not ball.
     */
    public BallStyle(String primaryColor, String textColor, String secondaryColor, String backgroundColor) {
        this(primaryColor, textColor, secondaryColor, backgroundColor, false);
    }

    /**
     * fillColor starts as primaryColor. These constructors never produce a border style; that
     * needs styleName assigned directly.
     */
    public BallStyle(String primaryColor, String textColor, String secondaryColor, String backgroundColor, boolean ball) {
        this.primaryColor = primaryColor;
        this.textColor = textColor;
        this.secondaryColor = secondaryColor;
        this.backgroundColor = backgroundColor;
        this.fillColor = primaryColor;
        this.styleName = ball ? STYLE_BALL : STYLE_TEXT;
    }

    public BallStyle(BallStyle other) {
        this.primaryColor = other.primaryColor;
        this.secondaryColor = other.secondaryColor;
        this.fillColor = other.fillColor;
        this.textColor = other.textColor;
        this.backgroundColor = other.backgroundColor;
        this.styleName = other.styleName;
        this.highlighted = other.highlighted;
    }

    /**
     * Calling equals on the constant makes a null styleName give false instead of throwing.
     */
    public boolean isBall() {
        return STYLE_BALL.equals(styleName);
    }

    public boolean isBorder() {
        return STYLE_BORDER.equals(styleName);
    }

    public boolean isText() {
        return STYLE_TEXT.equals(styleName);
    }

    @Override
    public String toString() {
        return "BallStyle{" + styleName + ", fill=" + fillColor + ", text=" + textColor
                + ", background=" + backgroundColor + '}';
    }
}
