package com.pelmebex.kaijiangqixingcai;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a rule-finder result: the hit numbers of its row and the rule it was found with.
 */
public class ResultGroup {
    public String positionValue;
    /** The rule's type (tielv, shama1, shama2, duiying). */
    public String type;
    public String regularityValue;
    /** How many times in a row the rule held before. */
    public String repeatCount;
    public List<Integer> numbers = new ArrayList<>();
}
