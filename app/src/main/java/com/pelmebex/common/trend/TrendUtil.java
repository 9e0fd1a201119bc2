/*
 * Maps lottery codes, enum types and display names to each other, sorts codes into families, and
 * builds per-lottery trend settings. getConfig is the hub: for one LotteryType it builds a fresh
 * LotteryConfig2 holding the code, name, number-pool sizes and the ordered list of trend sections.
 * findTypeByCode works the other way by building the config of every type until one carries the
 * code. Nearly every code test goes through one or both of these. The family tests are plain
 * string checks on the code, some by substring and some by exact match or list membership; these
 * lists and the configs decide where a code's trend page goes.
 */
package com.pelmebex.common.trend;

import android.content.Context;

import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.lotteryinfo.LotteryBase.LotteryType;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TrendUtil {
	/**
	 * Codes whose trend is laid out by digit position; isInDigitCodes scans this array, so it
	 * drives isPositionTrend and one of the exclusions in isSingleZone.
	 */
	public static String[] digitCodes = { "fucai3d", "pailie3", "pailie5", "n7xingcai", "huadong_dongfang6jia1", "hebei_yanzhaofengcaipailie5", "hebei_yanzhaofengcaipailie7", "heilongjiang_ticai6jia1", "heilongjiang_fucaip62", "jiangsu_ticai7weishu", "shanghai_fucaitiantiancaixuan4", "zhejiang_ticai6jia1", "" }; // 元素是空
	/**
	 * Codes whose trend is laid out by number group, scanned by isInLottoCodes. Five codes appear
	 * here and in digitCodes as well (pailie3, pailie5, fucai3d, n7xingcai,
	 * shanghai_fucaitiantiancaixuan4), so for them isPositionTrend and isGroupTrend both return
	 * true.
	 */
	public static String[] lottoCodes = { "shuangseqiu", "daletou", "huadong_fucai15x5", "anhui_fucai25x5", "fujian_ticai22x5", "hebei_yanzhaofengcaihaoyuncai2", "hebei_yanzhaofengcaihaoyuncai3", "hebei_yanzhaofengcai20x5", "heilongjiang_fucai22x5", "henan_zhongyuanfengcai22x5", "hubei_fucai30xuan5", "xinjiang_xinjiangfengcai18x7", "zhejiang_ticai20x5", "shanghai_fucaitiantiancaixuan4", "pailie3", "pailie5", "fucai3d", "n7xingcai", "qilecai", "guangdong_fucai26x5" };
	/**
	 * Chinese display names, not codes; in this class only isInDisplayNames reads them, with an
	 * exact string match.
	 */
	public static String[] lotteryDisplayNames = { "七乐彩", "华东福彩15选5", "浙江体彩20选5", "新疆风采18选7", "新疆风采25选7", "新疆风采35选7", "江苏体彩7位数", "深圳风采", "辽宁35选7", "广东福彩36选7", "中原风采22选5", "黑龙江36选7", "燕赵风采排列5", "燕赵风采好运彩2", "福建体彩22选5", "福建体彩31选7", "广东福彩26选5", "福彩22选5", "燕赵风采排列7", "燕赵风采20选5", "燕赵风采好运彩3", "福建36选7", "安徽福彩25选5" };

	private Context context;

	public TrendUtil(Context context) {
		super();
		this.context = context;
	}

	private static Lock lock = new ReentrantLock();

	/**
	 * A new array is built on each call, so a caller may change its copy without touching any
	 * other caller's.
	 */
	public static String[] getMainLotteryNames() {
		return new String[] { "双色球", "大乐透", "福彩3D" };
	}

	/**
	 * The code must belong to a configured type: an unmatched code gives LotteryType.UNKNOW, and
	 * getConfig returns null for that, so the name cannot be read.
	 */
	public static String getNameByCode(String code) {
		LotteryType type = findTypeByCode(code);
		return getConfig(type).name;
	}

	/** The same as getNameByCode. */
	public static String getLotteryName(String code) {
		return getNameByCode(code);
	}

	/**
	 * Builds the whole config just to read its code; the type must be one getConfig configures, or
	 * the result is null and has no code.
	 */
	public static String getCodeByType(LotteryType type) {
		return getConfig(type).code;
	}

	/**
	 * Each of the is* tests below compares the input against the code getConfig assigns to one
	 * type, e.g. QILECAI gives "qilecai". The call is made on the input, so it must not be null.
	 * Each call also builds a full config.
	 */
	public static boolean isQilecai(String code) {
		return code.equals(getCodeByType(LotteryType.QILECAI));
	}

	public static boolean isQixingcai(String code) {
		return code.equals(getCodeByType(LotteryType.QIXINGCAI));
	}

	public static boolean isBeijingKuai3(String code) {
		return code.equals(getCodeByType(LotteryType.BEIJINGKUAI3));
	}

	public static boolean isDaletou(String code) {
		return code.equals(getCodeByType(LotteryType.DALETOU));
	}

	// 排列三
	public static boolean isPailie3(String code) {
		return code.equals(getCodeByType(LotteryType.PAILIE3));
	}

	// 排列五
	public static boolean isPailie5(String code) {
		return code.equals(getCodeByType(LotteryType.PAILIE5));
	}

	// 燕赵风采好运彩2
	public static boolean isYanzhaofengHaoyuncai2(String code) {
		return code.equals(getCodeByType(LotteryType.YANZHAOFENGHAOYUNCAI2));
	}

	// 燕赵风采好运彩3
	public static boolean isYanzhaofengHaoyuncai3(String code) {
		return code.equals(getCodeByType(LotteryType.YANZHAOFENGHAOYUNCAI3));
	}

	public static boolean isFucai15x5(String code) {
		return code.equals(getCodeByType(LotteryType.FUCAI15XUAN5));
	}

	public static boolean isDongfang6jia1(String code) {
		return code.equals(getCodeByType(LotteryType.DONGFANG6JIA1));
	}

	public static boolean isShuangseqiu(String code) {
		return code.equals(getCodeByType(LotteryType.SHUANGSEQIU));
	}

	public static boolean isFucai3d(String code) {
		return code.equals(getCodeByType(LotteryType.FUCAI3D));
	}

	public static boolean isFujian31x7(String code) {
		return code.equals(getCodeByType(LotteryType.FUJIAN31XUAN7));
	}

	public static boolean isFujian36x7(String code) {
		return code.equals(getCodeByType(LotteryType.FUJIAN36XUAN7));
	}

	public static boolean isHeilongjiang36x7(String code) {
		return code.equals(getCodeByType(LotteryType.HEILONGJIANG36XUAN7));
	}

	public static boolean isShenzhenFengcai(String code) {
		return code.equals(getCodeByType(LotteryType.SHENZHENFENGCAI));
	}

	public static boolean isLiaoning35x7(String code) {
		return code.equals(getCodeByType(LotteryType.LIAONING35XUAN7));
	}

	public static boolean isXinjiang35x7(String code) {
		return code.equals(getCodeByType(LotteryType.XINJIANG35XUAN7));
	}

	public static boolean isXinjiang25x7(String code) {
		return code.equals(getCodeByType(LotteryType.XINJIANG25XUAN7));
	}

	public static boolean isGuangdong36x7(String code) {
		return code.equals(getCodeByType(LotteryType.GUANGDONG36XUAN7));
	}

	/**
	 * Linear scan with exact, case-sensitive matching. The array elements are non-null literals,
	 * so a null input compares unequal to each and the result is false.
	 */
	public static boolean isInLottoCodes(String input) {
		boolean flag = false;

		for (String code : lottoCodes) {
			if (code.equals(input)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Lottery families by code, for the menus and the filter. A null code belongs to none.
	 */
	public static boolean isShishicai(String code) {
		// Matched by substring, so any code that includes the fragment counts:
		// "chongqing_shishicai", "jiangxi_shishicai" and "shanghai_shishile" all give true.
		return code != null && (code.contains("shishicai") || code.contains("shishile"));
	}

	public static boolean isElevenChooseFive(String code) {
		// The substring "11x5" covers both "guangdong_n11x5" and "qinghai_11x5";
		// "shandong_11yunduojin" does not contain it, so it is named on its own.
		return code != null && (code.contains("11x5") || code.equals("shandong_11yunduojin"));
	}

	public static boolean isKuai3(String code) {
		// Substring match, so "jilin_xinkuai3", "jiangsu_laokuai3" and "anhui_lekuai3" count along
		// with the plain "*_kuai3" codes.
		return code != null && code.contains("kuai3");
	}

	public static boolean isPk10(String code) {
		// The literal is on the left of equals, so a null code gives false instead of throwing.
		return "beijing_pkshi".equals(code);
	}

	public static boolean isKuaile10(String code) {
		// "chongqing_xingyunnongchang" has no "kuaileshifen" in it, so it is listed by name to
		// join this family.
		return code != null && (code.contains("kuaileshifen") || code.equals("chongqing_xingyunnongchang"));
	}

	/** The football pools (胜负彩, 任选9场, 进球彩, 半全场). */
	public static boolean isSportsLottery(String code) {
		return "n14changshengfucai".equals(code) || "renxuan9chang".equals(code)
				|| "n4changjinqiucai".equals(code) || "n6changbanquanchang".equals(code);
	}

	/** High-frequency lotteries, drawn many times a day. */
	public static boolean isFastLottery(String code) {
		// Union of the families above plus the extra fast games. "kuaile12" catches
		// "liaoning_kuaile12" and "sichuan_kuaile12" and "kuaile8" catches "beijing_kuaile8",
		// while "zhejiang_kuailecai" contains neither substring and is named exactly. Every branch
		// is null-safe, so null gives false.
		return isShishicai(code) || isElevenChooseFive(code) || isKuai3(code) || isPk10(code) || isKuaile10(code)
				|| (code != null && (code.contains("kuaile12") || code.contains("kuaile8") || code.equals("zhejiang_kuailecai")
				|| code.equals("shandong_shandongqunyinghui") || code.equals("shandong_kuailepuke3")
				|| code.equals("hunan_xingyunsaiche")));
	}

	/** Lotteries whose numbers are digits by position (时时彩, PK拾). */
	public static boolean isPositionLottery(String code) {
		// Both parts are null-safe, so a null code gives false.
		return isShishicai(code) || isPk10(code);
	}

	/**
	 * Lotto lotteries with one number zone (no blue numbers), e.g. 七乐彩 and the 11选5 games; the
	 * callers treat their result config as a red/blue one, so the digit lotteries are not among them.
	 */
	public static boolean isSingleZone(String code) {
		// An unknown code gives UNKNOW and a null config here, which the null check turns into
		// false.
		LotteryConfig2 config = getConfig(findTypeByCode(code));
		// Trace: "qilecai" is built with the 5-argument constructor (bluePickCount 0, redCountFlag
		// 1, variant 0), is in neither digitCodes nor a position family, so the result is true.
		// "fucai3d" has redCountFlag 0 and variant 3, so the last clause excludes it.
		// "tianjin_shishicai" uses the 5-argument constructor (redCountFlag 1), so only
		// isPositionLottery keeps it out.
		return config != null && config.bluePickCount == 0 && !isInDigitCodes(code) && !isPositionLottery(code)
				&& !(config.redCountFlag == 0 && config.variant > 0);
	}

	/** The 排列5 family: 排列五 and 燕赵风采排列5. */
	public static boolean isPailie5Variant(String code) {
		// Suffix match: "pailie5" and "hebei_yanzhaofengcaipailie5" give true, "pailie3" and
		// "hebei_yanzhaofengcaipailie7" give false; null gives false.
		return code != null && code.endsWith("pailie5");
	}

	/** Trend pages by position (digit lotteries), by group (lotto lotteries), or special (fast lotteries). */
	public static boolean isPositionTrend(String code) {
		return code != null && isInDigitCodes(code);
	}

	public static boolean isGroupTrend(String code) {
		// Not exclusive with isPositionTrend: a code listed in both arrays, such as "pailie3",
		// gives true for both, so a caller that branches on these tests picks the layout by the
		// order it tests them in.
		return code != null && isInLottoCodes(code);
	}

	public static boolean isSpecialTrend(String code) {
		// Same answer as isFastLottery, including false for null.
		return isFastLottery(code);
	}

	/**
	 * Exact match against digitCodes; as with the lotto list, a null input gives false because
	 * each element is a non-null literal.
	 */
	public static boolean isInDigitCodes(String input) {
		boolean flag = false;

		for (String code : digitCodes) {
			if (code.equals(input)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public static boolean isInDisplayNames(String input) {
		boolean flag = false;

		for (String name : lotteryDisplayNames) {
			if (name.equals(input)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Generic membership test. The array itself must not be null, and each element must not be
	 * null either, since equals is called on it; a null name gives false.
	 */
	public static boolean contains(String name, String[] collection) {
		boolean flag = false;

		for (String item : collection) {
			if (item.equals(name)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Returns the first type whose config code equals the input, or UNKNOW if none does, including
	 * for null. Where two types share a code, as JIANGXI11XUAN5 and JIANGXI_N11X5 do with
	 * "jiangxi_n11x5", the one earlier in LotteryType.values() is returned.
	 */
	public static LotteryType findTypeByCode(String code) {
		LotteryType result = LotteryType.UNKNOW;

		// Each iteration calls getConfig, so a single lookup may build a config and 18 trend
		// blocks for every enum value before it finds a match.
		for (LotteryType type : LotteryBase.LotteryType.values()) {
			LotteryConfig2 config = getConfig(type);
			// The null check is needed because getConfig returns null for UNKNOW and for any type
			// it has no branch for.
			if ((config != null) && (config.code.equals(code))) {
				result = type;
				break;
			}
		}
		return result;
	}

	/**
	 * Kinds of trend section; UNKNOW is the default held by a TrendBlock built with no arguments.
	 */
	public static enum TrendBlockType {
		UNKNOW, WINNUMDISTRIBUTION, ODDEVEN, PRIMEPAY, NUM_N_SYNTHESIZE, RED_AC, RED_AND_SYNTHESIZE, NUM012, BLUE_SYNTHESIZE, SPAN_SYNTHESIZE, RED_THREE_REGION, RED_FIVE_REGION, RED_SEVEN_REGION, RED_JMSHT, BLUE_MOD4, RED_HEAD_TAIL, RED_N_MISS, BLUE_N_MISS, REDS_NEXT_BLUE, BLUE_AND_SYNTHESIZE;
	}

	/**
	 * One trend section: its kind plus the Chinese heading shown for it. The no-argument form
	 * keeps UNKNOW and an empty name.
	 */
	public static class TrendBlock {
		public TrendBlockType type = TrendBlockType.UNKNOW;
		public String name = "";

		public TrendBlock() {

		}

		public TrendBlock(TrendBlockType type, String name) {
			super();
			this.type = type;
			this.name = name;
		}
	}

	/**
	 * Settings for one lottery, built only by getConfig in this class. Which constructor is used
	 * decides the derived fields, so the same numbers can mean different things: in the 7-argument
	 * form the fifth number is redCountFlag, while in the 5- and 6-argument forms it is redRange.
	 */
	public static class LotteryConfig2 {
		public String code = "";
		public String name = "";
		public int sequence = 0;
		public int redPickCount = 0;
		public int bluePickCount = 0;
		/**
		 * Set to 1 by the 5- and 6-argument constructors; the 7-argument constructor takes it as a
		 * parameter, and getConfig passes 0 for the digit lotteries and 1 for the kuai3 games and
		 * 泳坛夺金. isSingleZone treats 0 together with a positive variant as "not single zone".
		 */
		public int redCountFlag = 0;
		public int redRange = 0;
		/**
		 * 0 from the 5-argument constructor, 1 from the 6-argument one, and a copy of redCountFlag
		 * from the 7-argument one; 黑龙江P62 sets it after construction.
		 */
		public int redCopy = 0;
		public int blueRange = 0;
		/**
		 * Stays 0 except for 七乐彩, where getConfig sets it to 1; isPlayable requires it to be 0 or
		 * less.
		 */
		public int specialFlag = 0;
		/**
		 * Non-zero only through the 7-argument constructor, where getConfig passes the count of
		 * drawn numbers, e.g. 3 for 福彩3D and 7 for 七星彩. Any positive value makes isPlayable false.
		 */
		public int variant = 0;
		public boolean enabled = false;
		/**
		 * Trend sections in display order, filled by addBlocks; extras is never filled in this
		 * class.
		 */
		public ArrayList<TrendBlock> blocks = new ArrayList<TrendBlock>();
		public ArrayList<Object> extras = new ArrayList<Object>();

		public LotteryConfig2() {
		}

		/**
		 * Single-pool form: redCountFlag is fixed at 1 and redCopy, blueRange and variant at 0.
		 * E.g. ("qilecai", "七乐彩", 7, 0, 30) gives 7 numbers picked from a pool of 30 and no blue
		 * pool.
		 */
		public LotteryConfig2(String code, String name, int redPickCount, int bluePickCount, int redRange) {
			super();
			this.code = code;
			this.name = name;
			this.redPickCount = redPickCount;
			this.bluePickCount = bluePickCount;
			this.redRange = redRange;
			this.redCountFlag = 1;
			this.redCopy = 0;
			this.blueRange = 0;
			this.variant = 0;
		}

		/**
		 * Two-pool form: redCopy becomes 1 and the blue pool size is given. E.g. 双色球 (6, 1, 33,
		 * 16) gives 6 red numbers from 33 and 1 blue number from 16.
		 */
		public LotteryConfig2(String code, String name, int redPickCount, int bluePickCount, int redRange, int blueRange) {
			super();
			this.code = code;
			this.name = name;
			this.redPickCount = redPickCount;
			this.bluePickCount = bluePickCount;
			this.redCountFlag = 1;
			this.redRange = redRange;
			this.redCopy = 1;
			this.blueRange = blueRange;
			this.variant = 0;
		}

		/**
		 * Digit form: redCopy copies redCountFlag and blueRange copies redRange. E.g. 福彩3D (3, 0,
		 * 0, 9, 3) gives redPickCount 3, redCountFlag 0, redRange 9, redCopy 0, blueRange 9 and
		 * variant 3.
		 */
		public LotteryConfig2(String code, String name, int redPickCount, int bluePickCount, int redCountFlag, int redRange, int variant) {
			super();
			this.code = code;
			this.name = name;
			this.redPickCount = redPickCount;
			this.bluePickCount = bluePickCount;
			this.redCountFlag = redCountFlag;
			this.redRange = redRange;
			this.redCopy = this.redCountFlag;
			this.blueRange = this.redRange;
			this.variant = variant;
		}

		/**
		 * Appends in the order given and skips null arguments, so the order of the blocks in each
		 * getConfig call is the order of the list.
		 */
		public void addBlocks(TrendBlock... blocks) {
			for (int i = 0; i < blocks.length; i++) {
				TrendBlock block = blocks[i];

				if (block != null) {
					this.blocks.add(block);
				}
			}
		}

		/**
		 * True only when all three hold: no variant, at least one blue number, and no special
		 * flag. 双色球 (variant 0, bluePickCount 1, specialFlag 0) passes. 东方6+1 has a blue number
		 * but variant 6, so it fails. 七乐彩 fails on both bluePickCount and specialFlag. The config
		 * must not be null.
		 */
		public static boolean isPlayable(LotteryConfig2 config) {
			boolean result = false;

			if ((config.variant <= 0) && (config.bluePickCount > 0) && (config.specialFlag <= 0)) {
				result = true;
			}
			return result;
		}
	}

	/**
	 * A chain of type checks that returns a newly built config on every call, so callers may
	 * change the result without affecting later calls. UNKNOW, and any type with no branch, yield
	 * null.
	 */
	public static LotteryConfig2 getConfig(LotteryType type) {

		// All 18 blocks are created on each call, whether or not the chosen branch uses them; each
		// config therefore gets its own block objects, and no branch lists the same block twice.
		TrendBlock block0 = new TrendBlock(TrendBlockType.WINNUMDISTRIBUTION, "基本分布");
		TrendBlock block1 = new TrendBlock(TrendBlockType.ODDEVEN, "奇偶分布");
		TrendBlock block2 = new TrendBlock(TrendBlockType.PRIMEPAY, "质合分布");
		TrendBlock block3 = new TrendBlock(TrendBlockType.NUM_N_SYNTHESIZE, "第N位");
		TrendBlock block4 = new TrendBlock(TrendBlockType.RED_AC, "红球AC值");
		TrendBlock block5 = new TrendBlock(TrendBlockType.RED_AND_SYNTHESIZE, "和值综合");
		TrendBlock block6 = new TrendBlock(TrendBlockType.NUM012, "012路");
		TrendBlock block7 = new TrendBlock(TrendBlockType.BLUE_SYNTHESIZE, "蓝号综合");
		TrendBlock block8 = new TrendBlock(TrendBlockType.SPAN_SYNTHESIZE, "跨度综合");
		TrendBlock block9 = new TrendBlock(TrendBlockType.RED_THREE_REGION, "三区分布");
		TrendBlock block10 = new TrendBlock(TrendBlockType.RED_JMSHT, "五行分布");
		TrendBlock block11 = new TrendBlock(TrendBlockType.RED_HEAD_TAIL, "红球首尾");
		TrendBlock block12 = new TrendBlock(TrendBlockType.RED_FIVE_REGION, "五区分布");
		TrendBlock block13 = new TrendBlock(TrendBlockType.RED_SEVEN_REGION, "七区分布");
		TrendBlock block14 = new TrendBlock(TrendBlockType.RED_N_MISS, "红球遗漏");
		TrendBlock block15 = new TrendBlock(TrendBlockType.BLUE_N_MISS, "蓝球遗漏");
		TrendBlock block16 = new TrendBlock(TrendBlockType.REDS_NEXT_BLUE, "蓝中上红");
		TrendBlock block17 = new TrendBlock(TrendBlockType.BLUE_AND_SYNTHESIZE, "蓝球和值");

		LotteryConfig2 config = null;
		if (type == LotteryType.UNKNOW) {
			// unknown types have no configuration
		} else if (type == LotteryType.SHUANGSEQIU) {
			// 15 sections in this order, with 五行分布 placed before 三区分布 and 蓝号综合 last; bluePickCount
			// 1 and variant 0 make isPlayable true.
			config = new LotteryConfig2("shuangseqiu", "双色球", 6, 1, 33, 16);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8, block10, block9, block11, block14, block15, block16, block7);
		} else if (type == LotteryType.FUCAI3D) {
			// The digit form gives redCountFlag 0 and variant 3, so isPlayable and isSingleZone
			// are both false. The same values are used for the 试机号 and 新3D entries that follow.
			config = new LotteryConfig2("fucai3d", "福彩3D", 3, 0, 0, 9, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.FUCAI3DSHIJIHAO) {
			config = new LotteryConfig2("fucai3dshijihao", "福彩3D试机号", 3, 0, 0, 9, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.XIN3D) {
			config = new LotteryConfig2("xin3d", "新3D", 3, 0, 0, 9, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.QILECAI) {
			config = new LotteryConfig2("qilecai", "七乐彩", 7, 0, 30);
			// Set after construction because no constructor takes it; this is the only branch that
			// sets it, and it adds 三区分布 and 红球首尾 to the usual eight sections.
			config.specialFlag = 1;
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8, block9, block11);
		} else if (type == LotteryType.DALETOU) {
			// The largest list, with 17 sections; it is the only config that uses 五区分布, 七区分布 and
			// 蓝球和值.
			config = new LotteryConfig2("daletou", "大乐透", 5, 2, 35, 12);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8, block12, block13, block10, block11, block14, block15, block16, block17, block7);
		} else if (type == LotteryType.QIXINGCAI) {
			config = new LotteryConfig2("n7xingcai", "七星彩", 7, 0, 0, 9, 7);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.PAILIE3) {
			config = new LotteryConfig2("pailie3", "排列三", 3, 0, 0, 9, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.PAILIE5) {
			config = new LotteryConfig2("pailie5", "排列五", 5, 0, 0, 9, 5);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHENGFUCAI) {
			// All zeros go to the 7-argument constructor, so redCountFlag, redRange and variant
			// are all 0. The four football pools share this shape.
			config = new LotteryConfig2("n14changshengfucai", "14场胜负彩", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.RENXUANJIU) {
			config = new LotteryConfig2("renxuan9chang", "任选9场", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SICHANGJINQIU) {
			config = new LotteryConfig2("n4changjinqiucai", "四场进球", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.LIUCHANGBAN) {
			config = new LotteryConfig2("n6changbanquanchang", "6场半全场", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.FUCAI15XUAN5) {
			config = new LotteryConfig2("huadong_fucai15x5", "华东福彩15选5", 5, 0, 15);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.DONGFANG6JIA1) {
			// Digit form with one blue number: bluePickCount 1 but variant 6, so isPlayable is
			// false.
			config = new LotteryConfig2("huadong_dongfang6jia1", "东方6+1", 6, 1, 0, 9, 6);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.BEIJINGTICAI33XUAN7) {
			config = new LotteryConfig2("beijing_ticai33x7", "北京体彩33选7", 7, 0, 33);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHANGHAITIANTIANCAIXUAN4) {
			config = new LotteryConfig2("shanghai_fucaitiantiancaixuan4", "福彩天天彩选4", 4, 0, 0, 9, 4);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JIANGSUTICAI7WEISHU) {
			config = new LotteryConfig2("jiangsu_ticai7weishu", "江苏体彩7位数", 7, 0, 0, 9, 7);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.ZHEJIANGTICAI6JIA1) {
			config = new LotteryConfig2("zhejiang_ticai6jia1", "浙江体彩6加1", 6, 1, 0, 9, 6);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.ZHEJIANG20XUAN5) {
			config = new LotteryConfig2("zhejiang_ticai20x5", "浙江体彩20选5", 5, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.FUJIAN36XUAN7) {
			config = new LotteryConfig2("fujian_fujian36x7", "福建36选7", 7, 0, 36);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.FUJIAN22XUAN5) {
			config = new LotteryConfig2("fujian_ticai22x5", "福建体彩22选5", 5, 0, 22);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.FUJIAN31XUAN7) {
			config = new LotteryConfig2("fujian_ticai31x7", "福建体彩31选7", 7, 0, 31);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUANGDONG36XUAN7) {
			// Two-pool form with both pools sized 36; bluePickCount 1 and variant 0 make
			// isPlayable true.
			config = new LotteryConfig2("guangdong_fucai36x7", "广东福彩36选7", 6, 1, 36, 36);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUNAGDONG26XUAN5) {
			config = new LotteryConfig2("guangdong_fucai26x5", "广东福彩26选5", 5, 0, 26);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUANGDONGHAOCAI1) {
			// Seven sections only: this is the one branch without 跨度综合.
			config = new LotteryConfig2("guangdong_nanyuefengcaihaocai1", "南粤风采好彩1", 4, 0, 36);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6);
		} else if (type == LotteryType.SHENZHENFENGCAI) {
			config = new LotteryConfig2("shenzhen_shenzhenfengcai", "深圳风采", 7, 0, 35);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUANGXISHUANGCAI) {
			config = new LotteryConfig2("guangxifucaikuaileshuangcai", "广西福彩快乐双彩", 6, 1, 24, 24);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HEILONGJIANG6JIA1) {
			config = new LotteryConfig2("heilongjiang_ticai6jia1", "黑龙江体彩6+1", 6, 1, 0, 9, 6);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HEILONGJIANG22XUAN5) {
			config = new LotteryConfig2("heilongjiang_fucai22x5", "福彩22选5", 5, 0, 22);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HEILONGJIANGP62) {
			config = new LotteryConfig2("heilongjiang_fucaip62", "黑龙江P62", 6, 1, 0, 9, 6);
			// From the 7-argument constructor, redCopy was already 0 and blueRange was 9; so after
			// these two lines only blueRange actually changes, from 9 to 1.
			config.redCopy = 0;
			config.blueRange = 1;
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HEILONGJIANG36XUAN7) {
			config = new LotteryConfig2("heilongjiang_fucai36x7", "黑龙江36选7", 7, 0, 36);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.LIAONING35XUAN7) {
			config = new LotteryConfig2("liaoning_fucai35x7", "辽宁35选7", 7, 0, 35);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YANZHAOFENG20XUAN5) {
			config = new LotteryConfig2("hebei_yanzhaofengcai20x5", "燕赵风采20选5", 5, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YANZHAOFENGPAILIE7) {
			config = new LotteryConfig2("hebei_yanzhaofengcaipailie7", "燕赵风采排列7", 7, 0, 0, 9, 7);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YANZHAOFENGPAILIE5) {
			config = new LotteryConfig2("hebei_yanzhaofengcaipailie5", "燕赵风采排列5", 5, 0, 0, 9, 5);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YANZHAOFENGHAOYUNCAI2) {
			config = new LotteryConfig2("hebei_yanzhaofengcaihaoyuncai2", "燕赵风采好运彩2", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YANZHAOFENGHAOYUNCAI3) {
			config = new LotteryConfig2("hebei_yanzhaofengcaihaoyuncai3", "燕赵风采好运彩3", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.ZHONGYUANFENG22XUAN5) {
			config = new LotteryConfig2("henan_zhongyuanfengcai22x5", "中原风采22选5", 5, 0, 22);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.CHUTIANFENG22XUAN5) {
			config = new LotteryConfig2("hubei_chutianfengcai22x5", "楚天风采22选5", 5, 0, 22);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.QILUFENG23XUAN5) {
			config = new LotteryConfig2("shandong_qilufengcai23x5", "齐鲁风采23选5", 5, 0, 23);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YUNNANTIANTIANLE) {
			config = new LotteryConfig2("yunguichuantiantianle", "云贵川天天乐", 5, 0, 22);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.XINJIANG25XUAN7) {
			config = new LotteryConfig2("xinjiang_xinjiangfengcai25x7", "新疆风采25选7", 7, 0, 25);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.XINJIANG35XUAN7) {
			config = new LotteryConfig2("xinjiang_xinjiangfengcai35x7", "新疆风采35选7", 7, 0, 35);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.XINJIANG18XUAN7) {
			config = new LotteryConfig2("xinjiang_xinjiangfengcai18x7", "新疆风采18选7", 7, 0, 18);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.ANHUI25XUAN5) {
			config = new LotteryConfig2("anhui_fucai25x5", "安徽福彩25选5", 5, 0, 25);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HAINAN4JIA1) {
			config = new LotteryConfig2("hainan_hainan4jia1", "海南4+1", 4, 1, 0, 9, 4);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.CHONGQINGSHISHICAI) {
			config = new LotteryConfig2("chongqing_shishicai", "重庆时时彩", 5, 0, 0, 9, 5);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.CHONGQING11XUAN5) {
			config = new LotteryConfig2("chongqing_chongqing11x5", "重庆11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.CHONGQINGNONGCHANG) {
			config = new LotteryConfig2("chongqing_xingyunnongchang", "重庆幸运农场", 5, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHANGHAISHISHILE) {
			config = new LotteryConfig2("shanghai_shishile", "上海时时乐", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHANGHAI11XUAN5) {
			config = new LotteryConfig2("shanghai_n11x5", "上海11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JIANGXI11XUAN5) {
			config = new LotteryConfig2("jiangxi_n11x5", "江西11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.AN_HUI_N11X5) {
			config = new LotteryConfig2("anhui_n11x5", "安徽11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.FU_JIAN_N11X5) {
			config = new LotteryConfig2("fujian_n11x5", "福建11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUI_ZHOU_11X5) {
			config = new LotteryConfig2("guizhou_n11x5", "贵州11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.BEI_JING_11X5) {
			config = new LotteryConfig2("beijing_n11x5", "北京11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HE_BEI_11X5) {
			config = new LotteryConfig2("hebei_n11x5", "河北11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HEI_LONGJIANG_11X5) {
			config = new LotteryConfig2("heilongjiang_11x5", "黑龙江11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HE_NAN_N11X5) {
			config = new LotteryConfig2("henan_n11x5", "河南11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HU_BEI_11X5) {
			config = new LotteryConfig2("hubei_n11x5", "湖北11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUANG_XI_11X5) {
			config = new LotteryConfig2("guangxi_n11x5", "广西11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JIANG_SU_11X5) {
			config = new LotteryConfig2("jiangsu_n11x5", "江苏11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JI_LIN_11X5) {
			config = new LotteryConfig2("jilin_n11x5", "吉林11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.LIAO_NING_11X5) {
			config = new LotteryConfig2("liaoning_n11x5", "辽宁11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.NEI_MENG_GU_11X5) {
			config = new LotteryConfig2("neimenggu_n11x5", "内蒙古11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.QING_HAI_11X5) {
			config = new LotteryConfig2("qinghai_11x5", "青海11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHAN_XI_11X5) {
			config = new LotteryConfig2("shanxi4_n11x5", "陕西11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SH_AN_XI_11X5) {
			config = new LotteryConfig2("shanxi_n11x5", "山西11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.TIAN_JIN_11x5) {
			config = new LotteryConfig2("tianjin_n11x5", "天津11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.NING_XIA_11X5) {
			config = new LotteryConfig2("ningxia_n11x5", "宁夏11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YUN_NAN_11X5) {
			config = new LotteryConfig2("yunnan_11x5", "云南11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.XIN_JIANG_11X5) {
			config = new LotteryConfig2("xinjiang_n11x5", "新疆11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.ZHE_JIANG_11X5) {
			config = new LotteryConfig2("zhejiang_n11x5", "浙江11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.LIAO_NING_KUAILE12) {
			config = new LotteryConfig2("liaoning_kuaile12", "辽宁快乐12", 5, 0, 12);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SI_CHUAN_KUAILE12) {
			config = new LotteryConfig2("sichuan_kuaile12", "四川快乐12", 5, 0, 12);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.ZHE_JIANG_KUAILE12) {
			config = new LotteryConfig2("zhejiang_kuailecai", "浙江快乐12", 5, 0, 12);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JIANGXISHISHILE) {
			config = new LotteryConfig2("jiangxi_shishicai", "江西时时彩", 5, 0, 0, 9, 5);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.CAI11YUNDUOJIN) {
			config = new LotteryConfig2("shandong_11yunduojin", "十一运夺金", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHANDONGQUNYINGHUI) {
			config = new LotteryConfig2("shandong_shandongqunyinghui", "山东群英会", 5, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.KUAILEPUKE3) {
			config = new LotteryConfig2("shandong_kuailepuke3", "快乐扑克3", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.KUAILE8) {
			config = new LotteryConfig2("beijing_kuaile8", "快乐8", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.PK10) {
			config = new LotteryConfig2("beijing_pkshi", "PK拾", 0, 0, 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YONGTANDUOJIN) {
			// Digit form with redCountFlag 1: redRange 8, redCopy 1, blueRange 8, variant 4.
			config = new LotteryConfig2("shanxi_yongtanduojin", "泳坛夺金", 4, 0, 1, 8, 4);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUANGDONG11XUAN5) {
			config = new LotteryConfig2("guangdong_n11x5", "广东11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUANGDONGKUAILESHIFEN) {
			config = new LotteryConfig2("guangdong_kuaileshifen", "广东快乐十分", 8, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUANGXIKUAILESHIFEN) {
			config = new LotteryConfig2("guangxi_kuaileshifen", "广西快乐十分", 5, 0, 21);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HUNANKUAILESHIFEN) {
			config = new LotteryConfig2("hunan_kuaileshifen", "湖南快乐十分", 8, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.TIANJINKUAILESHIFEN) {
			config = new LotteryConfig2("tianjin_kuaileshifen", "天津快乐十分", 8, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HEILONGJIANGKUAILESHIFEN) {
			config = new LotteryConfig2("heilongjiang_kuaileshifen", "黑龙江快乐十分", 8, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHANXI4KUAILESHIFEN) {
			config = new LotteryConfig2("shanxi_kuaileshifen", "陕西快乐十分", 8, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHANXIKUAILESHIFEN) {
			config = new LotteryConfig2("shanxikuaileshifen", "山西快乐十分", 8, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YUNNANKUAILESHIFEN) {
			config = new LotteryConfig2("yunnan_kuaileshifen", "云南快乐十分", 8, 0, 20);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HUNANXINGYUNSAICHE) {
			// The 5-argument form with zeros: redCountFlag 1 and no pools, unlike the all-zero
			// 7-argument entries.
			config = new LotteryConfig2("hunan_xingyunsaiche", "湖南幸运赛车", 0, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HAINAN8XUAN3) {
			config = new LotteryConfig2("hunan_n8x3", "海南8选3", 3, 0, 8);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUANGXIKUAI3) {
			// Each kuai3 entry from here on uses (3, 0, 1, 6, 3): 3 numbers, redCountFlag 1,
			// redRange 6, redCopy 1, blueRange 6, variant 3. Since redCountFlag is not 0, the last
			// clause of isSingleZone does not exclude them.
			config = new LotteryConfig2("guangxi_kuai3", "广西快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JILINXINKUAI3) {
			config = new LotteryConfig2("jilin_xinkuai3", "吉林新快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JIANGSULAOKUAI3) {
			config = new LotteryConfig2("jiangsu_laokuai3", "江苏老快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.ANHUILEKUAI3) {
			config = new LotteryConfig2("anhui_lekuai3", "安徽乐快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.NEIMENGGUKUAI3) {
			config = new LotteryConfig2("neimenggu_kuai3", "内蒙古快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.BEIJINGKUAI3) {
			config = new LotteryConfig2("beijing_kuai3", "北京快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.FUJIANKUAI3) {
			config = new LotteryConfig2("fujian_kuai3", "福建快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.SHANGHAIKUAI3) {
			config = new LotteryConfig2("shanghai_kuai3", "上海快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GANSUKUAI3) {
			config = new LotteryConfig2("gansu_kuai3", "甘肃快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HEBEIKUAI3) {
			config = new LotteryConfig2("hebei_kuai3", "河北快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HENANKUAI3) {
			config = new LotteryConfig2("henan_kuai3", "河南快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.QINGHAIKUAI3) {
			config = new LotteryConfig2("qinghai_kuai3", "青海快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GUIZHOUKUAI3) {
			config = new LotteryConfig2("guizhou_kuai3", "贵州快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JIANG_XI_KUAI_3) {
			config = new LotteryConfig2("jiangxi_kuai3", "江西快3", 3, 0, 1, 6, 3);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HUBEI_FUCAI30XUAN5) {
			config = new LotteryConfig2("hubei_fucai30xuan5", "湖北福彩30选5", 5, 0, 30);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.TIANJINSHISHICAI) {
			// Built with the 5-argument form (redCountFlag 1, variant 0), so among isSingleZone's
			// checks only isPositionLottery, through the "shishicai" substring, keeps this and the
			// next four 时时彩 entries out.
			config = new LotteryConfig2("tianjin_shishicai", "天津时时彩", 5, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.XINJIANGSHISHICAI) {
			config = new LotteryConfig2("xinjiang_shishicai", "新疆时时彩", 5, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.NEIMENGGUSHISHICAI) {
			config = new LotteryConfig2("neimenggu_shishicai", "内蒙古时时彩", 5, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.YUNNANSHISHICAI) {
			config = new LotteryConfig2("yunnan_shishicai", "云南时时彩", 5, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JILINSHISHICAI) {
			config = new LotteryConfig2("jilin_shishicai", "吉林时时彩", 5, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.HUBEIKUAI3) {
			// Unlike the other kuai3 entries, it uses the 5-argument form, so variant is 0,
			// redCountFlag 1 and redRange 0.
			config = new LotteryConfig2("hubei_kuai3", "湖北快3", 3, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.GAN_SU_11X5) {
			config = new LotteryConfig2("gansu_n11x5", "甘肃11选5", 5, 0, 0);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		} else if (type == LotteryType.JIANGXI_N11X5) {
			// Shares the code "jiangxi_n11x5" with JIANGXI11XUAN5. findTypeByCode returns
			// whichever of the two comes first in LotteryType.values(), so getNameByCode gives
			// that type's name for this code.
			config = new LotteryConfig2("jiangxi_n11x5", "新11选5", 5, 0, 11);
			config.addBlocks(block0, block1, block2, block3, block4, block5, block6, block8);
		}
		// Stays null for UNKNOW and for any type that no branch above matched.
		return config;
	}

}
