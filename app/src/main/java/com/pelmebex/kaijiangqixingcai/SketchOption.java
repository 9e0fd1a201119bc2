package com.pelmebex.kaijiangqixingcai;

/**
 * One pen style on the sketchpad's settings page: its name, icon and example picture.
 */
public class SketchOption {
    private String name;
    private int styleImage;
    private int exampleImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStyleImage() {
        return styleImage;
    }

    public void setStyleImage(int styleImage) {
        this.styleImage = styleImage;
    }

    public int getExampleImage() {
        return exampleImage;
    }

    public void setExampleImage(int exampleImage) {
        this.exampleImage = exampleImage;
    }
}
