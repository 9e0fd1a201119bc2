package com.pelmebex.common.model;

/**
 * A lottery that a "show the ticket / show the award" post can name: its display name, code and
 * region (全国 / 地方).
 */
public class SendAwardBean implements java.io.Serializable {
    public String name;
    public String code;
    public String region;
}
