/*
 * Describes one draw: an enabled flag, a long timestamp, a list of numbers, a list of tags and a
 * list of nested DrawEntry rows, each pairing a number with a count and a label. Setters store the
 * list references they receive and getters hand the same references back, so changes made through
 * either side show in both. The lists stay null until set.
 */
package com.pelmebex.common.model;

import java.util.List;

public class DrawDetail {
    private boolean enabled;
    private long timestamp;

    private List<DrawEntry> entries;
    private List<Integer> numbers;

    private List<String> tags;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Integer> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<Integer> numbers) {
        this.numbers = numbers;
    }

    public List<DrawEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<DrawEntry> entries) {
        this.entries = entries;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * One row of a draw: an int number, an int count beside it and a text label, defaulting to
     * zero, zero and null.
     */
    public static class DrawEntry {
        private int number;
        private int count;
        private String label;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

}
