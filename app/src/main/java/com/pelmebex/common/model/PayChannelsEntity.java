package com.pelmebex.common.model;

import java.util.List;
import java.util.Map;

/**
 * The payment channels grouped by type, and the order of the types (sort).
 */
public class PayChannelsEntity {
    private Map<String, List<PayChannelBean>> channelsByType;
    private List<String> sort;

    public Map<String, List<PayChannelBean>> getChannelsByType() {
        return channelsByType;
    }

    public void setChannelsByType(Map<String, List<PayChannelBean>> channelsByType) {
        this.channelsByType = channelsByType;
    }

    public List<String> getSort() {
        return sort;
    }

    public void setSort(List<String> sort) {
        this.sort = sort;
    }
}
