/*
 * Builds the whole draw history as one hand-assembled JSON text, which DrawStore's constructor
 * parses. games() fixes each game's rules. history(end) walks every calendar day from the game's
 * start to end and keeps only days whose ISO weekday (1 Monday to 7 Sunday) is listed for that
 * game. For each kept day it numbers the issue, draws the trial result first and then the main
 * one, and derives the sales, the carried pool and the prize counts and money. Each draw is
 * written as a positional array [issue, date, result, trial, sales, pool, counts, money] that
 * DrawStore reads by index. Every value comes from one Random per game, seeded from the key and
 * taken in a fixed order, so adding, removing or reordering a call changes every later draw of
 * that game. Games flagged sorted get distinct, ordered numbers; the others draw each digit on its
 * own, so repeats can occur.
 */
package com.pelmebex.standin.server;

/*
 * Stand-in data: builds the draw history that the backend stand-in (StandinServer) loads at start
 * (DrawStore.load), in place of the real draw records the app's backend serves, up to the given
 * last day. Each game's fixed seed always gives the same draws, so a later last day only adds draws.
 */

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DrawDataGenerator {

    static final String[] ZODIAC = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /** One game and its rules. */
    static class Game {
        String key, name, kind, group, issueStyle, openHm;
        int redCount, blueCount;
        int redMin, redMax, blueMin, blueMax;
        boolean digits, sorted, trial, zodiacBlue;
        int[] weekdays;
        LocalDate start;
        String[] prizes;
        /** fixed prize money per level, 0 = floating */
        long[] fixedMoney;
        long salesBase;
    }

    static Game game(String key, String name, String kind, String group, String issueStyle, String openHm) {
        Game g = new Game();
        g.key = key;
        g.name = name;
        g.kind = kind;
        g.group = group;
        g.issueStyle = issueStyle;
        g.openHm = openHm;
        return g;
    }

    static List<Game> games() {
        List<Game> list = new ArrayList<>();
        LocalDate daily = LocalDate.of(2025, 9, 1);
        LocalDate weekly = LocalDate.of(2024, 12, 1);
        int[] everyDay = {1, 2, 3, 4, 5, 6, 7};

        Game g = game("n7xingcai", "七星彩", "red_only", "quanguo", "yyNNN", "20:30");
        g.redCount = 7; g.redMin = 0; g.redMax = 9; g.digits = true;
        g.weekdays = new int[]{2, 5, 7}; g.start = weekly;
        g.prizes = new String[]{"一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖"};
        g.fixedMoney = new long[]{0, 0, 1800, 300, 20, 5}; g.salesBase = 12000000;
        list.add(g);

        g = game("pailie5", "排列五", "red_only", "quanguo", "yyNNN", "20:30");
        g.redCount = 5; g.redMin = 0; g.redMax = 9; g.digits = true;
        g.weekdays = everyDay; g.start = daily;
        g.prizes = new String[]{"直选"};
        g.fixedMoney = new long[]{100000}; g.salesBase = 15000000;
        list.add(g);

        g = game("pailie3", "排列三", "red_only", "quanguo", "yyNNN", "20:30");
        g.redCount = 3; g.redMin = 0; g.redMax = 9; g.digits = true;
        g.weekdays = everyDay; g.start = daily;
        g.prizes = new String[]{"直选", "组选3", "组选6"};
        g.fixedMoney = new long[]{1040, 346, 173}; g.salesBase = 20000000;
        list.add(g);

        g = game("fucai3d", "福彩3D", "red_only", "quanguo", "yyyyNNN", "21:15");
        g.redCount = 3; g.redMin = 0; g.redMax = 9; g.digits = true; g.trial = true;
        g.weekdays = everyDay; g.start = daily;
        g.prizes = new String[]{"单选", "组选3", "组选6"};
        g.fixedMoney = new long[]{1040, 346, 173}; g.salesBase = 50000000;
        list.add(g);

        g = game("shuangseqiu", "双色球", "red_blue", "quanguo", "yyyyNNN", "21:15");
        g.redCount = 6; g.redMin = 1; g.redMax = 33; g.blueCount = 1; g.blueMin = 1; g.blueMax = 16;
        g.sorted = true; g.weekdays = new int[]{2, 4, 7}; g.start = weekly;
        g.prizes = new String[]{"一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖"};
        g.fixedMoney = new long[]{0, 0, 3000, 200, 10, 5}; g.salesBase = 380000000;
        list.add(g);

        g = game("daletou", "大乐透", "red_blue", "quanguo", "yyNNN", "20:30");
        g.redCount = 5; g.redMin = 1; g.redMax = 35; g.blueCount = 2; g.blueMin = 1; g.blueMax = 12;
        g.sorted = true; g.weekdays = new int[]{1, 3, 6}; g.start = weekly;
        g.prizes = new String[]{"一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖", "七等奖"};
        g.fixedMoney = new long[]{0, 0, 5000, 300, 150, 15, 5}; g.salesBase = 300000000;
        list.add(g);

        g = game("qilecai", "七乐彩", "red_blue", "quanguo", "yyyyNNN", "21:15");
        g.redCount = 7; g.redMin = 1; g.redMax = 30; g.blueCount = 1; g.blueMin = 1; g.blueMax = 30;
        g.sorted = true; g.weekdays = new int[]{1, 3, 5}; g.start = weekly;
        g.prizes = new String[]{"一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖", "七等奖"};
        g.fixedMoney = new long[]{0, 0, 0, 200, 50, 10, 5}; g.salesBase = 6000000;
        list.add(g);

        g = game("huadong_dongfang6jia1", "东方6+1", "red_blue", "difang", "yyyyNNN", "20:30");
        g.redCount = 6; g.redMin = 0; g.redMax = 9; g.blueCount = 1; g.digits = true; g.zodiacBlue = true;
        g.weekdays = new int[]{1, 3, 6}; g.start = weekly;
        g.prizes = new String[]{"一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖"};
        g.fixedMoney = new long[]{0, 0, 10000, 500, 50, 5}; g.salesBase = 3000000;
        list.add(g);
        return list;
    }

    static String ball(Game g, int n) {
        return g.digits ? Integer.toString(n) : String.format("%02d", n);
    }

    /** Distinct numbers from [min,max], sorted; "excluded" numbers are never picked. */
    static int[] pickDistinct(Random r, int count, int min, int max, int[] excluded) {
        List<Integer> pool = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            boolean skip = false;
            for (int e : excluded) {
                skip |= e == i;
            }
            if (!skip) {
                pool.add(i);
            }
        }
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            out[i] = pool.remove(r.nextInt(pool.size()));
        }
        Arrays.sort(out);
        return out;
    }

    static String result(Game g, Random r) {
        StringBuilder b = new StringBuilder();
        int[] reds;
        if (g.sorted) {
            reds = pickDistinct(r, g.redCount, g.redMin, g.redMax, new int[0]);
        } else {
            reds = new int[g.redCount];
            for (int i = 0; i < reds.length; i++) {
                reds[i] = g.redMin + r.nextInt(g.redMax - g.redMin + 1);
            }
        }
        for (int n : reds) {
            b.append(b.length() == 0 ? "" : ",").append(ball(g, n));
        }
        if (g.zodiacBlue) {
            b.append(',').append(ZODIAC[r.nextInt(ZODIAC.length)]);
        } else if (g.blueCount > 0) {
            // 七乐彩's special number comes from the numbers left after the seven basic ones
            int[] blues = "qilecai".equals(g.key)
                    ? pickDistinct(r, 1, g.blueMin, g.blueMax, reds)
                    : pickDistinct(r, g.blueCount, g.blueMin, g.blueMax, new int[0]);
            for (int n : blues) {
                b.append(',').append(ball(g, n));
            }
        }
        return b.toString();
    }

    static String issue(Game g, LocalDate date, int n) {
        String year = Integer.toString(date.getYear());
        if ("yyNNN".equals(g.issueStyle)) {
            year = year.substring(2);
        }
        return year + String.format("%03d", n);
    }

    static boolean drawsOn(Game g, LocalDate d) {
        DayOfWeek w = d.getDayOfWeek();
        for (int x : g.weekdays) {
            if (x == w.getValue()) {
                return true;
            }
        }
        return false;
    }

    /** The history of every game up to the last day, as DrawStore reads it. */
    static String history(LocalDate end) {
        StringBuilder s = new StringBuilder();
        s.append("{\"end\":\"").append(end).append("\",\"lotteries\":[\n");
        List<Game> games = games();
        for (int gi = 0; gi < games.size(); gi++) {
            Game g = games.get(gi);
            Random r = new Random(g.key.hashCode() * 31L + 20261214L);
            s.append("{\"key\":\"").append(g.key).append("\",\"name\":\"").append(g.name)
                    .append("\",\"kind\":\"").append(g.kind).append("\",\"group\":\"").append(g.group)
                    .append("\",\"red_count\":").append(g.redCount).append(",\"blue_count\":").append(g.blueCount)
                    .append(",\"red_range\":[").append(g.redMin).append(',').append(g.redMax).append(']')
                    .append(",\"blue_range\":[").append(g.blueMin).append(',').append(g.blueMax).append(']')
                    .append(",\"issue_style\":\"").append(g.issueStyle).append("\",\"open_hm\":\"").append(g.openHm)
                    .append("\",\"weekdays\":").append(Arrays.toString(g.weekdays).replace(" ", ""))
                    .append(",\"trial\":").append(g.trial)
                    .append(",\"prizes\":[");
            for (int i = 0; i < g.prizes.length; i++) {
                s.append(i == 0 ? "" : ",").append('"').append(g.prizes[i]).append('"');
            }
            s.append("],\n\"draws\":[\n");
            int year = -1, n = 0;
            boolean first = true;
            long pool = g.salesBase * 2;
            for (LocalDate d = g.start; !d.isAfter(end); d = d.plusDays(1)) {
                if (!drawsOn(g, d)) {
                    continue;
                }
                if (d.getYear() != year) {
                    year = d.getYear();
                    // the first issue of the history continues the year's count
                    n = first ? (d.getDayOfYear() * g.weekdays.length) / 7 : 0;
                }
                n++;
                long sales = g.salesBase + (long) (r.nextDouble() * g.salesBase / 2);
                StringBuilder counts = new StringBuilder();
                StringBuilder money = new StringBuilder();
                long paid = 0;
                for (int i = 0; i < g.prizes.length; i++) {
                    int count;
                    long m = g.fixedMoney[i];
                    if (m == 0) {
                        count = i == 0 ? (r.nextInt(10) < 6 ? 0 : 1 + r.nextInt(4)) : r.nextInt(120);
                        m = count == 0 ? 0 : (i == 0 ? 5000000 + r.nextInt(5000000) : 50000 + r.nextInt(200000));
                        if (i == 0) {
                            paid += count * m;
                        }
                    } else {
                        count = (int) (sales / 2 / m / (g.prizes.length - i + 1) * (0.5 + r.nextDouble())) / 10;
                    }
                    counts.append(i == 0 ? "" : ",").append(count);
                    money.append(i == 0 ? "" : ",").append(m);
                }
                pool = Math.max(g.salesBase, pool + sales / 2 - paid);
                String trial = g.trial ? result(g, r) : "";
                s.append(first ? "" : ",\n").append("[\"").append(issue(g, d, n)).append("\",\"").append(d)
                        .append("\",\"").append(result(g, r)).append("\",\"").append(trial).append("\",")
                        .append(sales).append(',').append(pool).append(",[").append(counts).append("],[")
                        .append(money).append("]]");
                first = false;
            }
            s.append("\n]}").append(gi < games.size() - 1 ? ",\n" : "\n");
        }
        s.append("]}\n");
        return s.toString();
    }
}
