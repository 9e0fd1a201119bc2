/*
 * Extends RecordBean with a list of strings; the setter keeps the given list reference as is.
 */
package com.pelmebex.common.model;

import java.util.List;

public class StringListModel extends RecordBean{

    private List<String> items;

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
