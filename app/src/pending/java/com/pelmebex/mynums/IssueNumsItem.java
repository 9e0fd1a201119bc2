package com.pelmebex.mynums;

public class IssueNumsItem {
}
