package com.pelmebex.core.domain;

import java.util.HashMap;

/**
 * The cell layout of each prediction type of LotteryConfig2: 双色球/大乐透 rows are red then blue,
 * 福彩3D 直选 rows are the three positions, 组三/组六 rows are one group of numbers.
 */
public class PredictionRules {
    private static final HashMap<String, PredictionRule> rules = new HashMap<>();

    static {
        PredictionRule redBlue = new PredictionRule(new Boolean[]{true, false}, new String[0]);
        rules.put("1", redBlue);
        rules.put("2", redBlue);
        rules.put("6", redBlue);
        rules.put("7", redBlue);
        rules.put("3", new PredictionRule(new Boolean[]{true, true, true}, new String[]{"百位", "十位", "个位"}));
        rules.put("8", new PredictionRule(new Boolean[]{true}, new String[]{"组三"}));
        rules.put("9", new PredictionRule(new Boolean[]{true}, new String[]{"组六"}));
    }

    /** null for a type that has no rule */
    public static PredictionRule forType(String type) {
        return rules.get(type);
    }
}
