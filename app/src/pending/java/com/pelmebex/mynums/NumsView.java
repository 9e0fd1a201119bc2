package com.pelmebex.mynums;

public class NumsView {
}
