/*
 * load() generates the history up to the day before StandinServer.today() and parses it with Gson.
 * The constructor copies each lottery and its positional draw arrays into Lottery and Draw, keyed
 * by lottery key in insertion order. Lottery then answers calendar questions. nextDate steps a day
 * at a time from the latest draw to the next listed weekday. nextIssue carries on the last
 * three-digit count, or restarts at 001 when the year changes. openTime gives epoch seconds in
 * Asia/Shanghai. latest(), and everything built on it, needs at least one draw. Labels are
 * zero-padded to two digits unless redMax is at most 9.
 */
package com.pelmebex.standin.server;

/*
 * Stand-in data: the draw history that the backend stand-in serves in place of the real draw
 * records. Built at start by DrawDataGenerator, up to the day before the server's today; every
 * lottery reply of StandinServer is computed from it.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DrawStore {

    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** One draw of one lottery. */
    public static class Draw {
        public String issue;
        public LocalDate date;
        public String result;
        public String trial;
        public long sales;
        public long pool;
        public int[] counts;
        public long[] money;

        public String[] numbers() {
            return result.split(",");
        }
    }

    /** One lottery, its rules and its draws (oldest first). */
    public static class Lottery {
        public String key, name, kind, group, issueStyle, openHm;
        public int redCount, blueCount, redMin, redMax, blueMin, blueMax;
        public int[] weekdays;
        public String[] prizes;
        public final List<Draw> draws = new ArrayList<>();

        public boolean isDigits() {
            return redMax <= 9;
        }

        public boolean isZodiac() {
            return "huadong_dongfang6jia1".equals(key);
        }

        /** 福彩 or 体彩, from the key. */
        public String issuer() {
            switch (key) {
                case "daletou":
                case "pailie3":
                case "pailie5":
                case "n7xingcai":
                    return "体彩";
                default:
                    return "福彩";
            }
        }

        public Draw latest() {
            return draws.get(draws.size() - 1);
        }

        public int indexOf(String issue) {
            for (int i = 0; i < draws.size(); i++) {
                if (draws.get(i).issue.equals(issue)) {
                    return i;
                }
            }
            return -1;
        }

        /** seconds since the epoch at which the draw of this date opens */
        public long openTime(LocalDate date) {
            return date.atTime(LocalTime.parse(openHm)).atZone(ZONE).toEpochSecond();
        }

        public boolean drawsOn(LocalDate d) {
            for (int w : weekdays) {
                if (d.getDayOfWeek().getValue() == w) {
                    return true;
                }
            }
            return false;
        }

        /** The date of the draw after the latest one. */
        public LocalDate nextDate() {
            LocalDate d = latest().date.plusDays(1);
            while (!drawsOn(d)) {
                d = d.plusDays(1);
            }
            return d;
        }

        /** The issue of the draw after the latest one: the count goes on, and starts again at 001 in a new year. */
        public String nextIssue() {
            Draw last = latest();
            LocalDate next = nextDate();
            int n = next.getYear() == last.date.getYear()
                    ? Integer.parseInt(last.issue.substring(last.issue.length() - 3)) + 1 : 1;
            String year = Integer.toString(next.getYear());
            if ("yyNNN".equals(issueStyle)) {
                year = year.substring(2);
            }
            return year + String.format("%03d", n);
        }

        /** Labels of the red (or digit) numbers, in ball form. */
        public List<String> redLabels() {
            List<String> list = new ArrayList<>();
            for (int i = redMin; i <= redMax; i++) {
                list.add(isDigits() ? Integer.toString(i) : String.format("%02d", i));
            }
            return list;
        }

        public List<String> blueLabels() {
            List<String> list = new ArrayList<>();
            if (isZodiac()) {
                Collections.addAll(list, DrawDataGenerator.ZODIAC);
                return list;
            }
            for (int i = blueMin; i <= blueMax && blueCount > 0; i++) {
                list.add(isDigits() ? Integer.toString(i) : String.format("%02d", i));
            }
            return list;
        }
    }

    public final Map<String, Lottery> lotteries = new LinkedHashMap<>();
    /** the last day of the history: the day before the server's today at start */
    public final LocalDate end;

    public static DrawStore load() {
        return new DrawStore(new JsonParser().parse(DrawDataGenerator.history(StandinServer.today().minusDays(1)))
                .getAsJsonObject());
    }

    DrawStore(JsonObject root) {
        end = LocalDate.parse(root.get("end").getAsString());
        for (JsonElement e : root.getAsJsonArray("lotteries")) {
            JsonObject o = e.getAsJsonObject();
            Lottery l = new Lottery();
            l.key = o.get("key").getAsString();
            l.name = o.get("name").getAsString();
            l.kind = o.get("kind").getAsString();
            l.group = o.get("group").getAsString();
            l.issueStyle = o.get("issue_style").getAsString();
            l.openHm = o.get("open_hm").getAsString();
            l.redCount = o.get("red_count").getAsInt();
            l.blueCount = o.get("blue_count").getAsInt();
            l.redMin = o.getAsJsonArray("red_range").get(0).getAsInt();
            l.redMax = o.getAsJsonArray("red_range").get(1).getAsInt();
            l.blueMin = o.getAsJsonArray("blue_range").get(0).getAsInt();
            l.blueMax = o.getAsJsonArray("blue_range").get(1).getAsInt();
            JsonArray w = o.getAsJsonArray("weekdays");
            l.weekdays = new int[w.size()];
            for (int i = 0; i < w.size(); i++) {
                l.weekdays[i] = w.get(i).getAsInt();
            }
            JsonArray p = o.getAsJsonArray("prizes");
            l.prizes = new String[p.size()];
            for (int i = 0; i < p.size(); i++) {
                l.prizes[i] = p.get(i).getAsString();
            }
            for (JsonElement de : o.getAsJsonArray("draws")) {
                JsonArray a = de.getAsJsonArray();
                Draw d = new Draw();
                d.issue = a.get(0).getAsString();
                d.date = LocalDate.parse(a.get(1).getAsString());
                d.result = a.get(2).getAsString();
                d.trial = a.get(3).getAsString();
                d.sales = a.get(4).getAsLong();
                d.pool = a.get(5).getAsLong();
                JsonArray c = a.get(6).getAsJsonArray();
                JsonArray m = a.get(7).getAsJsonArray();
                d.counts = new int[c.size()];
                d.money = new long[m.size()];
                for (int i = 0; i < c.size(); i++) {
                    d.counts[i] = c.get(i).getAsInt();
                    d.money[i] = m.get(i).getAsLong();
                }
                l.draws.add(d);
            }
            lotteries.put(l.key, l);
        }
    }

    public Lottery get(String key) {
        return lotteries.get(key);
    }
}
