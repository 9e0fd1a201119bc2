package com.pelmebex.core.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the cells of one row of a published prediction are read: cell j holds red (main) numbers
 * when flags[j] is true and blue (extra) numbers when false; labels[j] names the cell, when given.
 */
public class PredictionRule {
    public List<Boolean> flags;
    public List<String> labels;

    public PredictionRule(Boolean[] flags, String[] labels) {
        this.flags = new ArrayList<>(Arrays.asList(flags));
        this.labels = new ArrayList<>(Arrays.asList(labels));
    }
}
