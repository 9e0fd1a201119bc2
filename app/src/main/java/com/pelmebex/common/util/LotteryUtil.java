/*
 * Static, stateless number helpers for lottery pickers: two-digit formatting, density-based pixel
 * sizing, random picks with or without repeats, position names, and vertical text. The random
 * helpers draw with Math.random and keep retrying until a candidate passes the uniqueness or
 * exclusion check, so they only return once a valid value has been found.
 */
package com.pelmebex.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelmebex.common.model.Ball;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LotteryUtil {

    /*
    * 格式化为两位数
    * eg. 01...09
    * */
    public static String formatTwoDigits(int i) {
        String result = "";
        if (i >= 10) {
            result = result + i;
        } else if (i > 0) {
            result = result + "0" + i;
        } else if (i == 0) {
            result = "00";
        } else if (i < 0 && i > -10) {
            result = result + "-0" + (-i);
        } else {
            result = result + i;
        }

        return result;
    }

    /*
    * 在不同分辨率的手机上对取值进行缩放
    * densityDpi <= 240 时乘以缩放比例，否则保持原值
    * */
    public static int scaleByDensity(Context ctx, float value, float densityRatio) {
        int density = ctx.getResources().getDisplayMetrics().densityDpi;
        int result;
        if (density <= DisplayMetrics.DENSITY_HIGH) {
            result = (int) (value * densityRatio);
        } else {
            result = (int) (value * 1.0);
        }
        return result;
    }

    /**
     * Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at density
     * 2.625 gives 26.25 + 0.5, which becomes 26. dpToPxFloat keeps the offset and returns 26.75.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    /*
    * 从传入的初始号码数组中获取
    * */
    public static ArrayList<Integer> pickNumbers(int nCount, int hasNum, int bound, HashMap<Integer, Ball> cachePickBalls) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        result.clear();

        int i = 0;
        int currItem = 0;

        for (i = 0; i < nCount; i++) {
            if (cachePickBalls != null && cachePickBalls.get(i) != null) {
                currItem = Integer.parseInt(cachePickBalls.get(i).value);
            } else {
                // Math.random()*(bound+1) lies in [0, bound+1), so the cast gives 0..bound and the
                // modulo changes nothing; e.g. hasNum 1 and bound 32 yield 1..33.
                currItem = (int) (Math.random() * (bound + 1) % (bound + 1)) + hasNum;
            }

            result.add(currItem);
        }

        return result;
    }

    /*
    * 获取一堆不重复的随机数组
    * */
    public static ArrayList<Integer> randomUniqueNumbers(int nCount, int hasNum, int bound, boolean isSort) {
        ArrayList<Integer> list = new ArrayList<Integer>();

        int i = 0;
        int j = 0;
        int currItem = 0;

        for (i = 0; i < nCount; i++) {
            boolean isNeed = false;

            while (!isNeed) {
                currItem = (int) (Math.random() * bound % bound) + hasNum;
                isNeed = true;

                for (j = 0; j < list.size(); j++) {
                    // currItem is an int, so the Integer is unboxed and compared by value.
                    if (list.get(j) == currItem) {
                        isNeed = false;

                        break;
                    }
                }
            }

            if (isNeed) {
                list.add(currItem);
            }
        }

        if (isSort) {
            // Sorts into ascending numeric order.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    int num1 = 0;
                    int num2 = 0;
                    int result = 0;

                    try {
                        num1 = ((Integer) o1).intValue();
                        num2 = ((Integer) o2).intValue();

                        if (num1 < num2) {
                            result = -1;
                        } else if (num1 == num2) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }
            });
        }

        return list;
    }

    //随机产生一个不相等的A和B的数
    public static int randomDigitExcluding(int numA, int numB) {
        boolean hasGetNeed = false;
        int i = 0;

        while (!hasGetNeed) {
            i = (int) (Math.random() * 10 % 10);

            if (i != numA && i != numB) {
                hasGetNeed = true;
            } else {
                hasGetNeed = false;
            }
        }

        return i;
    }

    //随机产生一个B不相等的A的数
    public static int randomDigitExcludingOne(int numA) {
        boolean hasGetNeed = false;
        int i = 0;

        while (!hasGetNeed) {
            i = (int) (Math.random() * 10 % 10);

            if (i != numA) {
                hasGetNeed = true;
            } else {
                hasGetNeed = false;
            }
        }

        return i;
    }

    /*
    * 首先将初始的含有指定号码的数组加入结果集
    * 再获取一堆不重复的随机数组加入结果集
    * */
    public static ArrayList<Integer> randomUniqueNumbersWithExisting(int nCount, int hasNum, int bound, boolean isSort, ArrayList<String> initNumbers) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.clear();

        int i = 0;

        if (initNumbers != null && initNumbers.size() > 0) {
            for (i = 0; i < initNumbers.size(); i++) {
                list.add(Integer.parseInt(initNumbers.get(i)));
            }
        }

        int j = 0;
        int currItem = 0;

        for (i = 0; i < nCount; i++) {
            boolean isNeed = false;

            while (!isNeed) {
                currItem = (int) (Math.random() * bound % bound) + hasNum;
                isNeed = true;

                for (j = 0; j < list.size(); j++) {
                    if (list.get(j) == currItem) {
                        isNeed = false;

                        break;
                    }
                }
            }

            if (isNeed) {
                list.add(currItem);
            }
        }

        if (isSort) {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    int num1 = 0;
                    int num2 = 0;
                    int result = 0;

                    try {
                        num1 = ((Integer) o1).intValue();
                        num2 = ((Integer) o2).intValue();

                        if (num1 < num2) {
                            result = -1;
                        } else if (num1 == num2) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }
            });
        }

        return list;
    }

    /*获取位名*/
    public static String positionName(int x, int i) {
        String[] d3 = new String[]{"百位", "十位", "个位"};
        String[] d5 = new String[]{"万位", "千位", "百位", "十位", "个位"};
        String[] d7 = new String[]{"第一位", "第二位", "第三位", "第四位", "第五位", "第六位", "第七位"};
        String next = "";
        if (x == 3) {
            next = d3[i];
        } else if (x == 5) {
            next = d5[i];
        } else if (x == 7) {
            next = d7[i];
        }
        return next;
    }

    /*
    * 从上往下排列TextView的文本内容
    * */
    public static String toVerticalText(String content) {
        String result = "";

        if (TextUtils.isEmpty(content)) {
            result = "";
        } else {
            int i = 0;

            for (i = 0; i < content.length(); i++) {
                result = result + content.charAt(i) + ((i == content.length() - 1) ? "" : "\n");
            }
        }

        return result;
    }
}
