package com.pelmebex.common.model;

public class ConfigBean {
}
