package com.pelmebex.mynums;

public class TitleItem {
}
