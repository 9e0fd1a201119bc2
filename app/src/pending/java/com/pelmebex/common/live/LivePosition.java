package com.pelmebex.common.live;

public class LivePosition {
}
