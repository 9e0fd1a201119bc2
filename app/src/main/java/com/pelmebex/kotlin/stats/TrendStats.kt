/*
 * Computes trend statistics over a list of lottery draws and keeps them in shared singleton state
 * read through public getters. analyze resets everything, seeds a zero count for every possible
 * ball, then for each draw derives its span, sum, odd/even and big/small counts, folds them into
 * running totals and min/max bounds, and finally stores rounded averages and rankings of balls by
 * frequency. A null or empty list leaves the previous results in place, and each later call with
 * draws replaces them.
 */
package com.pelmebex.kotlin.stats

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.common.util.CollectionUtils
import java.util.Collections
import java.util.Locale

object TrendStats {
    /**
     * -1 marks a bound or average that no analysis has set yet.
     */
    var maxSpan: Int = -1
        private set
    var minSpan: Int = -1
        private set
    var averageSpan: Int = -1
        private set
    var minSum: Int = -1
        private set
    var maxSum: Int = -1
        private set
    var averageSum: Int = -1
        private set
    /**
     * -1.0 marks a ratio bound that no draw has set yet.
     */
    private var maxOddEvenRatio: Double = -1.0
    private var minOddEvenRatio: Double = -1.0
    private var maxBigSmallRatio: Double = -1.0
    private var minBigSmallRatio: Double = -1.0
    /**
     * These texts record the odd:even or big:small counts of the draw that set each bound, while
     * the plain ratio texts hold rounded averages.
     */
    var minOddEvenRatioText: String = ""
        private set
    var maxOddEvenRatioText: String = ""
        private set
    var oddEvenRatio: String = ""
        private set
    var minBigSmallRatioText: String = ""
        private set
    var maxBigSmallRatioText: String = ""
        private set
    var bigSmallRatio: String = ""
        private set
    /**
     * Keys are ball strings exactly as they appear in the results; initBallMaps fills them so
     * counting can read each value with !!.
     */
    private val redBallCounts: HashMap<String, Int> = HashMap<String, Int>()
    private val blueBallCounts: HashMap<String, Int> = HashMap<String, Int>()
    /**
     * Entries are sorted by descending count after each analysis; balls with equal counts stay in
     * HashMap iteration order because the sort is stable.
     */
    val redBallRanking = mutableListOf<Map.Entry<String, Int>>()
    val blueBallRanking = mutableListOf<Map.Entry<String, Int>>()


    fun analyze(lotteryId: String?, results: List<LotteryResult>?) {
        val size: Int
        if (!CollectionUtils.isEmpty(results)) {
            this.reset()
            // Throws if no config exists for the type found from lotteryId; lotteries without blue
            // balls get blueEndNumber 0, so no blue counts are kept.
            val detail = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryId))!!
            val redRange = detail.redRange
            val blueEndNumber = if (hasBlueBall(lotteryId)) detail.blueRange else 0
            initBallMaps(lotteryId, redRange, blueEndNumber)
            // Balls above keepSmall count as big: a range of 33 gives (33+1)/2 = 17, so 18 and up
            // are big, and a range of 16 gives 8.
            var keepSmall = if (redRange % 2 == 0) (redRange / 2) else (redRange + 1) / 2
            size = results!!.size
            var spanSum = 0
            var sum = 0
            var oddSum = 0
            var evenSum = 0
            var bigSum = 0
            var smallSum = 0

