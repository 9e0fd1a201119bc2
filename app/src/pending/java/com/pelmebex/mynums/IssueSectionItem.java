package com.pelmebex.mynums;

public class IssueSectionItem {
}
