/*
 * Serializable plain data holder for one rule entry, with several strings and three lists but no
 * methods or logic.
 */
package com.pelmebex.kaijiangqixingcai;

import java.io.Serializable;
import java.util.ArrayList;

public class IntelligenceRuleItem implements Serializable {
    String name;
    String index;
    ArrayList<String> value;
    ArrayList<Boolean> status;
    ArrayList<String> column;
    String type;
    String readme;
    String selectIndex;
}