            for (i in 0 until size) {
                val result = results.get(i)
                // values of the current draw
                var aSpanSum = 0
                var aOddSum = 0
                var aEvenSum = 0
                var aBigSum = 0
                var aSmallSum = 0
                var aSum = 0
                when (result) {
                    is RedBlueLotteryResult -> {
                        val reds = result.redNumbers
                        for (ball in reds) {
                            val aRed = ball.toInt()
                            // A ball string missing from the map, such as "1" where "01" was
                            // seeded, makes !! throw NullPointerException.
                            this.redBallCounts.put(ball, this.redBallCounts[ball]!! + 1)
                            if (aRed % 2 == 0) {
                                aEvenSum++
                            } else {
                                aOddSum++
                            }

                            if (aRed > keepSmall) {
                                aBigSum++
                            } else {
                                aSmallSum++
                            }
                            aSum = aSum + aRed
                        }
                        if (blueEndNumber > 0) {
                            for (ball in result.blueNumbers) {
                                this.blueBallCounts[ball] = this.blueBallCounts[ball]!! + 1
                            }
                        }
                        // Span is last minus first, which relies on redNumbers being sorted
                        // ascending: reds 03 08 15 21 27 33 give span 30, sum 107, odd:even 5:1
                        // and, with keepSmall 17, big:small 3:3.
                        aSpanSum = reds.last().toInt() - reds.first().toInt()
                    }
                    is RedOnlyLotteryResult -> {
                        // Min and max are tracked ball by ball, so order does not matter here: 5,
                        // 0, 9 gives span 9.
                        val reds = result.numbers
                        // -1 means not set yet, so the first ball fills both bounds.
                        var aMin = -1
                        var aMax = -1
                        for (ball in reds) {
                            val red = ball.toInt()
                            this.redBallCounts.put(ball, this.redBallCounts[ball]!! + 1)
                            if (aMax == -1) aMax = red
                            else if (red > aMax) aMax = red

                            if (aMin == -1) aMin = red
                            else if (red < aMin) aMin = red
                            if (red % 2 == 0) aEvenSum++
                            else aOddSum++

                            if (red > keepSmall) aBigSum++
                            else aSmallSum++

                            aSum = aSum + red
                        }
                        aSpanSum = aMax - aMin

                    }
                }

                spanSum = spanSum + aSpanSum
                sum = sum + aSum
                oddSum = oddSum + aOddSum
                evenSum = evenSum + aEvenSum
                bigSum = bigSum + aBigSum
                smallSum = smallSum + aSmallSum
                // Bounds are updated per draw, while the totals feed the averages computed after
                // the loop.
                updateOddEvenRatio(aOddSum, aEvenSum)
                updateBigSmallRatio(aBigSum, aSmallSum)
                updateSum(aSum)
                updateSpan(aSpanSum)
            }
            // Averages round half up: draw sums 100 and 105 give 102.5, stored as 103.
            this.averageSum = Math.round(sum.toDouble() / results.size).toInt()
            this.averageSpan = Math.round(spanSum.toDouble() / results.size).toInt()
            // Odd and even averages are rounded separately, so the two parts need not add up to
            // the balls per draw: odd counts 3 and 4 with even counts 3 and 2 give 3.5:2.5, shown
            // as "4:3".
            this.oddEvenRatio = String.format(Locale.CHINA, "%d:%d", Math.round(oddSum.toDouble() / results.size).toInt(), Math.round(evenSum.toDouble() / results.size).toInt())
            this.bigSmallRatio = String.format(Locale.CHINA, "%d:%d", Math.round(bigSum.toDouble() / results.size).toInt(), Math.round(smallSum.toDouble() / results.size).toInt())
            this.redBallRanking.addAll(this.redBallCounts.entries)
            Collections.sort<Map.Entry<String, Int>>(this.redBallRanking, CountDescComparator())
            // The blue ranking stays empty for lotteries without blue balls.
            if (blueEndNumber > 0) {
                this.blueBallRanking.addAll(this.blueBallCounts.entries)
                Collections.sort(this.blueBallRanking, CountDescComparator())
            }
        }
    }

    /**
     * The ratio is odd over even; a draw with no even balls gets MAX_VALUE so it becomes the
     * maximum, one with no odd balls gets 0.0, and the strict comparisons mean a tie keeps the
     * text of the earlier draw.
     */
    private fun updateOddEvenRatio(singularCount: Int, evenCount: Int) {
        var ratio: Double
        if (evenCount == 0) {
            ratio = java.lang.Double.MAX_VALUE
        } else if (singularCount == 0) {
            ratio = 0.0
        } else {
            ratio = singularCount.toDouble() / evenCount
        }

        if (this.maxOddEvenRatio == -1.0 || ratio > this.maxOddEvenRatio) {
            this.maxOddEvenRatio = ratio
            this.maxOddEvenRatioText = String.format(Locale.CHINA, "%d:%d", singularCount, evenCount)
        }

        if (this.minOddEvenRatio == -1.0 || ratio < this.minOddEvenRatio) {
            this.minOddEvenRatio = ratio
            this.minOddEvenRatioText = String.format(Locale.CHINA, "%d:%d", singularCount, evenCount)
        }
    }

    /**
     * Same scheme as updateOddEvenRatio: no small balls gives MAX_VALUE and no big balls gives 0.0.
     */
    private fun updateBigSmallRatio(aBigSum: Int, aSmallSum: Int) {
        val ratio: Double
        if (aSmallSum == 0) {
            ratio = java.lang.Double.MAX_VALUE
        } else if (aBigSum == 0) {
            ratio = 0.0
        } else {
            ratio = aBigSum.toDouble() / aSmallSum
        }

        if (maxBigSmallRatio == -1.0 || ratio > maxBigSmallRatio) {
            maxBigSmallRatio = ratio
            maxBigSmallRatioText = String.format(Locale.CHINA, "%d:%d", aBigSum, aSmallSum)
        }

        if (minBigSmallRatio == -1.0 || ratio < minBigSmallRatio) {
            minBigSmallRatio = ratio
            minBigSmallRatioText = String.format(Locale.CHINA, "%d:%d", aBigSum, aSmallSum)
        }
    }

    /**
     * The first draw fills both bounds because -1 means unset.
     */
    private fun updateSum(aSum: Int) {
        maxSum = if (maxSum == -1 || aSum > maxSum) aSum else maxSum
        minSum = if (minSum == -1 || aSum < minSum) aSum else minSum
    }

    private fun updateSpan(aSpanSum: Int) {
        maxSpan = if (maxSpan == -1 || aSpanSum > maxSpan) aSpanSum else maxSpan
        minSpan = if (minSpan == -1 || aSpanSum < minSpan) aSpanSum else minSpan
    }

    /**
     * Public, so callers can clear results; analyze calls it only when it has draws to process.
     */
    fun reset() {
        this.maxSpan = -1
        this.minSpan = -1
        this.averageSpan = -1
        this.minSum = -1
        this.maxSum = -1
        this.averageSum = -1
        this.maxOddEvenRatio = -1.0
        this.minOddEvenRatio = -1.0
        this.minOddEvenRatioText = ""
        this.maxOddEvenRatioText = ""
        this.oddEvenRatio = ""
        this.maxBigSmallRatio = -1.0
        this.minBigSmallRatio = -1.0
        this.minBigSmallRatioText = ""
        this.maxBigSmallRatioText = ""
        this.bigSmallRatio = ""
        this.redBallCounts.clear()
        this.blueBallCounts.clear()
        this.redBallRanking.clear()
        this.blueBallRanking.clear()
    }

    /**
     * Four ids count as having no blue ball; any other id, including null, is treated as having
     * one.
     */
    private fun hasBlueBall(lotteryId: String?): Boolean {
        return "n7xingcai" != lotteryId && "fucai3d" != lotteryId && "pailie3" != lotteryId && "pailie5" != lotteryId
    }

    /**
     * Blue-ball lotteries seed red keys "01" to redCount, zero-padded below 10, while the others
     * seed unpadded "0" to redCount, including 0. Blue keys are always "01" to blueCount, and
     * nothing is seeded when a count is below its loop's start.
     */
    private fun initBallMaps(lotteryId: String?, redCount: Int, blueCount: Int) {
        if (hasBlueBall(lotteryId)) {
            if (1 <= redCount) {
                var i = 1

                while (i <= redCount) {
                    val s = if (i < 10) String.format(Locale.CHINA, "0%d", i) else i.toString()
                    this.redBallCounts[s] = 0
                    ++i
                }
            }
        } else if (0 <= redCount) {
            var i = 0

            while (i <= redCount) {
                val s = i.toString()
                this.redBallCounts[s] = 0
                ++i
            }
        }

        if (blueCount >= 1) {
            var i = 1

            while (i <= blueCount) {
                val s = if (i < 10) String.format(Locale.CHINA, "0%d", i) else i.toString()
                this.blueBallCounts[s] = 0
                ++i
            }
        }
    }

    /**
     * Returns the second count minus the first, so larger counts sort first: counts 7 and 3 give
     * -4, putting the 7 ahead.
     */
    private class CountDescComparator : Comparator<Map.Entry<String, Int>> {
        override fun compare(m: Map.Entry<String, Int>, n: Map.Entry<String, Int>): Int {
            return this.compareCount(m, n);
        }

        fun compareCount(m: Map.Entry<String, Int>, n: Map.Entry<String, Int>): Int {
            return n.value.minus(m.value)
        }

    }
}
