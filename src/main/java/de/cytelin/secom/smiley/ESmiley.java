/*
 * Maps each emoji this program supports to an Android drawable id, the UTF-16 text that stands for
 * it, and an ESmileyGroup tag. Every constant stores a main drawable id, an optional second
 * drawable id, a parse code, and its group. Each parse code is written as exactly one surrogate
 * pair, so it is two chars long. Constants built with the three-arg constructor leave the second
 * id at 0, and getPreRessourceId resolves that to the main id when it is read. getAllFromGroup
 * filters values() by group and keeps declaration order, so where a constant sits in this file
 * fixes where it appears in its group's list. Only the two private constructors write fields, and
 * nothing changes after class initialization.
 */
package de.cytelin.secom.smiley;

import de.syvolio.R;

import java.util.ArrayList;

/**
 * The declaration order below is the only ordering this enum has. values(), ordinal() and every
 * list from getAllFromGroup follow it. Moving or inserting a constant shifts the ordinal of every
 * constant after it and changes its position in its group's list, even when no code point,
 * drawable or group changes. Nothing here sorts by code point, by name or by group.
 */
public enum ESmiley
{
	/**
	 * Three-arg parse codes decode by the UTF-16 rule: code point = 0x10000 + (high - 0xD800) *
	 * 0x400 + (low - 0xDC00). With high D83D this reduces to 0x1F400 + (low - 0xDC00). For this
	 * first entry that is 0x1F400 + (0xDE00 - 0xDC00) = 0x1F600, the same hex as the name suffix.
	 * Because low surrogates run from DC00 to DFFF, every D83D entry lies between U+1F400 and
	 * U+1F7FF.
	 */
	S_1f600(R.drawable.smiley_org_no_1f600, "\uD83D\uDE00", ESmileyGroup.NORMAL),
	S_1f601(R.drawable.smiley_org_no_1f601, "\uD83D\uDE01", ESmileyGroup.NORMAL),
	S_1f602(R.drawable.smiley_org_no_1f602, "\uD83D\uDE02", ESmileyGroup.NORMAL),
	S_1f603(R.drawable.smiley_org_no_1f603, "\uD83D\uDE03", ESmileyGroup.NORMAL),
	S_1f604(R.drawable.smiley_org_no_1f604, "\uD83D\uDE04", ESmileyGroup.NORMAL),
	S_1f605(R.drawable.smiley_org_no_1f605, "\uD83D\uDE05", ESmileyGroup.NORMAL),
	S_1f606(R.drawable.smiley_org_no_1f606, "\uD83D\uDE06", ESmileyGroup.NORMAL),
	S_1f607(R.drawable.smiley_org_no_1f607, "\uD83D\uDE07", ESmileyGroup.NORMAL),
	S_1f608(R.drawable.smiley_org_no_1f608, "\uD83D\uDE08", ESmileyGroup.NORMAL),
	S_1f609(R.drawable.smiley_org_no_1f609, "\uD83D\uDE09", ESmileyGroup.NORMAL),
	/**
	 * Name suffixes use lowercase hex while the escapes use uppercase. Java reads the hex digits
	 * of a unicode escape case-insensitively, so DE0A and de0a are the same char. Traced: 0x1F400
	 * + (0xDE0A - 0xDC00) = 0x1F400 + 0x20A = 0x1F60A, which matches the suffix 1f60a.
	 */
	S_1f60a(R.drawable.smiley_org_no_1f60a, "\uD83D\uDE0A", ESmileyGroup.NORMAL),
	S_1f60b(R.drawable.smiley_org_no_1f60b, "\uD83D\uDE0B", ESmileyGroup.NORMAL),
	S_1f60c(R.drawable.smiley_org_no_1f60c, "\uD83D\uDE0C", ESmileyGroup.NORMAL),
	S_1f60d(R.drawable.smiley_org_no_1f60d, "\uD83D\uDE0D", ESmileyGroup.NORMAL),
	S_1f60e(R.drawable.smiley_org_no_1f60e, "\uD83D\uDE0E", ESmileyGroup.NORMAL),
	S_1f60f(R.drawable.smiley_org_no_1f60f, "\uD83D\uDE0F", ESmileyGroup.NORMAL),
	S_1f610(R.drawable.smiley_org_no_1f610, "\uD83D\uDE10", ESmileyGroup.NORMAL),
	S_1f611(R.drawable.smiley_org_no_1f611, "\uD83D\uDE11", ESmileyGroup.NORMAL),
	S_1f612(R.drawable.smiley_org_no_1f612, "\uD83D\uDE12", ESmileyGroup.NORMAL),
	S_1f613(R.drawable.smiley_org_no_1f613, "\uD83D\uDE13", ESmileyGroup.NORMAL),
	S_1f614(R.drawable.smiley_org_no_1f614, "\uD83D\uDE14", ESmileyGroup.NORMAL),
	S_1f615(R.drawable.smiley_org_no_1f615, "\uD83D\uDE15", ESmileyGroup.NORMAL),
	S_1f616(R.drawable.smiley_org_no_1f616, "\uD83D\uDE16", ESmileyGroup.NORMAL),
	S_1f617(R.drawable.smiley_org_no_1f617, "\uD83D\uDE17", ESmileyGroup.NORMAL),
	S_1f618(R.drawable.smiley_org_no_1f618, "\uD83D\uDE18", ESmileyGroup.NORMAL),
	S_1f619(R.drawable.smiley_org_no_1f619, "\uD83D\uDE19", ESmileyGroup.NORMAL),
	S_1f61a(R.drawable.smiley_org_no_1f61a, "\uD83D\uDE1A", ESmileyGroup.NORMAL),
	S_1f61b(R.drawable.smiley_org_no_1f61b, "\uD83D\uDE1B", ESmileyGroup.NORMAL),
	S_1f61c(R.drawable.smiley_org_no_1f61c, "\uD83D\uDE1C", ESmileyGroup.NORMAL),
	S_1f61d(R.drawable.smiley_org_no_1f61d, "\uD83D\uDE1D", ESmileyGroup.NORMAL),
	S_1f61e(R.drawable.smiley_org_no_1f61e, "\uD83D\uDE1E", ESmileyGroup.NORMAL),
	S_1f61f(R.drawable.smiley_org_no_1f61f, "\uD83D\uDE1F", ESmileyGroup.NORMAL),
	S_1f620(R.drawable.smiley_org_no_1f620, "\uD83D\uDE20", ESmileyGroup.NORMAL),
	S_1f621(R.drawable.smiley_org_no_1f621, "\uD83D\uDE21", ESmileyGroup.NORMAL),
	S_1f622(R.drawable.smiley_org_no_1f622, "\uD83D\uDE22", ESmileyGroup.NORMAL),
	S_1f623(R.drawable.smiley_org_no_1f623, "\uD83D\uDE23", ESmileyGroup.NORMAL),
	S_1f624(R.drawable.smiley_org_no_1f624, "\uD83D\uDE24", ESmileyGroup.NORMAL),
	S_1f625(R.drawable.smiley_org_no_1f625, "\uD83D\uDE25", ESmileyGroup.NORMAL),
	S_1f626(R.drawable.smiley_org_no_1f626, "\uD83D\uDE26", ESmileyGroup.NORMAL),
	S_1f627(R.drawable.smiley_org_no_1f627, "\uD83D\uDE27", ESmileyGroup.NORMAL),
	S_1f628(R.drawable.smiley_org_no_1f628, "\uD83D\uDE28", ESmileyGroup.NORMAL),
	S_1f629(R.drawable.smiley_org_no_1f629, "\uD83D\uDE29", ESmileyGroup.NORMAL),
	S_1f62a(R.drawable.smiley_org_no_1f62a, "\uD83D\uDE2A", ESmileyGroup.NORMAL),
	S_1f62b(R.drawable.smiley_org_no_1f62b, "\uD83D\uDE2B", ESmileyGroup.NORMAL),
	S_1f62c(R.drawable.smiley_org_no_1f62c, "\uD83D\uDE2C", ESmileyGroup.NORMAL),
	S_1f62d(R.drawable.smiley_org_no_1f62d, "\uD83D\uDE2D", ESmileyGroup.NORMAL),
	S_1f62e(R.drawable.smiley_org_no_1f62e, "\uD83D\uDE2E", ESmileyGroup.NORMAL),
	S_1f62f(R.drawable.smiley_org_no_1f62f, "\uD83D\uDE2F", ESmileyGroup.NORMAL),
	S_1f630(R.drawable.smiley_org_no_1f630, "\uD83D\uDE30", ESmileyGroup.NORMAL),
	S_1f631(R.drawable.smiley_org_no_1f631, "\uD83D\uDE31", ESmileyGroup.NORMAL),
	S_1f632(R.drawable.smiley_org_no_1f632, "\uD83D\uDE32", ESmileyGroup.NORMAL),
	S_1f633(R.drawable.smiley_org_no_1f633, "\uD83D\uDE33", ESmileyGroup.NORMAL),
	S_1f634(R.drawable.smiley_org_no_1f634, "\uD83D\uDE34", ESmileyGroup.NORMAL),
	S_1f635(R.drawable.smiley_org_no_1f635, "\uD83D\uDE35", ESmileyGroup.NORMAL),
	S_1f636(R.drawable.smiley_org_no_1f636, "\uD83D\uDE36", ESmileyGroup.NORMAL),
	S_1f637(R.drawable.smiley_org_no_1f637, "\uD83D\uDE37", ESmileyGroup.NORMAL),
	S_1f638(R.drawable.smiley_org_no_1f638, "\uD83D\uDE38", ESmileyGroup.NORMAL),
	S_1f639(R.drawable.smiley_org_no_1f639, "\uD83D\uDE39", ESmileyGroup.NORMAL),
	S_1f63a(R.drawable.smiley_org_no_1f63a, "\uD83D\uDE3A", ESmileyGroup.NORMAL),
	S_1f63b(R.drawable.smiley_org_no_1f63b, "\uD83D\uDE3B", ESmileyGroup.NORMAL),
	S_1f63c(R.drawable.smiley_org_no_1f63c, "\uD83D\uDE3C", ESmileyGroup.NORMAL),
	S_1f63d(R.drawable.smiley_org_no_1f63d, "\uD83D\uDE3D", ESmileyGroup.NORMAL),
	S_1f63e(R.drawable.smiley_org_no_1f63e, "\uD83D\uDE3E", ESmileyGroup.NORMAL),
	S_1f63f(R.drawable.smiley_org_no_1f63f, "\uD83D\uDE3F", ESmileyGroup.NORMAL),
	/**
	 * This is the last entry of NORMAL's first run, which holds 65 contiguous constants from
	 * U+1F600 to U+1F640 with low surrogates DE00 to DE40. No constant anywhere in the enum covers
	 * U+1F641 to U+1F644. As a result, the next NORMAL entry in the group list, S_1f645, comes
	 * after a gap of four code points.
	 */
	S_1f640(R.drawable.smiley_org_no_1f640, "\uD83D\uDE40", ESmileyGroup.NORMAL),
	/**
	 * SYVOLIO entries use the four-arg constructor, so each carries its own _pre drawable. All of
	 * their parse codes share the high surrogate D800, so they decode to 0x10200 plus the two hex
	 * digits of the name. For example, S_0a gives 0x10000 + 0 * 0x400 + (0xDE0A - 0xDC00) =
	 * 0x1020A. That span, 0x10200 to 0x1024F, lies far below the 0x1F000-and-up code points of
	 * every other entry, so the two families cannot share a parse code. The constants here are not
	 * in numeric order, and getAllFromGroup(SYVOLIO) keeps this order, starting with S_0a, S_0b,
	 * S_0d.
	 */
	S_0a(R.drawable.smiley_no_0a, R.drawable.smiley_no_0a_pre, "\uD800\uDE0A", ESmileyGroup.SYVOLIO),
	/**
	 * Four-arg entries take the main drawable first and the _pre drawable second. Both arguments
	 * are plain ints, so swapping them still compiles, and the only symptom is that getRessourceId
	 * and getPreRessourceId return each other's image. This parse code decodes to 0x10000 + 0 *
	 * 0x400 + (0xDE0B - 0xDC00) = 0x1020B.
	 */
	S_0b(R.drawable.smiley_no_0b, R.drawable.smiley_no_0b_pre, "\uD800\uDE0B", ESmileyGroup.SYVOLIO),
	S_0d(R.drawable.smiley_no_0d, R.drawable.smiley_no_0d_pre, "\uD800\uDE0D", ESmileyGroup.SYVOLIO),
	S_1b(R.drawable.smiley_no_1b, R.drawable.smiley_no_1b_pre, "\uD800\uDE1B", ESmileyGroup.SYVOLIO),
	S_1d(R.drawable.smiley_no_1d, R.drawable.smiley_no_1d_pre, "\uD800\uDE1D", ESmileyGroup.SYVOLIO),
	S_1e(R.drawable.smiley_no_1e, R.drawable.smiley_no_1e_pre, "\uD800\uDE1E", ESmileyGroup.SYVOLIO),
	S_1f(R.drawable.smiley_no_1f, R.drawable.smiley_no_1f_pre, "\uD800\uDE1F", ESmileyGroup.SYVOLIO),
	/**
	 * S_02 is declared after S_1f. Its suffix, 0x02, is lower than all seven SYVOLIO suffixes
	 * declared before it, yet getAllFromGroup(SYVOLIO) lists it eighth. It decodes to 0x10200 +
	 * 0x02 = 0x10202. S_2d and S_03 follow, in ninth and tenth place.
	 */
	S_02(R.drawable.smiley_no_02, R.drawable.smiley_no_02_pre, "\uD800\uDE02", ESmileyGroup.SYVOLIO),
	S_2d(R.drawable.smiley_no_2d, R.drawable.smiley_no_2d_pre, "\uD800\uDE2D", ESmileyGroup.SYVOLIO),
	S_03(R.drawable.smiley_no_03, R.drawable.smiley_no_03_pre, "\uD800\uDE03", ESmileyGroup.SYVOLIO),
	S_3a(R.drawable.smiley_no_3a, R.drawable.smiley_no_3a_pre, "\uD800\uDE3A", ESmileyGroup.SYVOLIO),
	S_3b(R.drawable.smiley_no_3b, R.drawable.smiley_no_3b_pre, "\uD800\uDE3B", ESmileyGroup.SYVOLIO),
	S_3c(R.drawable.smiley_no_3c, R.drawable.smiley_no_3c_pre, "\uD800\uDE3C", ESmileyGroup.SYVOLIO),
	S_3d(R.drawable.smiley_no_3d, R.drawable.smiley_no_3d_pre, "\uD800\uDE3D", ESmileyGroup.SYVOLIO),
	S_3e(R.drawable.smiley_no_3e, R.drawable.smiley_no_3e_pre, "\uD800\uDE3E", ESmileyGroup.SYVOLIO),
	S_3f(R.drawable.smiley_no_3f, R.drawable.smiley_no_3f_pre, "\uD800\uDE3F", ESmileyGroup.SYVOLIO),
	/**
	 * The run S_4a to S_4f sits in positions 17 to 22 of the SYVOLIO list, ahead of S_07. So the
	 * highest code points of the span, 0x1024A to 0x1024F, come before 0x10207 in that list. S_4f,
	 * at 0x10200 + 0x4F = 0x1024F, is the top of the span, and no SYVOLIO constant decodes above
	 * it.
	 */
	S_4a(R.drawable.smiley_no_4a, R.drawable.smiley_no_4a_pre, "\uD800\uDE4A", ESmileyGroup.SYVOLIO),
	S_4b(R.drawable.smiley_no_4b, R.drawable.smiley_no_4b_pre, "\uD800\uDE4B", ESmileyGroup.SYVOLIO),
	S_4c(R.drawable.smiley_no_4c, R.drawable.smiley_no_4c_pre, "\uD800\uDE4C", ESmileyGroup.SYVOLIO),
	S_4d(R.drawable.smiley_no_4d, R.drawable.smiley_no_4d_pre, "\uD800\uDE4D", ESmileyGroup.SYVOLIO),
	S_4e(R.drawable.smiley_no_4e, R.drawable.smiley_no_4e_pre, "\uD800\uDE4E", ESmileyGroup.SYVOLIO),
	S_4f(R.drawable.smiley_no_4f, R.drawable.smiley_no_4f_pre, "\uD800\uDE4F", ESmileyGroup.SYVOLIO),
	/**
	 * The suffixes from S_07 to S_49 rise in numeric order (07, 08, 09, 10, 12, 15 and so on up to
	 * 49). These 30 constants take positions 23 to 52 in the SYVOLIO list. The suffixes are hex,
	 * so 10 here means 0x10 and correctly follows 09.
	 */
	S_07(R.drawable.smiley_no_07, R.drawable.smiley_no_07_pre, "\uD800\uDE07", ESmileyGroup.SYVOLIO),
	S_08(R.drawable.smiley_no_08, R.drawable.smiley_no_08_pre, "\uD800\uDE08", ESmileyGroup.SYVOLIO),
	S_09(R.drawable.smiley_no_09, R.drawable.smiley_no_09_pre, "\uD800\uDE09", ESmileyGroup.SYVOLIO),
	S_10(R.drawable.smiley_no_10, R.drawable.smiley_no_10_pre, "\uD800\uDE10", ESmileyGroup.SYVOLIO),
	S_12(R.drawable.smiley_no_12, R.drawable.smiley_no_12_pre, "\uD800\uDE12", ESmileyGroup.SYVOLIO),
	S_15(R.drawable.smiley_no_15, R.drawable.smiley_no_15_pre, "\uD800\uDE15", ESmileyGroup.SYVOLIO),
	S_16(R.drawable.smiley_no_16, R.drawable.smiley_no_16_pre, "\uD800\uDE16", ESmileyGroup.SYVOLIO),
	S_17(R.drawable.smiley_no_17, R.drawable.smiley_no_17_pre, "\uD800\uDE17", ESmileyGroup.SYVOLIO),
	S_20(R.drawable.smiley_no_20, R.drawable.smiley_no_20_pre, "\uD800\uDE20", ESmileyGroup.SYVOLIO),
	S_21(R.drawable.smiley_no_21, R.drawable.smiley_no_21_pre, "\uD800\uDE21", ESmileyGroup.SYVOLIO),
	S_22(R.drawable.smiley_no_22, R.drawable.smiley_no_22_pre, "\uD800\uDE22", ESmileyGroup.SYVOLIO),
	S_24(R.drawable.smiley_no_24, R.drawable.smiley_no_24_pre, "\uD800\uDE24", ESmileyGroup.SYVOLIO),
	S_25(R.drawable.smiley_no_25, R.drawable.smiley_no_25_pre, "\uD800\uDE25", ESmileyGroup.SYVOLIO),
	S_27(R.drawable.smiley_no_27, R.drawable.smiley_no_27_pre, "\uD800\uDE27", ESmileyGroup.SYVOLIO),
	S_30(R.drawable.smiley_no_30, R.drawable.smiley_no_30_pre, "\uD800\uDE30", ESmileyGroup.SYVOLIO),
	S_31(R.drawable.smiley_no_31, R.drawable.smiley_no_31_pre, "\uD800\uDE31", ESmileyGroup.SYVOLIO),
	S_34(R.drawable.smiley_no_34, R.drawable.smiley_no_34_pre, "\uD800\uDE34", ESmileyGroup.SYVOLIO),
	S_37(R.drawable.smiley_no_37, R.drawable.smiley_no_37_pre, "\uD800\uDE37", ESmileyGroup.SYVOLIO),
	S_38(R.drawable.smiley_no_38, R.drawable.smiley_no_38_pre, "\uD800\uDE38", ESmileyGroup.SYVOLIO),
	S_39(R.drawable.smiley_no_39, R.drawable.smiley_no_39_pre, "\uD800\uDE39", ESmileyGroup.SYVOLIO),
	/**
	 * S_40 starts ten consecutive suffixes, 40 to 49, which decode to 0x10240 to 0x10249 and take
	 * positions 43 to 52 of the SYVOLIO list. Together with S_4a to S_4f they cover 0x10240 to
	 * 0x1024F without a gap, although the two groups of entries sit in different places in the
	 * declaration.
	 */
	S_40(R.drawable.smiley_no_40, R.drawable.smiley_no_40_pre, "\uD800\uDE40", ESmileyGroup.SYVOLIO),
	S_41(R.drawable.smiley_no_41, R.drawable.smiley_no_41_pre, "\uD800\uDE41", ESmileyGroup.SYVOLIO),
	S_42(R.drawable.smiley_no_42, R.drawable.smiley_no_42_pre, "\uD800\uDE42", ESmileyGroup.SYVOLIO),
	S_43(R.drawable.smiley_no_43, R.drawable.smiley_no_43_pre, "\uD800\uDE43", ESmileyGroup.SYVOLIO),
	S_44(R.drawable.smiley_no_44, R.drawable.smiley_no_44_pre, "\uD800\uDE44", ESmileyGroup.SYVOLIO),
	S_45(R.drawable.smiley_no_45, R.drawable.smiley_no_45_pre, "\uD800\uDE45", ESmileyGroup.SYVOLIO),
	S_46(R.drawable.smiley_no_46, R.drawable.smiley_no_46_pre, "\uD800\uDE46", ESmileyGroup.SYVOLIO),
	S_47(R.drawable.smiley_no_47, R.drawable.smiley_no_47_pre, "\uD800\uDE47", ESmileyGroup.SYVOLIO),
	S_48(R.drawable.smiley_no_48, R.drawable.smiley_no_48_pre, "\uD800\uDE48", ESmileyGroup.SYVOLIO),
	S_49(R.drawable.smiley_no_49, R.drawable.smiley_no_49_pre, "\uD800\uDE49", ESmileyGroup.SYVOLIO),
	/**
	 * S_00 decodes to 0x10000 + (0xDE00 - 0xDC00) = 0x10200, the lowest SYVOLIO code point, yet it
	 * is the 53rd SYVOLIO entry. From here to S_36 the suffixes rise again (00, 0f, 13, 1c, 26,
	 * 28, 29, 2a, 2b, 36), forming a second ascending run of ten constants.
	 */
	S_00(R.drawable.smiley_no_00, R.drawable.smiley_no_00_pre, "\uD800\uDE00", ESmileyGroup.SYVOLIO),
	S_0f(R.drawable.smiley_no_0f, R.drawable.smiley_no_0f_pre, "\uD800\uDE0F", ESmileyGroup.SYVOLIO),
	S_13(R.drawable.smiley_no_13, R.drawable.smiley_no_13_pre, "\uD800\uDE13", ESmileyGroup.SYVOLIO),
	S_1c(R.drawable.smiley_no_1c, R.drawable.smiley_no_1c_pre, "\uD800\uDE1C", ESmileyGroup.SYVOLIO),
	S_26(R.drawable.smiley_no_26, R.drawable.smiley_no_26_pre, "\uD800\uDE26", ESmileyGroup.SYVOLIO),
	S_28(R.drawable.smiley_no_28, R.drawable.smiley_no_28_pre, "\uD800\uDE28", ESmileyGroup.SYVOLIO),
	S_29(R.drawable.smiley_no_29, R.drawable.smiley_no_29_pre, "\uD800\uDE29", ESmileyGroup.SYVOLIO),
	S_2a(R.drawable.smiley_no_2a, R.drawable.smiley_no_2a_pre, "\uD800\uDE2A", ESmileyGroup.SYVOLIO),
	S_2b(R.drawable.smiley_no_2b, R.drawable.smiley_no_2b_pre, "\uD800\uDE2B", ESmileyGroup.SYVOLIO),
	/**
	 * This is the last SYVOLIO entry before NORMAL resumes. By this point 62 SYVOLIO constants are
	 * declared, and only S_01 and S_1a follow, at the very end of the list. None of the SYVOLIO
	 * suffixes 04, 05, 06, 0c, 0e, 11, 14, 18, 19, 23, 2c, 2e, 2f, 32, 33 or 35 has a constant.
	 */
	S_36(R.drawable.smiley_no_36, R.drawable.smiley_no_36_pre, "\uD800\uDE36", ESmileyGroup.SYVOLIO),
	/**
	 * NORMAL resumes here after the SYVOLIO block. getAllFromGroup(NORMAL) skips the SYVOLIO
	 * entries between them, so S_1f645 follows S_1f640 directly in that list. These 11 entries run
	 * from U+1F645 to U+1F64F.
	 */
	S_1f645(R.drawable.smiley_org_no_1f645, "\uD83D\uDE45", ESmileyGroup.NORMAL),
	S_1f646(R.drawable.smiley_org_no_1f646, "\uD83D\uDE46", ESmileyGroup.NORMAL),
	S_1f647(R.drawable.smiley_org_no_1f647, "\uD83D\uDE47", ESmileyGroup.NORMAL),
	S_1f648(R.drawable.smiley_org_no_1f648, "\uD83D\uDE48", ESmileyGroup.NORMAL),
	S_1f649(R.drawable.smiley_org_no_1f649, "\uD83D\uDE49", ESmileyGroup.NORMAL),
	S_1f64a(R.drawable.smiley_org_no_1f64a, "\uD83D\uDE4A", ESmileyGroup.NORMAL),
	S_1f64b(R.drawable.smiley_org_no_1f64b, "\uD83D\uDE4B", ESmileyGroup.NORMAL),
	S_1f64c(R.drawable.smiley_org_no_1f64c, "\uD83D\uDE4C", ESmileyGroup.NORMAL),
	S_1f64d(R.drawable.smiley_org_no_1f64d, "\uD83D\uDE4D", ESmileyGroup.NORMAL),
	S_1f64e(R.drawable.smiley_org_no_1f64e, "\uD83D\uDE4E", ESmileyGroup.NORMAL),
	/**
	 * S_1f64f closes NORMAL's second run at low surrogate DE4F: 0x1F400 + 0x24F = 0x1F64F.
	 * NORMAL's third run starts at S_1f440. At that point the code points in
	 * getAllFromGroup(NORMAL) drop from U+1F64F back to U+1F440, so the NORMAL list is not in code
	 * point order.
	 */
	S_1f64f(R.drawable.smiley_org_no_1f64f, "\uD83D\uDE4F", ESmileyGroup.NORMAL),
	/**
	 * This is the first of three CARS runs: 32 contiguous constants from U+1F680 to U+1F69F, using
	 * D83D with DE80 to DE9F. getAllFromGroup(CARS) starts with these, then moves to the entries
	 * from S_1f1e8 and then to S_1f3e0. Since 0x1F680 is higher than 0x1F1E8, the CARS list is not
	 * in code point order.
	 */
	S_1f680(R.drawable.smiley_org_no_1f680, "\uD83D\uDE80", ESmileyGroup.CARS),
	S_1f681(R.drawable.smiley_org_no_1f681, "\uD83D\uDE81", ESmileyGroup.CARS),
	S_1f682(R.drawable.smiley_org_no_1f682, "\uD83D\uDE82", ESmileyGroup.CARS),
	S_1f683(R.drawable.smiley_org_no_1f683, "\uD83D\uDE83", ESmileyGroup.CARS),
	S_1f684(R.drawable.smiley_org_no_1f684, "\uD83D\uDE84", ESmileyGroup.CARS),
	S_1f685(R.drawable.smiley_org_no_1f685, "\uD83D\uDE85", ESmileyGroup.CARS),
	S_1f686(R.drawable.smiley_org_no_1f686, "\uD83D\uDE86", ESmileyGroup.CARS),
	S_1f687(R.drawable.smiley_org_no_1f687, "\uD83D\uDE87", ESmileyGroup.CARS),
	S_1f688(R.drawable.smiley_org_no_1f688, "\uD83D\uDE88", ESmileyGroup.CARS),
	S_1f689(R.drawable.smiley_org_no_1f689, "\uD83D\uDE89", ESmileyGroup.CARS),
	S_1f68a(R.drawable.smiley_org_no_1f68a, "\uD83D\uDE8A", ESmileyGroup.CARS),
	S_1f68b(R.drawable.smiley_org_no_1f68b, "\uD83D\uDE8B", ESmileyGroup.CARS),
	S_1f68c(R.drawable.smiley_org_no_1f68c, "\uD83D\uDE8C", ESmileyGroup.CARS),
	S_1f68d(R.drawable.smiley_org_no_1f68d, "\uD83D\uDE8D", ESmileyGroup.CARS),
	S_1f68e(R.drawable.smiley_org_no_1f68e, "\uD83D\uDE8E", ESmileyGroup.CARS),
	S_1f68f(R.drawable.smiley_org_no_1f68f, "\uD83D\uDE8F", ESmileyGroup.CARS),
	S_1f690(R.drawable.smiley_org_no_1f690, "\uD83D\uDE90", ESmileyGroup.CARS),
	S_1f691(R.drawable.smiley_org_no_1f691, "\uD83D\uDE91", ESmileyGroup.CARS),
	S_1f692(R.drawable.smiley_org_no_1f692, "\uD83D\uDE92", ESmileyGroup.CARS),
	S_1f693(R.drawable.smiley_org_no_1f693, "\uD83D\uDE93", ESmileyGroup.CARS),
	S_1f694(R.drawable.smiley_org_no_1f694, "\uD83D\uDE94", ESmileyGroup.CARS),
	S_1f695(R.drawable.smiley_org_no_1f695, "\uD83D\uDE95", ESmileyGroup.CARS),
	S_1f696(R.drawable.smiley_org_no_1f696, "\uD83D\uDE96", ESmileyGroup.CARS),
	S_1f697(R.drawable.smiley_org_no_1f697, "\uD83D\uDE97", ESmileyGroup.CARS),
	S_1f698(R.drawable.smiley_org_no_1f698, "\uD83D\uDE98", ESmileyGroup.CARS),
	S_1f699(R.drawable.smiley_org_no_1f699, "\uD83D\uDE99", ESmileyGroup.CARS),
	S_1f69a(R.drawable.smiley_org_no_1f69a, "\uD83D\uDE9A", ESmileyGroup.CARS),
	S_1f69b(R.drawable.smiley_org_no_1f69b, "\uD83D\uDE9B", ESmileyGroup.CARS),
	S_1f69c(R.drawable.smiley_org_no_1f69c, "\uD83D\uDE9C", ESmileyGroup.CARS),
	S_1f69d(R.drawable.smiley_org_no_1f69d, "\uD83D\uDE9D", ESmileyGroup.CARS),
	S_1f69e(R.drawable.smiley_org_no_1f69e, "\uD83D\uDE9E", ESmileyGroup.CARS),
	S_1f69f(R.drawable.smiley_org_no_1f69f, "\uD83D\uDE9F", ESmileyGroup.CARS),
	/**
	 * OTHER's first run has 38 contiguous constants from U+1F6A0 to U+1F6C5. It is declared before
	 * the U+1F300 run, so getAllFromGroup(OTHER) opens with these higher code points. The switch
	 * from CARS at the A0 boundary comes only from the group literal on each line. Nothing derives
	 * a group from a code point, so moving an entry to another group means editing that argument.
	 */
	S_1f6a0(R.drawable.smiley_org_no_1f6a0, "\uD83D\uDEA0", ESmileyGroup.OTHER),
	S_1f6a1(R.drawable.smiley_org_no_1f6a1, "\uD83D\uDEA1", ESmileyGroup.OTHER),
	S_1f6a2(R.drawable.smiley_org_no_1f6a2, "\uD83D\uDEA2", ESmileyGroup.OTHER),
	S_1f6a3(R.drawable.smiley_org_no_1f6a3, "\uD83D\uDEA3", ESmileyGroup.OTHER),
	S_1f6a4(R.drawable.smiley_org_no_1f6a4, "\uD83D\uDEA4", ESmileyGroup.OTHER),
	S_1f6a5(R.drawable.smiley_org_no_1f6a5, "\uD83D\uDEA5", ESmileyGroup.OTHER),
	S_1f6a6(R.drawable.smiley_org_no_1f6a6, "\uD83D\uDEA6", ESmileyGroup.OTHER),
	S_1f6a7(R.drawable.smiley_org_no_1f6a7, "\uD83D\uDEA7", ESmileyGroup.OTHER),
	S_1f6a8(R.drawable.smiley_org_no_1f6a8, "\uD83D\uDEA8", ESmileyGroup.OTHER),
	S_1f6a9(R.drawable.smiley_org_no_1f6a9, "\uD83D\uDEA9", ESmileyGroup.OTHER),
	S_1f6aa(R.drawable.smiley_org_no_1f6aa, "\uD83D\uDEAA", ESmileyGroup.OTHER),
	S_1f6ab(R.drawable.smiley_org_no_1f6ab, "\uD83D\uDEAB", ESmileyGroup.OTHER),
	S_1f6ac(R.drawable.smiley_org_no_1f6ac, "\uD83D\uDEAC", ESmileyGroup.OTHER),
	S_1f6ad(R.drawable.smiley_org_no_1f6ad, "\uD83D\uDEAD", ESmileyGroup.OTHER),
	S_1f6ae(R.drawable.smiley_org_no_1f6ae, "\uD83D\uDEAE", ESmileyGroup.OTHER),
	S_1f6af(R.drawable.smiley_org_no_1f6af, "\uD83D\uDEAF", ESmileyGroup.OTHER),
	S_1f6b0(R.drawable.smiley_org_no_1f6b0, "\uD83D\uDEB0", ESmileyGroup.OTHER),
	S_1f6b1(R.drawable.smiley_org_no_1f6b1, "\uD83D\uDEB1", ESmileyGroup.OTHER),
	S_1f6b2(R.drawable.smiley_org_no_1f6b2, "\uD83D\uDEB2", ESmileyGroup.OTHER),
	S_1f6b3(R.drawable.smiley_org_no_1f6b3, "\uD83D\uDEB3", ESmileyGroup.OTHER),
	S_1f6b4(R.drawable.smiley_org_no_1f6b4, "\uD83D\uDEB4", ESmileyGroup.OTHER),
	S_1f6b5(R.drawable.smiley_org_no_1f6b5, "\uD83D\uDEB5", ESmileyGroup.OTHER),
	S_1f6b6(R.drawable.smiley_org_no_1f6b6, "\uD83D\uDEB6", ESmileyGroup.OTHER),
	S_1f6b7(R.drawable.smiley_org_no_1f6b7, "\uD83D\uDEB7", ESmileyGroup.OTHER),
	S_1f6b8(R.drawable.smiley_org_no_1f6b8, "\uD83D\uDEB8", ESmileyGroup.OTHER),
	S_1f6b9(R.drawable.smiley_org_no_1f6b9, "\uD83D\uDEB9", ESmileyGroup.OTHER),
	S_1f6ba(R.drawable.smiley_org_no_1f6ba, "\uD83D\uDEBA", ESmileyGroup.OTHER),
	S_1f6bb(R.drawable.smiley_org_no_1f6bb, "\uD83D\uDEBB", ESmileyGroup.OTHER),
	S_1f6bc(R.drawable.smiley_org_no_1f6bc, "\uD83D\uDEBC", ESmileyGroup.OTHER),
	S_1f6bd(R.drawable.smiley_org_no_1f6bd, "\uD83D\uDEBD", ESmileyGroup.OTHER),
	S_1f6be(R.drawable.smiley_org_no_1f6be, "\uD83D\uDEBE", ESmileyGroup.OTHER),
	S_1f6bf(R.drawable.smiley_org_no_1f6bf, "\uD83D\uDEBF", ESmileyGroup.OTHER),
	S_1f6c0(R.drawable.smiley_org_no_1f6c0, "\uD83D\uDEC0", ESmileyGroup.OTHER),
	S_1f6c1(R.drawable.smiley_org_no_1f6c1, "\uD83D\uDEC1", ESmileyGroup.OTHER),
	S_1f6c2(R.drawable.smiley_org_no_1f6c2, "\uD83D\uDEC2", ESmileyGroup.OTHER),
	S_1f6c3(R.drawable.smiley_org_no_1f6c3, "\uD83D\uDEC3", ESmileyGroup.OTHER),
	S_1f6c4(R.drawable.smiley_org_no_1f6c4, "\uD83D\uDEC4", ESmileyGroup.OTHER),
	/**
	 * This is the last D83D entry for a while. The next 228 constants, from S_1f170 to S_1f3f0,
	 * all use high surrogate D83C. Its base is 0x10000 + (0xD83C - 0xD800) * 0x400 = 0x10000 +
	 * 0xF000 = 0x1F000, instead of 0x1F400.
	 */
	S_1f6c5(R.drawable.smiley_org_no_1f6c5, "\uD83D\uDEC5", ESmileyGroup.OTHER),
	/**
	 * BUTTON's first run has 15 entries. With D83C the code point is 0x1F000 + (low - 0xDC00);
	 * here DD70 gives 0x1F000 + 0x170 = 0x1F170. The run is not contiguous: after U+1F171 it jumps
	 * to U+1F17E, and U+1F172 to U+1F17D have no constant.
	 */
	S_1f170(R.drawable.smiley_org_no_1f170, "\uD83C\uDD70", ESmileyGroup.BUTTON),
	S_1f171(R.drawable.smiley_org_no_1f171, "\uD83C\uDD71", ESmileyGroup.BUTTON),
	S_1f17e(R.drawable.smiley_org_no_1f17e, "\uD83C\uDD7E", ESmileyGroup.BUTTON),
	S_1f17f(R.drawable.smiley_org_no_1f17f, "\uD83C\uDD7F", ESmileyGroup.BUTTON),
	/**
	 * U+1F180 to U+1F18D and U+1F18F to U+1F190 have no constant. After S_1f18e the run resumes at
	 * U+1F191 and stays contiguous through U+1F19A, ten entries with low surrogates DD91 to DD9A.
	 */
	S_1f18e(R.drawable.smiley_org_no_1f18e, "\uD83C\uDD8E", ESmileyGroup.BUTTON),
	S_1f191(R.drawable.smiley_org_no_1f191, "\uD83C\uDD91", ESmileyGroup.BUTTON),
	S_1f192(R.drawable.smiley_org_no_1f192, "\uD83C\uDD92", ESmileyGroup.BUTTON),
	S_1f193(R.drawable.smiley_org_no_1f193, "\uD83C\uDD93", ESmileyGroup.BUTTON),
	S_1f194(R.drawable.smiley_org_no_1f194, "\uD83C\uDD94", ESmileyGroup.BUTTON),
	S_1f195(R.drawable.smiley_org_no_1f195, "\uD83C\uDD95", ESmileyGroup.BUTTON),
	S_1f196(R.drawable.smiley_org_no_1f196, "\uD83C\uDD96", ESmileyGroup.BUTTON),
	S_1f197(R.drawable.smiley_org_no_1f197, "\uD83C\uDD97", ESmileyGroup.BUTTON),
	S_1f198(R.drawable.smiley_org_no_1f198, "\uD83C\uDD98", ESmileyGroup.BUTTON),
	S_1f199(R.drawable.smiley_org_no_1f199, "\uD83C\uDD99", ESmileyGroup.BUTTON),
	S_1f19a(R.drawable.smiley_org_no_1f19a, "\uD83C\uDD9A", ESmileyGroup.BUTTON),
	/**
	 * CARS's second run has 10 entries between U+1F1E8 and U+1F1FA, with gaps: U+1F1ED, U+1F1F1 to
	 * U+1F1F6 and U+1F1F8 to U+1F1F9 have no constant. Each entry holds one code point in one
	 * surrogate pair, and no constant's parse code combines two of them. In getAllFromGroup(CARS)
	 * these follow S_1f69f directly.
	 */
	S_1f1e8(R.drawable.smiley_org_no_1f1e8, "\uD83C\uDDE8", ESmileyGroup.CARS),
	S_1f1e9(R.drawable.smiley_org_no_1f1e9, "\uD83C\uDDE9", ESmileyGroup.CARS),
	S_1f1ea(R.drawable.smiley_org_no_1f1ea, "\uD83C\uDDEA", ESmileyGroup.CARS),
	S_1f1eb(R.drawable.smiley_org_no_1f1eb, "\uD83C\uDDEB", ESmileyGroup.CARS),
	S_1f1ec(R.drawable.smiley_org_no_1f1ec, "\uD83C\uDDEC", ESmileyGroup.CARS),
	S_1f1ee(R.drawable.smiley_org_no_1f1ee, "\uD83C\uDDEE", ESmileyGroup.CARS),
	S_1f1ef(R.drawable.smiley_org_no_1f1ef, "\uD83C\uDDEF", ESmileyGroup.CARS),
	S_1f1f0(R.drawable.smiley_org_no_1f1f0, "\uD83C\uDDF0", ESmileyGroup.CARS),
	S_1f1f7(R.drawable.smiley_org_no_1f1f7, "\uD83C\uDDF7", ESmileyGroup.CARS),
	S_1f1fa(R.drawable.smiley_org_no_1f1fa, "\uD83C\uDDFA", ESmileyGroup.CARS),
	/**
	 * BUTTON's second run has 15 entries, with D83C and low surrogates from DE01 upward: 0x1F000 +
	 * (0xDE01 - 0xDC00) = 0x1F201. In the BUTTON list they follow S_1f19a. The CARS run declared
	 * between the two BUTTON runs does not appear in the BUTTON list, so the two BUTTON runs sit
	 * next to each other there.
	 */
	S_1f201(R.drawable.smiley_org_no_1f201, "\uD83C\uDE01", ESmileyGroup.BUTTON),
	S_1f202(R.drawable.smiley_org_no_1f202, "\uD83C\uDE02", ESmileyGroup.BUTTON),
	/**
	 * No constant covers U+1F203 to U+1F231, except U+1F21A and U+1F22F, which are declared
	 * further down after S_1f251. S_1f232 through S_1f23a are eleven contiguous entries.
	 */
	S_1f232(R.drawable.smiley_org_no_1f232, "\uD83C\uDE32", ESmileyGroup.BUTTON),
	S_1f233(R.drawable.smiley_org_no_1f233, "\uD83C\uDE33", ESmileyGroup.BUTTON),
	S_1f234(R.drawable.smiley_org_no_1f234, "\uD83C\uDE34", ESmileyGroup.BUTTON),
	S_1f235(R.drawable.smiley_org_no_1f235, "\uD83C\uDE35", ESmileyGroup.BUTTON),
	S_1f236(R.drawable.smiley_org_no_1f236, "\uD83C\uDE36", ESmileyGroup.BUTTON),
	S_1f237(R.drawable.smiley_org_no_1f237, "\uD83C\uDE37", ESmileyGroup.BUTTON),
	S_1f238(R.drawable.smiley_org_no_1f238, "\uD83C\uDE38", ESmileyGroup.BUTTON),
	S_1f239(R.drawable.smiley_org_no_1f239, "\uD83C\uDE39", ESmileyGroup.BUTTON),
	S_1f23a(R.drawable.smiley_org_no_1f23a, "\uD83C\uDE3A", ESmileyGroup.BUTTON),
	S_1f250(R.drawable.smiley_org_no_1f250, "\uD83C\uDE50", ESmileyGroup.BUTTON),
	S_1f251(R.drawable.smiley_org_no_1f251, "\uD83C\uDE51", ESmileyGroup.BUTTON),
	/**
	 * S_1f21a and S_1f22f are declared after S_1f251. So the BUTTON list reads ..., U+1F250,
	 * U+1F251, U+1F21A, U+1F22F and is not in code point order inside this run. Moving them into
	 * numeric place would change their position in getAllFromGroup(BUTTON) and their ordinals.
	 */
	S_1f21a(R.drawable.smiley_org_no_1f21a, "\uD83C\uDE1A", ESmileyGroup.BUTTON),
	S_1f22f(R.drawable.smiley_org_no_1f22f, "\uD83C\uDE2F", ESmileyGroup.BUTTON),
	/**
	 * This is OTHER's main run: 171 entries from U+1F300 to U+1F3CA, all with high surrogate D83C
	 * and low surrogates starting at DF00, since 0x1F000 + (0xDF00 - 0xDC00) = 0x1F300. In
	 * getAllFromGroup(OTHER) this run follows S_1f6c5 directly.
	 */
	S_1f300(R.drawable.smiley_org_no_1f300, "\uD83C\uDF00", ESmileyGroup.OTHER),
	S_1f301(R.drawable.smiley_org_no_1f301, "\uD83C\uDF01", ESmileyGroup.OTHER),
	S_1f302(R.drawable.smiley_org_no_1f302, "\uD83C\uDF02", ESmileyGroup.OTHER),
	S_1f303(R.drawable.smiley_org_no_1f303, "\uD83C\uDF03", ESmileyGroup.OTHER),
	S_1f304(R.drawable.smiley_org_no_1f304, "\uD83C\uDF04", ESmileyGroup.OTHER),
	S_1f305(R.drawable.smiley_org_no_1f305, "\uD83C\uDF05", ESmileyGroup.OTHER),
	S_1f306(R.drawable.smiley_org_no_1f306, "\uD83C\uDF06", ESmileyGroup.OTHER),
	S_1f307(R.drawable.smiley_org_no_1f307, "\uD83C\uDF07", ESmileyGroup.OTHER),
	S_1f308(R.drawable.smiley_org_no_1f308, "\uD83C\uDF08", ESmileyGroup.OTHER),
	S_1f309(R.drawable.smiley_org_no_1f309, "\uD83C\uDF09", ESmileyGroup.OTHER),
	S_1f30a(R.drawable.smiley_org_no_1f30a, "\uD83C\uDF0A", ESmileyGroup.OTHER),
	S_1f30b(R.drawable.smiley_org_no_1f30b, "\uD83C\uDF0B", ESmileyGroup.OTHER),
	S_1f30c(R.drawable.smiley_org_no_1f30c, "\uD83C\uDF0C", ESmileyGroup.OTHER),
	S_1f30d(R.drawable.smiley_org_no_1f30d, "\uD83C\uDF0D", ESmileyGroup.OTHER),
	S_1f30e(R.drawable.smiley_org_no_1f30e, "\uD83C\uDF0E", ESmileyGroup.OTHER),
	S_1f30f(R.drawable.smiley_org_no_1f30f, "\uD83C\uDF0F", ESmileyGroup.OTHER),
	S_1f310(R.drawable.smiley_org_no_1f310, "\uD83C\uDF10", ESmileyGroup.OTHER),
	S_1f311(R.drawable.smiley_org_no_1f311, "\uD83C\uDF11", ESmileyGroup.OTHER),
	S_1f312(R.drawable.smiley_org_no_1f312, "\uD83C\uDF12", ESmileyGroup.OTHER),
	S_1f313(R.drawable.smiley_org_no_1f313, "\uD83C\uDF13", ESmileyGroup.OTHER),
	S_1f314(R.drawable.smiley_org_no_1f314, "\uD83C\uDF14", ESmileyGroup.OTHER),
	S_1f315(R.drawable.smiley_org_no_1f315, "\uD83C\uDF15", ESmileyGroup.OTHER),
	S_1f316(R.drawable.smiley_org_no_1f316, "\uD83C\uDF16", ESmileyGroup.OTHER),
	S_1f317(R.drawable.smiley_org_no_1f317, "\uD83C\uDF17", ESmileyGroup.OTHER),
	S_1f318(R.drawable.smiley_org_no_1f318, "\uD83C\uDF18", ESmileyGroup.OTHER),
	S_1f319(R.drawable.smiley_org_no_1f319, "\uD83C\uDF19", ESmileyGroup.OTHER),
	S_1f31a(R.drawable.smiley_org_no_1f31a, "\uD83C\uDF1A", ESmileyGroup.OTHER),
	S_1f31b(R.drawable.smiley_org_no_1f31b, "\uD83C\uDF1B", ESmileyGroup.OTHER),
	S_1f31c(R.drawable.smiley_org_no_1f31c, "\uD83C\uDF1C", ESmileyGroup.OTHER),
	S_1f31d(R.drawable.smiley_org_no_1f31d, "\uD83C\uDF1D", ESmileyGroup.OTHER),
	S_1f31e(R.drawable.smiley_org_no_1f31e, "\uD83C\uDF1E", ESmileyGroup.OTHER),
	S_1f31f(R.drawable.smiley_org_no_1f31f, "\uD83C\uDF1F", ESmileyGroup.OTHER),
	S_1f320(R.drawable.smiley_org_no_1f320, "\uD83C\uDF20", ESmileyGroup.OTHER),
	/**
	 * U+1F321 to U+1F32F have no constant, so the run jumps from S_1f320 to S_1f330. Adding one of
	 * those code points means placing it here to keep OTHER's list in its current order.
	 */
	S_1f330(R.drawable.smiley_org_no_1f330, "\uD83C\uDF30", ESmileyGroup.OTHER),
	S_1f331(R.drawable.smiley_org_no_1f331, "\uD83C\uDF31", ESmileyGroup.OTHER),
	S_1f332(R.drawable.smiley_org_no_1f332, "\uD83C\uDF32", ESmileyGroup.OTHER),
	S_1f333(R.drawable.smiley_org_no_1f333, "\uD83C\uDF33", ESmileyGroup.OTHER),
	S_1f334(R.drawable.smiley_org_no_1f334, "\uD83C\uDF34", ESmileyGroup.OTHER),
	S_1f335(R.drawable.smiley_org_no_1f335, "\uD83C\uDF35", ESmileyGroup.OTHER),
	/**
	 * U+1F336 has no constant, so S_1f337 follows S_1f335 directly.
	 */
	S_1f337(R.drawable.smiley_org_no_1f337, "\uD83C\uDF37", ESmileyGroup.OTHER),
	S_1f338(R.drawable.smiley_org_no_1f338, "\uD83C\uDF38", ESmileyGroup.OTHER),
	S_1f339(R.drawable.smiley_org_no_1f339, "\uD83C\uDF39", ESmileyGroup.OTHER),
	S_1f33a(R.drawable.smiley_org_no_1f33a, "\uD83C\uDF3A", ESmileyGroup.OTHER),
	S_1f33b(R.drawable.smiley_org_no_1f33b, "\uD83C\uDF3B", ESmileyGroup.OTHER),
	S_1f33c(R.drawable.smiley_org_no_1f33c, "\uD83C\uDF3C", ESmileyGroup.OTHER),
	S_1f33d(R.drawable.smiley_org_no_1f33d, "\uD83C\uDF3D", ESmileyGroup.OTHER),
	S_1f33e(R.drawable.smiley_org_no_1f33e, "\uD83C\uDF3E", ESmileyGroup.OTHER),
	S_1f33f(R.drawable.smiley_org_no_1f33f, "\uD83C\uDF3F", ESmileyGroup.OTHER),
	S_1f340(R.drawable.smiley_org_no_1f340, "\uD83C\uDF40", ESmileyGroup.OTHER),
	S_1f341(R.drawable.smiley_org_no_1f341, "\uD83C\uDF41", ESmileyGroup.OTHER),
	S_1f342(R.drawable.smiley_org_no_1f342, "\uD83C\uDF42", ESmileyGroup.OTHER),
	S_1f343(R.drawable.smiley_org_no_1f343, "\uD83C\uDF43", ESmileyGroup.OTHER),
	S_1f344(R.drawable.smiley_org_no_1f344, "\uD83C\uDF44", ESmileyGroup.OTHER),
	S_1f345(R.drawable.smiley_org_no_1f345, "\uD83C\uDF45", ESmileyGroup.OTHER),
	S_1f346(R.drawable.smiley_org_no_1f346, "\uD83C\uDF46", ESmileyGroup.OTHER),
	S_1f347(R.drawable.smiley_org_no_1f347, "\uD83C\uDF47", ESmileyGroup.OTHER),
	S_1f348(R.drawable.smiley_org_no_1f348, "\uD83C\uDF48", ESmileyGroup.OTHER),
	S_1f349(R.drawable.smiley_org_no_1f349, "\uD83C\uDF49", ESmileyGroup.OTHER),
	S_1f34a(R.drawable.smiley_org_no_1f34a, "\uD83C\uDF4A", ESmileyGroup.OTHER),
	S_1f34b(R.drawable.smiley_org_no_1f34b, "\uD83C\uDF4B", ESmileyGroup.OTHER),
	S_1f34c(R.drawable.smiley_org_no_1f34c, "\uD83C\uDF4C", ESmileyGroup.OTHER),
	S_1f34d(R.drawable.smiley_org_no_1f34d, "\uD83C\uDF4D", ESmileyGroup.OTHER),
	S_1f34e(R.drawable.smiley_org_no_1f34e, "\uD83C\uDF4E", ESmileyGroup.OTHER),
	S_1f34f(R.drawable.smiley_org_no_1f34f, "\uD83C\uDF4F", ESmileyGroup.OTHER),
	S_1f350(R.drawable.smiley_org_no_1f350, "\uD83C\uDF50", ESmileyGroup.OTHER),
	S_1f351(R.drawable.smiley_org_no_1f351, "\uD83C\uDF51", ESmileyGroup.OTHER),
	S_1f352(R.drawable.smiley_org_no_1f352, "\uD83C\uDF52", ESmileyGroup.OTHER),
	S_1f353(R.drawable.smiley_org_no_1f353, "\uD83C\uDF53", ESmileyGroup.OTHER),
	S_1f354(R.drawable.smiley_org_no_1f354, "\uD83C\uDF54", ESmileyGroup.OTHER),
	S_1f355(R.drawable.smiley_org_no_1f355, "\uD83C\uDF55", ESmileyGroup.OTHER),
	S_1f356(R.drawable.smiley_org_no_1f356, "\uD83C\uDF56", ESmileyGroup.OTHER),
	S_1f357(R.drawable.smiley_org_no_1f357, "\uD83C\uDF57", ESmileyGroup.OTHER),
	S_1f358(R.drawable.smiley_org_no_1f358, "\uD83C\uDF58", ESmileyGroup.OTHER),
	S_1f359(R.drawable.smiley_org_no_1f359, "\uD83C\uDF59", ESmileyGroup.OTHER),
	S_1f35a(R.drawable.smiley_org_no_1f35a, "\uD83C\uDF5A", ESmileyGroup.OTHER),
	S_1f35b(R.drawable.smiley_org_no_1f35b, "\uD83C\uDF5B", ESmileyGroup.OTHER),
	S_1f35c(R.drawable.smiley_org_no_1f35c, "\uD83C\uDF5C", ESmileyGroup.OTHER),
	S_1f35d(R.drawable.smiley_org_no_1f35d, "\uD83C\uDF5D", ESmileyGroup.OTHER),
	S_1f35e(R.drawable.smiley_org_no_1f35e, "\uD83C\uDF5E", ESmileyGroup.OTHER),
	S_1f35f(R.drawable.smiley_org_no_1f35f, "\uD83C\uDF5F", ESmileyGroup.OTHER),
	S_1f360(R.drawable.smiley_org_no_1f360, "\uD83C\uDF60", ESmileyGroup.OTHER),
	S_1f361(R.drawable.smiley_org_no_1f361, "\uD83C\uDF61", ESmileyGroup.OTHER),
	S_1f362(R.drawable.smiley_org_no_1f362, "\uD83C\uDF62", ESmileyGroup.OTHER),
	S_1f363(R.drawable.smiley_org_no_1f363, "\uD83C\uDF63", ESmileyGroup.OTHER),
	S_1f364(R.drawable.smiley_org_no_1f364, "\uD83C\uDF64", ESmileyGroup.OTHER),
	S_1f365(R.drawable.smiley_org_no_1f365, "\uD83C\uDF65", ESmileyGroup.OTHER),
	S_1f366(R.drawable.smiley_org_no_1f366, "\uD83C\uDF66", ESmileyGroup.OTHER),
	S_1f367(R.drawable.smiley_org_no_1f367, "\uD83C\uDF67", ESmileyGroup.OTHER),
	S_1f368(R.drawable.smiley_org_no_1f368, "\uD83C\uDF68", ESmileyGroup.OTHER),
	S_1f369(R.drawable.smiley_org_no_1f369, "\uD83C\uDF69", ESmileyGroup.OTHER),
	S_1f36a(R.drawable.smiley_org_no_1f36a, "\uD83C\uDF6A", ESmileyGroup.OTHER),
	S_1f36b(R.drawable.smiley_org_no_1f36b, "\uD83C\uDF6B", ESmileyGroup.OTHER),
	S_1f36c(R.drawable.smiley_org_no_1f36c, "\uD83C\uDF6C", ESmileyGroup.OTHER),
	S_1f36d(R.drawable.smiley_org_no_1f36d, "\uD83C\uDF6D", ESmileyGroup.OTHER),
	S_1f36e(R.drawable.smiley_org_no_1f36e, "\uD83C\uDF6E", ESmileyGroup.OTHER),
	S_1f36f(R.drawable.smiley_org_no_1f36f, "\uD83C\uDF6F", ESmileyGroup.OTHER),
	S_1f370(R.drawable.smiley_org_no_1f370, "\uD83C\uDF70", ESmileyGroup.OTHER),
	S_1f371(R.drawable.smiley_org_no_1f371, "\uD83C\uDF71", ESmileyGroup.OTHER),
	S_1f372(R.drawable.smiley_org_no_1f372, "\uD83C\uDF72", ESmileyGroup.OTHER),
	S_1f373(R.drawable.smiley_org_no_1f373, "\uD83C\uDF73", ESmileyGroup.OTHER),
	S_1f374(R.drawable.smiley_org_no_1f374, "\uD83C\uDF74", ESmileyGroup.OTHER),
	S_1f375(R.drawable.smiley_org_no_1f375, "\uD83C\uDF75", ESmileyGroup.OTHER),
	S_1f376(R.drawable.smiley_org_no_1f376, "\uD83C\uDF76", ESmileyGroup.OTHER),
	S_1f377(R.drawable.smiley_org_no_1f377, "\uD83C\uDF77", ESmileyGroup.OTHER),
	S_1f378(R.drawable.smiley_org_no_1f378, "\uD83C\uDF78", ESmileyGroup.OTHER),
	S_1f379(R.drawable.smiley_org_no_1f379, "\uD83C\uDF79", ESmileyGroup.OTHER),
	S_1f37a(R.drawable.smiley_org_no_1f37a, "\uD83C\uDF7A", ESmileyGroup.OTHER),
	S_1f37b(R.drawable.smiley_org_no_1f37b, "\uD83C\uDF7B", ESmileyGroup.OTHER),
	S_1f37c(R.drawable.smiley_org_no_1f37c, "\uD83C\uDF7C", ESmileyGroup.OTHER),
	/**
	 * U+1F37D to U+1F37F have no constant, so the run resumes here at U+1F380, low surrogate DF80.
	 */
	S_1f380(R.drawable.smiley_org_no_1f380, "\uD83C\uDF80", ESmileyGroup.OTHER),
	S_1f381(R.drawable.smiley_org_no_1f381, "\uD83C\uDF81", ESmileyGroup.OTHER),
	S_1f382(R.drawable.smiley_org_no_1f382, "\uD83C\uDF82", ESmileyGroup.OTHER),
	S_1f383(R.drawable.smiley_org_no_1f383, "\uD83C\uDF83", ESmileyGroup.OTHER),
	S_1f384(R.drawable.smiley_org_no_1f384, "\uD83C\uDF84", ESmileyGroup.OTHER),
	S_1f385(R.drawable.smiley_org_no_1f385, "\uD83C\uDF85", ESmileyGroup.OTHER),
	S_1f386(R.drawable.smiley_org_no_1f386, "\uD83C\uDF86", ESmileyGroup.OTHER),
	S_1f387(R.drawable.smiley_org_no_1f387, "\uD83C\uDF87", ESmileyGroup.OTHER),
	S_1f388(R.drawable.smiley_org_no_1f388, "\uD83C\uDF88", ESmileyGroup.OTHER),
	S_1f389(R.drawable.smiley_org_no_1f389, "\uD83C\uDF89", ESmileyGroup.OTHER),
	S_1f38a(R.drawable.smiley_org_no_1f38a, "\uD83C\uDF8A", ESmileyGroup.OTHER),
	S_1f38b(R.drawable.smiley_org_no_1f38b, "\uD83C\uDF8B", ESmileyGroup.OTHER),
	S_1f38c(R.drawable.smiley_org_no_1f38c, "\uD83C\uDF8C", ESmileyGroup.OTHER),
	S_1f38d(R.drawable.smiley_org_no_1f38d, "\uD83C\uDF8D", ESmileyGroup.OTHER),
	S_1f38e(R.drawable.smiley_org_no_1f38e, "\uD83C\uDF8E", ESmileyGroup.OTHER),
	S_1f38f(R.drawable.smiley_org_no_1f38f, "\uD83C\uDF8F", ESmileyGroup.OTHER),
	S_1f390(R.drawable.smiley_org_no_1f390, "\uD83C\uDF90", ESmileyGroup.OTHER),
	S_1f391(R.drawable.smiley_org_no_1f391, "\uD83C\uDF91", ESmileyGroup.OTHER),
	S_1f392(R.drawable.smiley_org_no_1f392, "\uD83C\uDF92", ESmileyGroup.OTHER),
	S_1f393(R.drawable.smiley_org_no_1f393, "\uD83C\uDF93", ESmileyGroup.OTHER),
	/**
	 * U+1F394 to U+1F39F have no constant, so S_1f3a0 follows S_1f393.
	 */
	S_1f3a0(R.drawable.smiley_org_no_1f3a0, "\uD83C\uDFA0", ESmileyGroup.OTHER),
	S_1f3a1(R.drawable.smiley_org_no_1f3a1, "\uD83C\uDFA1", ESmileyGroup.OTHER),
	S_1f3a2(R.drawable.smiley_org_no_1f3a2, "\uD83C\uDFA2", ESmileyGroup.OTHER),
	S_1f3a3(R.drawable.smiley_org_no_1f3a3, "\uD83C\uDFA3", ESmileyGroup.OTHER),
	S_1f3a4(R.drawable.smiley_org_no_1f3a4, "\uD83C\uDFA4", ESmileyGroup.OTHER),
	S_1f3a5(R.drawable.smiley_org_no_1f3a5, "\uD83C\uDFA5", ESmileyGroup.OTHER),
	S_1f3a6(R.drawable.smiley_org_no_1f3a6, "\uD83C\uDFA6", ESmileyGroup.OTHER),
	S_1f3a7(R.drawable.smiley_org_no_1f3a7, "\uD83C\uDFA7", ESmileyGroup.OTHER),
	S_1f3a8(R.drawable.smiley_org_no_1f3a8, "\uD83C\uDFA8", ESmileyGroup.OTHER),
	S_1f3a9(R.drawable.smiley_org_no_1f3a9, "\uD83C\uDFA9", ESmileyGroup.OTHER),
	S_1f3aa(R.drawable.smiley_org_no_1f3aa, "\uD83C\uDFAA", ESmileyGroup.OTHER),
	S_1f3ab(R.drawable.smiley_org_no_1f3ab, "\uD83C\uDFAB", ESmileyGroup.OTHER),
	S_1f3ac(R.drawable.smiley_org_no_1f3ac, "\uD83C\uDFAC", ESmileyGroup.OTHER),
	S_1f3ad(R.drawable.smiley_org_no_1f3ad, "\uD83C\uDFAD", ESmileyGroup.OTHER),
	S_1f3ae(R.drawable.smiley_org_no_1f3ae, "\uD83C\uDFAE", ESmileyGroup.OTHER),
	S_1f3af(R.drawable.smiley_org_no_1f3af, "\uD83C\uDFAF", ESmileyGroup.OTHER),
	S_1f3b0(R.drawable.smiley_org_no_1f3b0, "\uD83C\uDFB0", ESmileyGroup.OTHER),
	S_1f3b1(R.drawable.smiley_org_no_1f3b1, "\uD83C\uDFB1", ESmileyGroup.OTHER),
	S_1f3b2(R.drawable.smiley_org_no_1f3b2, "\uD83C\uDFB2", ESmileyGroup.OTHER),
	S_1f3b3(R.drawable.smiley_org_no_1f3b3, "\uD83C\uDFB3", ESmileyGroup.OTHER),
	S_1f3b4(R.drawable.smiley_org_no_1f3b4, "\uD83C\uDFB4", ESmileyGroup.OTHER),
	S_1f3b5(R.drawable.smiley_org_no_1f3b5, "\uD83C\uDFB5", ESmileyGroup.OTHER),
	S_1f3b6(R.drawable.smiley_org_no_1f3b6, "\uD83C\uDFB6", ESmileyGroup.OTHER),
	S_1f3b7(R.drawable.smiley_org_no_1f3b7, "\uD83C\uDFB7", ESmileyGroup.OTHER),
	S_1f3b8(R.drawable.smiley_org_no_1f3b8, "\uD83C\uDFB8", ESmileyGroup.OTHER),
	S_1f3b9(R.drawable.smiley_org_no_1f3b9, "\uD83C\uDFB9", ESmileyGroup.OTHER),
	S_1f3ba(R.drawable.smiley_org_no_1f3ba, "\uD83C\uDFBA", ESmileyGroup.OTHER),
	S_1f3bb(R.drawable.smiley_org_no_1f3bb, "\uD83C\uDFBB", ESmileyGroup.OTHER),
	S_1f3bc(R.drawable.smiley_org_no_1f3bc, "\uD83C\uDFBC", ESmileyGroup.OTHER),
	S_1f3bd(R.drawable.smiley_org_no_1f3bd, "\uD83C\uDFBD", ESmileyGroup.OTHER),
	S_1f3be(R.drawable.smiley_org_no_1f3be, "\uD83C\uDFBE", ESmileyGroup.OTHER),
	S_1f3bf(R.drawable.smiley_org_no_1f3bf, "\uD83C\uDFBF", ESmileyGroup.OTHER),
	S_1f3c0(R.drawable.smiley_org_no_1f3c0, "\uD83C\uDFC0", ESmileyGroup.OTHER),
	S_1f3c1(R.drawable.smiley_org_no_1f3c1, "\uD83C\uDFC1", ESmileyGroup.OTHER),
	S_1f3c2(R.drawable.smiley_org_no_1f3c2, "\uD83C\uDFC2", ESmileyGroup.OTHER),
	S_1f3c3(R.drawable.smiley_org_no_1f3c3, "\uD83C\uDFC3", ESmileyGroup.OTHER),
	S_1f3c4(R.drawable.smiley_org_no_1f3c4, "\uD83C\uDFC4", ESmileyGroup.OTHER),
	/**
	 * U+1F3C5 has no constant, so S_1f3c6 follows S_1f3c4. This run ends at S_1f3ca, and U+1F3CB
	 * to U+1F3DF have no constant at all.
	 */
	S_1f3c6(R.drawable.smiley_org_no_1f3c6, "\uD83C\uDFC6", ESmileyGroup.OTHER),
	S_1f3c7(R.drawable.smiley_org_no_1f3c7, "\uD83C\uDFC7", ESmileyGroup.OTHER),
	S_1f3c8(R.drawable.smiley_org_no_1f3c8, "\uD83C\uDFC8", ESmileyGroup.OTHER),
	S_1f3c9(R.drawable.smiley_org_no_1f3c9, "\uD83C\uDFC9", ESmileyGroup.OTHER),
	S_1f3ca(R.drawable.smiley_org_no_1f3ca, "\uD83C\uDFCA", ESmileyGroup.OTHER),
	/**
	 * CARS's third and last run has 17 contiguous entries from U+1F3E0 to U+1F3F0, using D83C with
	 * DFE0 to DFF0. They close getAllFromGroup(CARS), after the entries ending at S_1f1fa. S_1f3f0
	 * is also the last D83C entry before S_1f0cf near the end of the list.
	 */
	S_1f3e0(R.drawable.smiley_org_no_1f3e0, "\uD83C\uDFE0", ESmileyGroup.CARS),
	S_1f3e1(R.drawable.smiley_org_no_1f3e1, "\uD83C\uDFE1", ESmileyGroup.CARS),
	S_1f3e2(R.drawable.smiley_org_no_1f3e2, "\uD83C\uDFE2", ESmileyGroup.CARS),
	S_1f3e3(R.drawable.smiley_org_no_1f3e3, "\uD83C\uDFE3", ESmileyGroup.CARS),
	S_1f3e4(R.drawable.smiley_org_no_1f3e4, "\uD83C\uDFE4", ESmileyGroup.CARS),
	S_1f3e5(R.drawable.smiley_org_no_1f3e5, "\uD83C\uDFE5", ESmileyGroup.CARS),
	S_1f3e6(R.drawable.smiley_org_no_1f3e6, "\uD83C\uDFE6", ESmileyGroup.CARS),
	S_1f3e7(R.drawable.smiley_org_no_1f3e7, "\uD83C\uDFE7", ESmileyGroup.CARS),
	S_1f3e8(R.drawable.smiley_org_no_1f3e8, "\uD83C\uDFE8", ESmileyGroup.CARS),
	S_1f3e9(R.drawable.smiley_org_no_1f3e9, "\uD83C\uDFE9", ESmileyGroup.CARS),
	S_1f3ea(R.drawable.smiley_org_no_1f3ea, "\uD83C\uDFEA", ESmileyGroup.CARS),
	S_1f3eb(R.drawable.smiley_org_no_1f3eb, "\uD83C\uDFEB", ESmileyGroup.CARS),
	S_1f3ec(R.drawable.smiley_org_no_1f3ec, "\uD83C\uDFEC", ESmileyGroup.CARS),
	S_1f3ed(R.drawable.smiley_org_no_1f3ed, "\uD83C\uDFED", ESmileyGroup.CARS),
	S_1f3ee(R.drawable.smiley_org_no_1f3ee, "\uD83C\uDFEE", ESmileyGroup.CARS),
	S_1f3ef(R.drawable.smiley_org_no_1f3ef, "\uD83C\uDFEF", ESmileyGroup.CARS),
	S_1f3f0(R.drawable.smiley_org_no_1f3f0, "\uD83C\uDFF0", ESmileyGroup.CARS),
	/**
	 * ENVIROMENT is declared in one contiguous run of 63 constants, U+1F400 to U+1F43E, so its
	 * group list is exactly this slice in this order. The high surrogate switches back to D83D
	 * here, and 0x1F400 + (0xDC00 - 0xDC00) gives exactly the base, 0x1F400. U+1F43F has no
	 * constant.
	 */
	S_1f400(R.drawable.smiley_org_no_1f400, "\uD83D\uDC00", ESmileyGroup.ENVIROMENT),
	S_1f401(R.drawable.smiley_org_no_1f401, "\uD83D\uDC01", ESmileyGroup.ENVIROMENT),
	S_1f402(R.drawable.smiley_org_no_1f402, "\uD83D\uDC02", ESmileyGroup.ENVIROMENT),
	S_1f403(R.drawable.smiley_org_no_1f403, "\uD83D\uDC03", ESmileyGroup.ENVIROMENT),
	S_1f404(R.drawable.smiley_org_no_1f404, "\uD83D\uDC04", ESmileyGroup.ENVIROMENT),
	S_1f405(R.drawable.smiley_org_no_1f405, "\uD83D\uDC05", ESmileyGroup.ENVIROMENT),
	S_1f406(R.drawable.smiley_org_no_1f406, "\uD83D\uDC06", ESmileyGroup.ENVIROMENT),
	S_1f407(R.drawable.smiley_org_no_1f407, "\uD83D\uDC07", ESmileyGroup.ENVIROMENT),
	S_1f408(R.drawable.smiley_org_no_1f408, "\uD83D\uDC08", ESmileyGroup.ENVIROMENT),
	S_1f409(R.drawable.smiley_org_no_1f409, "\uD83D\uDC09", ESmileyGroup.ENVIROMENT),
	S_1f40a(R.drawable.smiley_org_no_1f40a, "\uD83D\uDC0A", ESmileyGroup.ENVIROMENT),
	S_1f40b(R.drawable.smiley_org_no_1f40b, "\uD83D\uDC0B", ESmileyGroup.ENVIROMENT),
	S_1f40c(R.drawable.smiley_org_no_1f40c, "\uD83D\uDC0C", ESmileyGroup.ENVIROMENT),
	S_1f40d(R.drawable.smiley_org_no_1f40d, "\uD83D\uDC0D", ESmileyGroup.ENVIROMENT),
	S_1f40e(R.drawable.smiley_org_no_1f40e, "\uD83D\uDC0E", ESmileyGroup.ENVIROMENT),
	S_1f40f(R.drawable.smiley_org_no_1f40f, "\uD83D\uDC0F", ESmileyGroup.ENVIROMENT),
	S_1f410(R.drawable.smiley_org_no_1f410, "\uD83D\uDC10", ESmileyGroup.ENVIROMENT),
	S_1f411(R.drawable.smiley_org_no_1f411, "\uD83D\uDC11", ESmileyGroup.ENVIROMENT),
	S_1f412(R.drawable.smiley_org_no_1f412, "\uD83D\uDC12", ESmileyGroup.ENVIROMENT),
	S_1f413(R.drawable.smiley_org_no_1f413, "\uD83D\uDC13", ESmileyGroup.ENVIROMENT),
	S_1f414(R.drawable.smiley_org_no_1f414, "\uD83D\uDC14", ESmileyGroup.ENVIROMENT),
	S_1f415(R.drawable.smiley_org_no_1f415, "\uD83D\uDC15", ESmileyGroup.ENVIROMENT),
	S_1f416(R.drawable.smiley_org_no_1f416, "\uD83D\uDC16", ESmileyGroup.ENVIROMENT),
	S_1f417(R.drawable.smiley_org_no_1f417, "\uD83D\uDC17", ESmileyGroup.ENVIROMENT),
	S_1f418(R.drawable.smiley_org_no_1f418, "\uD83D\uDC18", ESmileyGroup.ENVIROMENT),
	S_1f419(R.drawable.smiley_org_no_1f419, "\uD83D\uDC19", ESmileyGroup.ENVIROMENT),
	S_1f41a(R.drawable.smiley_org_no_1f41a, "\uD83D\uDC1A", ESmileyGroup.ENVIROMENT),
	S_1f41b(R.drawable.smiley_org_no_1f41b, "\uD83D\uDC1B", ESmileyGroup.ENVIROMENT),
	S_1f41c(R.drawable.smiley_org_no_1f41c, "\uD83D\uDC1C", ESmileyGroup.ENVIROMENT),
	S_1f41d(R.drawable.smiley_org_no_1f41d, "\uD83D\uDC1D", ESmileyGroup.ENVIROMENT),
	S_1f41e(R.drawable.smiley_org_no_1f41e, "\uD83D\uDC1E", ESmileyGroup.ENVIROMENT),
	S_1f41f(R.drawable.smiley_org_no_1f41f, "\uD83D\uDC1F", ESmileyGroup.ENVIROMENT),
	S_1f420(R.drawable.smiley_org_no_1f420, "\uD83D\uDC20", ESmileyGroup.ENVIROMENT),
	S_1f421(R.drawable.smiley_org_no_1f421, "\uD83D\uDC21", ESmileyGroup.ENVIROMENT),
	S_1f422(R.drawable.smiley_org_no_1f422, "\uD83D\uDC22", ESmileyGroup.ENVIROMENT),
	S_1f423(R.drawable.smiley_org_no_1f423, "\uD83D\uDC23", ESmileyGroup.ENVIROMENT),
	S_1f424(R.drawable.smiley_org_no_1f424, "\uD83D\uDC24", ESmileyGroup.ENVIROMENT),
	S_1f425(R.drawable.smiley_org_no_1f425, "\uD83D\uDC25", ESmileyGroup.ENVIROMENT),
	S_1f426(R.drawable.smiley_org_no_1f426, "\uD83D\uDC26", ESmileyGroup.ENVIROMENT),
	S_1f427(R.drawable.smiley_org_no_1f427, "\uD83D\uDC27", ESmileyGroup.ENVIROMENT),
	S_1f428(R.drawable.smiley_org_no_1f428, "\uD83D\uDC28", ESmileyGroup.ENVIROMENT),
	S_1f429(R.drawable.smiley_org_no_1f429, "\uD83D\uDC29", ESmileyGroup.ENVIROMENT),
	S_1f42a(R.drawable.smiley_org_no_1f42a, "\uD83D\uDC2A", ESmileyGroup.ENVIROMENT),
	S_1f42b(R.drawable.smiley_org_no_1f42b, "\uD83D\uDC2B", ESmileyGroup.ENVIROMENT),
	S_1f42c(R.drawable.smiley_org_no_1f42c, "\uD83D\uDC2C", ESmileyGroup.ENVIROMENT),
	S_1f42d(R.drawable.smiley_org_no_1f42d, "\uD83D\uDC2D", ESmileyGroup.ENVIROMENT),
	S_1f42e(R.drawable.smiley_org_no_1f42e, "\uD83D\uDC2E", ESmileyGroup.ENVIROMENT),
	S_1f42f(R.drawable.smiley_org_no_1f42f, "\uD83D\uDC2F", ESmileyGroup.ENVIROMENT),
	S_1f430(R.drawable.smiley_org_no_1f430, "\uD83D\uDC30", ESmileyGroup.ENVIROMENT),
	S_1f431(R.drawable.smiley_org_no_1f431, "\uD83D\uDC31", ESmileyGroup.ENVIROMENT),
	S_1f432(R.drawable.smiley_org_no_1f432, "\uD83D\uDC32", ESmileyGroup.ENVIROMENT),
	S_1f433(R.drawable.smiley_org_no_1f433, "\uD83D\uDC33", ESmileyGroup.ENVIROMENT),
	S_1f434(R.drawable.smiley_org_no_1f434, "\uD83D\uDC34", ESmileyGroup.ENVIROMENT),
	S_1f435(R.drawable.smiley_org_no_1f435, "\uD83D\uDC35", ESmileyGroup.ENVIROMENT),
	S_1f436(R.drawable.smiley_org_no_1f436, "\uD83D\uDC36", ESmileyGroup.ENVIROMENT),
	S_1f437(R.drawable.smiley_org_no_1f437, "\uD83D\uDC37", ESmileyGroup.ENVIROMENT),
	S_1f438(R.drawable.smiley_org_no_1f438, "\uD83D\uDC38", ESmileyGroup.ENVIROMENT),
	S_1f439(R.drawable.smiley_org_no_1f439, "\uD83D\uDC39", ESmileyGroup.ENVIROMENT),
	S_1f43a(R.drawable.smiley_org_no_1f43a, "\uD83D\uDC3A", ESmileyGroup.ENVIROMENT),
	S_1f43b(R.drawable.smiley_org_no_1f43b, "\uD83D\uDC3B", ESmileyGroup.ENVIROMENT),
	S_1f43c(R.drawable.smiley_org_no_1f43c, "\uD83D\uDC3C", ESmileyGroup.ENVIROMENT),
	S_1f43d(R.drawable.smiley_org_no_1f43d, "\uD83D\uDC3D", ESmileyGroup.ENVIROMENT),
	S_1f43e(R.drawable.smiley_org_no_1f43e, "\uD83D\uDC3E", ESmileyGroup.ENVIROMENT),
	/**
	 * NORMAL's third run has 111 entries from U+1F440 to U+1F4AF; in the NORMAL list they follow
	 * S_1f64f. The switch from ENVIROMENT to NORMAL at U+1F440 comes only from the group literal
	 * on each line, as with every other group change in the table.
	 */
	S_1f440(R.drawable.smiley_org_no_1f440, "\uD83D\uDC40", ESmileyGroup.NORMAL),
	/**
	 * U+1F441 has no constant, so S_1f442 follows S_1f440 directly.
	 */
	S_1f442(R.drawable.smiley_org_no_1f442, "\uD83D\uDC42", ESmileyGroup.NORMAL),
	S_1f443(R.drawable.smiley_org_no_1f443, "\uD83D\uDC43", ESmileyGroup.NORMAL),
	S_1f444(R.drawable.smiley_org_no_1f444, "\uD83D\uDC44", ESmileyGroup.NORMAL),
	S_1f445(R.drawable.smiley_org_no_1f445, "\uD83D\uDC45", ESmileyGroup.NORMAL),
	S_1f446(R.drawable.smiley_org_no_1f446, "\uD83D\uDC46", ESmileyGroup.NORMAL),
	S_1f447(R.drawable.smiley_org_no_1f447, "\uD83D\uDC47", ESmileyGroup.NORMAL),
	S_1f448(R.drawable.smiley_org_no_1f448, "\uD83D\uDC48", ESmileyGroup.NORMAL),
	S_1f449(R.drawable.smiley_org_no_1f449, "\uD83D\uDC49", ESmileyGroup.NORMAL),
	S_1f44a(R.drawable.smiley_org_no_1f44a, "\uD83D\uDC4A", ESmileyGroup.NORMAL),
	S_1f44b(R.drawable.smiley_org_no_1f44b, "\uD83D\uDC4B", ESmileyGroup.NORMAL),
	S_1f44c(R.drawable.smiley_org_no_1f44c, "\uD83D\uDC4C", ESmileyGroup.NORMAL),
	S_1f44d(R.drawable.smiley_org_no_1f44d, "\uD83D\uDC4D", ESmileyGroup.NORMAL),
	S_1f44e(R.drawable.smiley_org_no_1f44e, "\uD83D\uDC4E", ESmileyGroup.NORMAL),
	S_1f44f(R.drawable.smiley_org_no_1f44f, "\uD83D\uDC4F", ESmileyGroup.NORMAL),
	S_1f450(R.drawable.smiley_org_no_1f450, "\uD83D\uDC50", ESmileyGroup.NORMAL),
	S_1f451(R.drawable.smiley_org_no_1f451, "\uD83D\uDC51", ESmileyGroup.NORMAL),
	S_1f452(R.drawable.smiley_org_no_1f452, "\uD83D\uDC52", ESmileyGroup.NORMAL),
	S_1f453(R.drawable.smiley_org_no_1f453, "\uD83D\uDC53", ESmileyGroup.NORMAL),
	S_1f454(R.drawable.smiley_org_no_1f454, "\uD83D\uDC54", ESmileyGroup.NORMAL),
	S_1f455(R.drawable.smiley_org_no_1f455, "\uD83D\uDC55", ESmileyGroup.NORMAL),
	S_1f456(R.drawable.smiley_org_no_1f456, "\uD83D\uDC56", ESmileyGroup.NORMAL),
	S_1f457(R.drawable.smiley_org_no_1f457, "\uD83D\uDC57", ESmileyGroup.NORMAL),
	S_1f458(R.drawable.smiley_org_no_1f458, "\uD83D\uDC58", ESmileyGroup.NORMAL),
	S_1f459(R.drawable.smiley_org_no_1f459, "\uD83D\uDC59", ESmileyGroup.NORMAL),
	S_1f45a(R.drawable.smiley_org_no_1f45a, "\uD83D\uDC5A", ESmileyGroup.NORMAL),
	S_1f45b(R.drawable.smiley_org_no_1f45b, "\uD83D\uDC5B", ESmileyGroup.NORMAL),
	S_1f45c(R.drawable.smiley_org_no_1f45c, "\uD83D\uDC5C", ESmileyGroup.NORMAL),
	S_1f45d(R.drawable.smiley_org_no_1f45d, "\uD83D\uDC5D", ESmileyGroup.NORMAL),
	S_1f45e(R.drawable.smiley_org_no_1f45e, "\uD83D\uDC5E", ESmileyGroup.NORMAL),
	S_1f45f(R.drawable.smiley_org_no_1f45f, "\uD83D\uDC5F", ESmileyGroup.NORMAL),
	S_1f460(R.drawable.smiley_org_no_1f460, "\uD83D\uDC60", ESmileyGroup.NORMAL),
	S_1f461(R.drawable.smiley_org_no_1f461, "\uD83D\uDC61", ESmileyGroup.NORMAL),
	S_1f462(R.drawable.smiley_org_no_1f462, "\uD83D\uDC62", ESmileyGroup.NORMAL),
	S_1f463(R.drawable.smiley_org_no_1f463, "\uD83D\uDC63", ESmileyGroup.NORMAL),
	S_1f464(R.drawable.smiley_org_no_1f464, "\uD83D\uDC64", ESmileyGroup.NORMAL),
	S_1f465(R.drawable.smiley_org_no_1f465, "\uD83D\uDC65", ESmileyGroup.NORMAL),
	S_1f466(R.drawable.smiley_org_no_1f466, "\uD83D\uDC66", ESmileyGroup.NORMAL),
	S_1f467(R.drawable.smiley_org_no_1f467, "\uD83D\uDC67", ESmileyGroup.NORMAL),
	S_1f468(R.drawable.smiley_org_no_1f468, "\uD83D\uDC68", ESmileyGroup.NORMAL),
	S_1f469(R.drawable.smiley_org_no_1f469, "\uD83D\uDC69", ESmileyGroup.NORMAL),
	S_1f46a(R.drawable.smiley_org_no_1f46a, "\uD83D\uDC6A", ESmileyGroup.NORMAL),
	S_1f46b(R.drawable.smiley_org_no_1f46b, "\uD83D\uDC6B", ESmileyGroup.NORMAL),
	S_1f46c(R.drawable.smiley_org_no_1f46c, "\uD83D\uDC6C", ESmileyGroup.NORMAL),
	S_1f46d(R.drawable.smiley_org_no_1f46d, "\uD83D\uDC6D", ESmileyGroup.NORMAL),
	S_1f46e(R.drawable.smiley_org_no_1f46e, "\uD83D\uDC6E", ESmileyGroup.NORMAL),
	S_1f46f(R.drawable.smiley_org_no_1f46f, "\uD83D\uDC6F", ESmileyGroup.NORMAL),
	S_1f470(R.drawable.smiley_org_no_1f470, "\uD83D\uDC70", ESmileyGroup.NORMAL),
	S_1f471(R.drawable.smiley_org_no_1f471, "\uD83D\uDC71", ESmileyGroup.NORMAL),
	S_1f472(R.drawable.smiley_org_no_1f472, "\uD83D\uDC72", ESmileyGroup.NORMAL),
	S_1f473(R.drawable.smiley_org_no_1f473, "\uD83D\uDC73", ESmileyGroup.NORMAL),
	S_1f474(R.drawable.smiley_org_no_1f474, "\uD83D\uDC74", ESmileyGroup.NORMAL),
	S_1f475(R.drawable.smiley_org_no_1f475, "\uD83D\uDC75", ESmileyGroup.NORMAL),
	S_1f476(R.drawable.smiley_org_no_1f476, "\uD83D\uDC76", ESmileyGroup.NORMAL),
	S_1f477(R.drawable.smiley_org_no_1f477, "\uD83D\uDC77", ESmileyGroup.NORMAL),
	S_1f478(R.drawable.smiley_org_no_1f478, "\uD83D\uDC78", ESmileyGroup.NORMAL),
	S_1f479(R.drawable.smiley_org_no_1f479, "\uD83D\uDC79", ESmileyGroup.NORMAL),
	S_1f47a(R.drawable.smiley_org_no_1f47a, "\uD83D\uDC7A", ESmileyGroup.NORMAL),
	S_1f47b(R.drawable.smiley_org_no_1f47b, "\uD83D\uDC7B", ESmileyGroup.NORMAL),
	S_1f47c(R.drawable.smiley_org_no_1f47c, "\uD83D\uDC7C", ESmileyGroup.NORMAL),
	S_1f47d(R.drawable.smiley_org_no_1f47d, "\uD83D\uDC7D", ESmileyGroup.NORMAL),
	S_1f47e(R.drawable.smiley_org_no_1f47e, "\uD83D\uDC7E", ESmileyGroup.NORMAL),
	S_1f47f(R.drawable.smiley_org_no_1f47f, "\uD83D\uDC7F", ESmileyGroup.NORMAL),
	S_1f480(R.drawable.smiley_org_no_1f480, "\uD83D\uDC80", ESmileyGroup.NORMAL),
	S_1f481(R.drawable.smiley_org_no_1f481, "\uD83D\uDC81", ESmileyGroup.NORMAL),
	S_1f482(R.drawable.smiley_org_no_1f482, "\uD83D\uDC82", ESmileyGroup.NORMAL),
	S_1f483(R.drawable.smiley_org_no_1f483, "\uD83D\uDC83", ESmileyGroup.NORMAL),
	S_1f484(R.drawable.smiley_org_no_1f484, "\uD83D\uDC84", ESmileyGroup.NORMAL),
	S_1f485(R.drawable.smiley_org_no_1f485, "\uD83D\uDC85", ESmileyGroup.NORMAL),
	S_1f486(R.drawable.smiley_org_no_1f486, "\uD83D\uDC86", ESmileyGroup.NORMAL),
	S_1f487(R.drawable.smiley_org_no_1f487, "\uD83D\uDC87", ESmileyGroup.NORMAL),
	S_1f488(R.drawable.smiley_org_no_1f488, "\uD83D\uDC88", ESmileyGroup.NORMAL),
	S_1f489(R.drawable.smiley_org_no_1f489, "\uD83D\uDC89", ESmileyGroup.NORMAL),
	S_1f48a(R.drawable.smiley_org_no_1f48a, "\uD83D\uDC8A", ESmileyGroup.NORMAL),
	S_1f48b(R.drawable.smiley_org_no_1f48b, "\uD83D\uDC8B", ESmileyGroup.NORMAL),
	S_1f48c(R.drawable.smiley_org_no_1f48c, "\uD83D\uDC8C", ESmileyGroup.NORMAL),
	S_1f48d(R.drawable.smiley_org_no_1f48d, "\uD83D\uDC8D", ESmileyGroup.NORMAL),
	S_1f48e(R.drawable.smiley_org_no_1f48e, "\uD83D\uDC8E", ESmileyGroup.NORMAL),
	S_1f48f(R.drawable.smiley_org_no_1f48f, "\uD83D\uDC8F", ESmileyGroup.NORMAL),
	S_1f490(R.drawable.smiley_org_no_1f490, "\uD83D\uDC90", ESmileyGroup.NORMAL),
	S_1f491(R.drawable.smiley_org_no_1f491, "\uD83D\uDC91", ESmileyGroup.NORMAL),
	S_1f492(R.drawable.smiley_org_no_1f492, "\uD83D\uDC92", ESmileyGroup.NORMAL),
	S_1f493(R.drawable.smiley_org_no_1f493, "\uD83D\uDC93", ESmileyGroup.NORMAL),
	S_1f494(R.drawable.smiley_org_no_1f494, "\uD83D\uDC94", ESmileyGroup.NORMAL),
	S_1f495(R.drawable.smiley_org_no_1f495, "\uD83D\uDC95", ESmileyGroup.NORMAL),
	S_1f496(R.drawable.smiley_org_no_1f496, "\uD83D\uDC96", ESmileyGroup.NORMAL),
	S_1f497(R.drawable.smiley_org_no_1f497, "\uD83D\uDC97", ESmileyGroup.NORMAL),
	S_1f498(R.drawable.smiley_org_no_1f498, "\uD83D\uDC98", ESmileyGroup.NORMAL),
	S_1f499(R.drawable.smiley_org_no_1f499, "\uD83D\uDC99", ESmileyGroup.NORMAL),
	S_1f49a(R.drawable.smiley_org_no_1f49a, "\uD83D\uDC9A", ESmileyGroup.NORMAL),
	S_1f49b(R.drawable.smiley_org_no_1f49b, "\uD83D\uDC9B", ESmileyGroup.NORMAL),
	S_1f49c(R.drawable.smiley_org_no_1f49c, "\uD83D\uDC9C", ESmileyGroup.NORMAL),
	S_1f49d(R.drawable.smiley_org_no_1f49d, "\uD83D\uDC9D", ESmileyGroup.NORMAL),
	S_1f49e(R.drawable.smiley_org_no_1f49e, "\uD83D\uDC9E", ESmileyGroup.NORMAL),
	S_1f49f(R.drawable.smiley_org_no_1f49f, "\uD83D\uDC9F", ESmileyGroup.NORMAL),
	/**
	 * D83D with DCA0 gives 0x1F400 + 0xA0 = 0x1F4A0. NORMAL continues to U+1F4AF, and the group
	 * switches to OTHER at U+1F4B0 without any change in the surrogate pattern.
	 */
	S_1f4a0(R.drawable.smiley_org_no_1f4a0, "\uD83D\uDCA0", ESmileyGroup.NORMAL),
	S_1f4a1(R.drawable.smiley_org_no_1f4a1, "\uD83D\uDCA1", ESmileyGroup.NORMAL),
	S_1f4a2(R.drawable.smiley_org_no_1f4a2, "\uD83D\uDCA2", ESmileyGroup.NORMAL),
	S_1f4a3(R.drawable.smiley_org_no_1f4a3, "\uD83D\uDCA3", ESmileyGroup.NORMAL),
	S_1f4a4(R.drawable.smiley_org_no_1f4a4, "\uD83D\uDCA4", ESmileyGroup.NORMAL),
	S_1f4a5(R.drawable.smiley_org_no_1f4a5, "\uD83D\uDCA5", ESmileyGroup.NORMAL),
	S_1f4a6(R.drawable.smiley_org_no_1f4a6, "\uD83D\uDCA6", ESmileyGroup.NORMAL),
	S_1f4a7(R.drawable.smiley_org_no_1f4a7, "\uD83D\uDCA7", ESmileyGroup.NORMAL),
	S_1f4a8(R.drawable.smiley_org_no_1f4a8, "\uD83D\uDCA8", ESmileyGroup.NORMAL),
	S_1f4a9(R.drawable.smiley_org_no_1f4a9, "\uD83D\uDCA9", ESmileyGroup.NORMAL),
	S_1f4aa(R.drawable.smiley_org_no_1f4aa, "\uD83D\uDCAA", ESmileyGroup.NORMAL),
	S_1f4ab(R.drawable.smiley_org_no_1f4ab, "\uD83D\uDCAB", ESmileyGroup.NORMAL),
	S_1f4ac(R.drawable.smiley_org_no_1f4ac, "\uD83D\uDCAC", ESmileyGroup.NORMAL),
	S_1f4ad(R.drawable.smiley_org_no_1f4ad, "\uD83D\uDCAD", ESmileyGroup.NORMAL),
	S_1f4ae(R.drawable.smiley_org_no_1f4ae, "\uD83D\uDCAE", ESmileyGroup.NORMAL),
	S_1f4af(R.drawable.smiley_org_no_1f4af, "\uD83D\uDCAF", ESmileyGroup.NORMAL),
	/**
	 * OTHER's second run has 76 entries from U+1F4B0 to U+1F4FC; in the OTHER list they follow
	 * S_1f3ca. The range spans 77 code points, and one of them has no constant.
	 */
	S_1f4b0(R.drawable.smiley_org_no_1f4b0, "\uD83D\uDCB0", ESmileyGroup.OTHER),
	S_1f4b1(R.drawable.smiley_org_no_1f4b1, "\uD83D\uDCB1", ESmileyGroup.OTHER),
	S_1f4b2(R.drawable.smiley_org_no_1f4b2, "\uD83D\uDCB2", ESmileyGroup.OTHER),
	S_1f4b3(R.drawable.smiley_org_no_1f4b3, "\uD83D\uDCB3", ESmileyGroup.OTHER),
	S_1f4b4(R.drawable.smiley_org_no_1f4b4, "\uD83D\uDCB4", ESmileyGroup.OTHER),
	S_1f4b5(R.drawable.smiley_org_no_1f4b5, "\uD83D\uDCB5", ESmileyGroup.OTHER),
	S_1f4b6(R.drawable.smiley_org_no_1f4b6, "\uD83D\uDCB6", ESmileyGroup.OTHER),
	S_1f4b7(R.drawable.smiley_org_no_1f4b7, "\uD83D\uDCB7", ESmileyGroup.OTHER),
	S_1f4b8(R.drawable.smiley_org_no_1f4b8, "\uD83D\uDCB8", ESmileyGroup.OTHER),
	S_1f4b9(R.drawable.smiley_org_no_1f4b9, "\uD83D\uDCB9", ESmileyGroup.OTHER),
	S_1f4ba(R.drawable.smiley_org_no_1f4ba, "\uD83D\uDCBA", ESmileyGroup.OTHER),
	S_1f4bb(R.drawable.smiley_org_no_1f4bb, "\uD83D\uDCBB", ESmileyGroup.OTHER),
	S_1f4bc(R.drawable.smiley_org_no_1f4bc, "\uD83D\uDCBC", ESmileyGroup.OTHER),
	S_1f4bd(R.drawable.smiley_org_no_1f4bd, "\uD83D\uDCBD", ESmileyGroup.OTHER),
	S_1f4be(R.drawable.smiley_org_no_1f4be, "\uD83D\uDCBE", ESmileyGroup.OTHER),
	S_1f4bf(R.drawable.smiley_org_no_1f4bf, "\uD83D\uDCBF", ESmileyGroup.OTHER),
	S_1f4c0(R.drawable.smiley_org_no_1f4c0, "\uD83D\uDCC0", ESmileyGroup.OTHER),
	S_1f4c1(R.drawable.smiley_org_no_1f4c1, "\uD83D\uDCC1", ESmileyGroup.OTHER),
	S_1f4c2(R.drawable.smiley_org_no_1f4c2, "\uD83D\uDCC2", ESmileyGroup.OTHER),
	S_1f4c3(R.drawable.smiley_org_no_1f4c3, "\uD83D\uDCC3", ESmileyGroup.OTHER),
	S_1f4c4(R.drawable.smiley_org_no_1f4c4, "\uD83D\uDCC4", ESmileyGroup.OTHER),
	S_1f4c5(R.drawable.smiley_org_no_1f4c5, "\uD83D\uDCC5", ESmileyGroup.OTHER),
	S_1f4c6(R.drawable.smiley_org_no_1f4c6, "\uD83D\uDCC6", ESmileyGroup.OTHER),
	S_1f4c7(R.drawable.smiley_org_no_1f4c7, "\uD83D\uDCC7", ESmileyGroup.OTHER),
	S_1f4c8(R.drawable.smiley_org_no_1f4c8, "\uD83D\uDCC8", ESmileyGroup.OTHER),
	S_1f4c9(R.drawable.smiley_org_no_1f4c9, "\uD83D\uDCC9", ESmileyGroup.OTHER),
	S_1f4ca(R.drawable.smiley_org_no_1f4ca, "\uD83D\uDCCA", ESmileyGroup.OTHER),
	S_1f4cb(R.drawable.smiley_org_no_1f4cb, "\uD83D\uDCCB", ESmileyGroup.OTHER),
	S_1f4cc(R.drawable.smiley_org_no_1f4cc, "\uD83D\uDCCC", ESmileyGroup.OTHER),
	S_1f4cd(R.drawable.smiley_org_no_1f4cd, "\uD83D\uDCCD", ESmileyGroup.OTHER),
	S_1f4ce(R.drawable.smiley_org_no_1f4ce, "\uD83D\uDCCE", ESmileyGroup.OTHER),
	S_1f4cf(R.drawable.smiley_org_no_1f4cf, "\uD83D\uDCCF", ESmileyGroup.OTHER),
	S_1f4d0(R.drawable.smiley_org_no_1f4d0, "\uD83D\uDCD0", ESmileyGroup.OTHER),
	S_1f4d1(R.drawable.smiley_org_no_1f4d1, "\uD83D\uDCD1", ESmileyGroup.OTHER),
	S_1f4d2(R.drawable.smiley_org_no_1f4d2, "\uD83D\uDCD2", ESmileyGroup.OTHER),
	S_1f4d3(R.drawable.smiley_org_no_1f4d3, "\uD83D\uDCD3", ESmileyGroup.OTHER),
	S_1f4d4(R.drawable.smiley_org_no_1f4d4, "\uD83D\uDCD4", ESmileyGroup.OTHER),
	S_1f4d5(R.drawable.smiley_org_no_1f4d5, "\uD83D\uDCD5", ESmileyGroup.OTHER),
	S_1f4d6(R.drawable.smiley_org_no_1f4d6, "\uD83D\uDCD6", ESmileyGroup.OTHER),
	S_1f4d7(R.drawable.smiley_org_no_1f4d7, "\uD83D\uDCD7", ESmileyGroup.OTHER),
	S_1f4d8(R.drawable.smiley_org_no_1f4d8, "\uD83D\uDCD8", ESmileyGroup.OTHER),
	S_1f4d9(R.drawable.smiley_org_no_1f4d9, "\uD83D\uDCD9", ESmileyGroup.OTHER),
	S_1f4da(R.drawable.smiley_org_no_1f4da, "\uD83D\uDCDA", ESmileyGroup.OTHER),
	S_1f4db(R.drawable.smiley_org_no_1f4db, "\uD83D\uDCDB", ESmileyGroup.OTHER),
	S_1f4dc(R.drawable.smiley_org_no_1f4dc, "\uD83D\uDCDC", ESmileyGroup.OTHER),
	S_1f4dd(R.drawable.smiley_org_no_1f4dd, "\uD83D\uDCDD", ESmileyGroup.OTHER),
	S_1f4de(R.drawable.smiley_org_no_1f4de, "\uD83D\uDCDE", ESmileyGroup.OTHER),
	S_1f4df(R.drawable.smiley_org_no_1f4df, "\uD83D\uDCDF", ESmileyGroup.OTHER),
	S_1f4e0(R.drawable.smiley_org_no_1f4e0, "\uD83D\uDCE0", ESmileyGroup.OTHER),
	S_1f4e1(R.drawable.smiley_org_no_1f4e1, "\uD83D\uDCE1", ESmileyGroup.OTHER),
	S_1f4e2(R.drawable.smiley_org_no_1f4e2, "\uD83D\uDCE2", ESmileyGroup.OTHER),
	S_1f4e3(R.drawable.smiley_org_no_1f4e3, "\uD83D\uDCE3", ESmileyGroup.OTHER),
	S_1f4e4(R.drawable.smiley_org_no_1f4e4, "\uD83D\uDCE4", ESmileyGroup.OTHER),
	S_1f4e5(R.drawable.smiley_org_no_1f4e5, "\uD83D\uDCE5", ESmileyGroup.OTHER),
	S_1f4e6(R.drawable.smiley_org_no_1f4e6, "\uD83D\uDCE6", ESmileyGroup.OTHER),
	S_1f4e7(R.drawable.smiley_org_no_1f4e7, "\uD83D\uDCE7", ESmileyGroup.OTHER),
	S_1f4e8(R.drawable.smiley_org_no_1f4e8, "\uD83D\uDCE8", ESmileyGroup.OTHER),
	S_1f4e9(R.drawable.smiley_org_no_1f4e9, "\uD83D\uDCE9", ESmileyGroup.OTHER),
	S_1f4ea(R.drawable.smiley_org_no_1f4ea, "\uD83D\uDCEA", ESmileyGroup.OTHER),
	S_1f4eb(R.drawable.smiley_org_no_1f4eb, "\uD83D\uDCEB", ESmileyGroup.OTHER),
	S_1f4ec(R.drawable.smiley_org_no_1f4ec, "\uD83D\uDCEC", ESmileyGroup.OTHER),
	S_1f4ed(R.drawable.smiley_org_no_1f4ed, "\uD83D\uDCED", ESmileyGroup.OTHER),
	S_1f4ee(R.drawable.smiley_org_no_1f4ee, "\uD83D\uDCEE", ESmileyGroup.OTHER),
	S_1f4ef(R.drawable.smiley_org_no_1f4ef, "\uD83D\uDCEF", ESmileyGroup.OTHER),
	S_1f4f0(R.drawable.smiley_org_no_1f4f0, "\uD83D\uDCF0", ESmileyGroup.OTHER),
	S_1f4f1(R.drawable.smiley_org_no_1f4f1, "\uD83D\uDCF1", ESmileyGroup.OTHER),
	S_1f4f2(R.drawable.smiley_org_no_1f4f2, "\uD83D\uDCF2", ESmileyGroup.OTHER),
	S_1f4f3(R.drawable.smiley_org_no_1f4f3, "\uD83D\uDCF3", ESmileyGroup.OTHER),
	S_1f4f4(R.drawable.smiley_org_no_1f4f4, "\uD83D\uDCF4", ESmileyGroup.OTHER),
	S_1f4f5(R.drawable.smiley_org_no_1f4f5, "\uD83D\uDCF5", ESmileyGroup.OTHER),
	S_1f4f6(R.drawable.smiley_org_no_1f4f6, "\uD83D\uDCF6", ESmileyGroup.OTHER),
	S_1f4f7(R.drawable.smiley_org_no_1f4f7, "\uD83D\uDCF7", ESmileyGroup.OTHER),
	/**
	 * U+1F4F8 has no constant, so S_1f4f9 follows S_1f4f7 directly.
	 */
	S_1f4f9(R.drawable.smiley_org_no_1f4f9, "\uD83D\uDCF9", ESmileyGroup.OTHER),
	S_1f4fa(R.drawable.smiley_org_no_1f4fa, "\uD83D\uDCFA", ESmileyGroup.OTHER),
	S_1f4fb(R.drawable.smiley_org_no_1f4fb, "\uD83D\uDCFB", ESmileyGroup.OTHER),
	/**
	 * This ends OTHER's second run. U+1F4FD to U+1F4FF have no constant, and the next entry begins
	 * BUTTON at U+1F500.
	 */
	S_1f4fc(R.drawable.smiley_org_no_1f4fc, "\uD83D\uDCFC", ESmileyGroup.OTHER),
	/**
	 * BUTTON's third run has 91 entries in three contiguous stretches: U+1F500 to U+1F53D (62),
	 * U+1F550 to U+1F567 (24) and U+1F5FB to U+1F5FF (5). In the BUTTON list they follow S_1f22f.
	 * D83D with DD00 gives 0x1F400 + 0x100 = 0x1F500.
	 */
	S_1f500(R.drawable.smiley_org_no_1f500, "\uD83D\uDD00", ESmileyGroup.BUTTON),
	S_1f501(R.drawable.smiley_org_no_1f501, "\uD83D\uDD01", ESmileyGroup.BUTTON),
	S_1f502(R.drawable.smiley_org_no_1f502, "\uD83D\uDD02", ESmileyGroup.BUTTON),
	S_1f503(R.drawable.smiley_org_no_1f503, "\uD83D\uDD03", ESmileyGroup.BUTTON),
	S_1f504(R.drawable.smiley_org_no_1f504, "\uD83D\uDD04", ESmileyGroup.BUTTON),
	S_1f505(R.drawable.smiley_org_no_1f505, "\uD83D\uDD05", ESmileyGroup.BUTTON),
	S_1f506(R.drawable.smiley_org_no_1f506, "\uD83D\uDD06", ESmileyGroup.BUTTON),
	S_1f507(R.drawable.smiley_org_no_1f507, "\uD83D\uDD07", ESmileyGroup.BUTTON),
	S_1f508(R.drawable.smiley_org_no_1f508, "\uD83D\uDD08", ESmileyGroup.BUTTON),
	S_1f509(R.drawable.smiley_org_no_1f509, "\uD83D\uDD09", ESmileyGroup.BUTTON),
	S_1f50a(R.drawable.smiley_org_no_1f50a, "\uD83D\uDD0A", ESmileyGroup.BUTTON),
	S_1f50b(R.drawable.smiley_org_no_1f50b, "\uD83D\uDD0B", ESmileyGroup.BUTTON),
	S_1f50c(R.drawable.smiley_org_no_1f50c, "\uD83D\uDD0C", ESmileyGroup.BUTTON),
	S_1f50d(R.drawable.smiley_org_no_1f50d, "\uD83D\uDD0D", ESmileyGroup.BUTTON),
	S_1f50e(R.drawable.smiley_org_no_1f50e, "\uD83D\uDD0E", ESmileyGroup.BUTTON),
	S_1f50f(R.drawable.smiley_org_no_1f50f, "\uD83D\uDD0F", ESmileyGroup.BUTTON),
	S_1f510(R.drawable.smiley_org_no_1f510, "\uD83D\uDD10", ESmileyGroup.BUTTON),
	S_1f511(R.drawable.smiley_org_no_1f511, "\uD83D\uDD11", ESmileyGroup.BUTTON),
	S_1f512(R.drawable.smiley_org_no_1f512, "\uD83D\uDD12", ESmileyGroup.BUTTON),
	S_1f513(R.drawable.smiley_org_no_1f513, "\uD83D\uDD13", ESmileyGroup.BUTTON),
	S_1f514(R.drawable.smiley_org_no_1f514, "\uD83D\uDD14", ESmileyGroup.BUTTON),
	S_1f515(R.drawable.smiley_org_no_1f515, "\uD83D\uDD15", ESmileyGroup.BUTTON),
	S_1f516(R.drawable.smiley_org_no_1f516, "\uD83D\uDD16", ESmileyGroup.BUTTON),
	S_1f517(R.drawable.smiley_org_no_1f517, "\uD83D\uDD17", ESmileyGroup.BUTTON),
	S_1f518(R.drawable.smiley_org_no_1f518, "\uD83D\uDD18", ESmileyGroup.BUTTON),
	S_1f519(R.drawable.smiley_org_no_1f519, "\uD83D\uDD19", ESmileyGroup.BUTTON),
	S_1f51a(R.drawable.smiley_org_no_1f51a, "\uD83D\uDD1A", ESmileyGroup.BUTTON),
	S_1f51b(R.drawable.smiley_org_no_1f51b, "\uD83D\uDD1B", ESmileyGroup.BUTTON),
	S_1f51c(R.drawable.smiley_org_no_1f51c, "\uD83D\uDD1C", ESmileyGroup.BUTTON),
	S_1f51d(R.drawable.smiley_org_no_1f51d, "\uD83D\uDD1D", ESmileyGroup.BUTTON),
	S_1f51e(R.drawable.smiley_org_no_1f51e, "\uD83D\uDD1E", ESmileyGroup.BUTTON),
	S_1f51f(R.drawable.smiley_org_no_1f51f, "\uD83D\uDD1F", ESmileyGroup.BUTTON),
	S_1f520(R.drawable.smiley_org_no_1f520, "\uD83D\uDD20", ESmileyGroup.BUTTON),
	S_1f521(R.drawable.smiley_org_no_1f521, "\uD83D\uDD21", ESmileyGroup.BUTTON),
	S_1f522(R.drawable.smiley_org_no_1f522, "\uD83D\uDD22", ESmileyGroup.BUTTON),
	S_1f523(R.drawable.smiley_org_no_1f523, "\uD83D\uDD23", ESmileyGroup.BUTTON),
	S_1f524(R.drawable.smiley_org_no_1f524, "\uD83D\uDD24", ESmileyGroup.BUTTON),
	S_1f525(R.drawable.smiley_org_no_1f525, "\uD83D\uDD25", ESmileyGroup.BUTTON),
	S_1f526(R.drawable.smiley_org_no_1f526, "\uD83D\uDD26", ESmileyGroup.BUTTON),
	S_1f527(R.drawable.smiley_org_no_1f527, "\uD83D\uDD27", ESmileyGroup.BUTTON),
	S_1f528(R.drawable.smiley_org_no_1f528, "\uD83D\uDD28", ESmileyGroup.BUTTON),
	S_1f529(R.drawable.smiley_org_no_1f529, "\uD83D\uDD29", ESmileyGroup.BUTTON),
	S_1f52a(R.drawable.smiley_org_no_1f52a, "\uD83D\uDD2A", ESmileyGroup.BUTTON),
	S_1f52b(R.drawable.smiley_org_no_1f52b, "\uD83D\uDD2B", ESmileyGroup.BUTTON),
	S_1f52c(R.drawable.smiley_org_no_1f52c, "\uD83D\uDD2C", ESmileyGroup.BUTTON),
	S_1f52d(R.drawable.smiley_org_no_1f52d, "\uD83D\uDD2D", ESmileyGroup.BUTTON),
	S_1f52e(R.drawable.smiley_org_no_1f52e, "\uD83D\uDD2E", ESmileyGroup.BUTTON),
	S_1f52f(R.drawable.smiley_org_no_1f52f, "\uD83D\uDD2F", ESmileyGroup.BUTTON),
	S_1f530(R.drawable.smiley_org_no_1f530, "\uD83D\uDD30", ESmileyGroup.BUTTON),
	S_1f531(R.drawable.smiley_org_no_1f531, "\uD83D\uDD31", ESmileyGroup.BUTTON),
	S_1f532(R.drawable.smiley_org_no_1f532, "\uD83D\uDD32", ESmileyGroup.BUTTON),
	S_1f533(R.drawable.smiley_org_no_1f533, "\uD83D\uDD33", ESmileyGroup.BUTTON),
	S_1f534(R.drawable.smiley_org_no_1f534, "\uD83D\uDD34", ESmileyGroup.BUTTON),
	S_1f535(R.drawable.smiley_org_no_1f535, "\uD83D\uDD35", ESmileyGroup.BUTTON),
	S_1f536(R.drawable.smiley_org_no_1f536, "\uD83D\uDD36", ESmileyGroup.BUTTON),
	S_1f537(R.drawable.smiley_org_no_1f537, "\uD83D\uDD37", ESmileyGroup.BUTTON),
	S_1f538(R.drawable.smiley_org_no_1f538, "\uD83D\uDD38", ESmileyGroup.BUTTON),
	S_1f539(R.drawable.smiley_org_no_1f539, "\uD83D\uDD39", ESmileyGroup.BUTTON),
	S_1f53a(R.drawable.smiley_org_no_1f53a, "\uD83D\uDD3A", ESmileyGroup.BUTTON),
	S_1f53b(R.drawable.smiley_org_no_1f53b, "\uD83D\uDD3B", ESmileyGroup.BUTTON),
	S_1f53c(R.drawable.smiley_org_no_1f53c, "\uD83D\uDD3C", ESmileyGroup.BUTTON),
	S_1f53d(R.drawable.smiley_org_no_1f53d, "\uD83D\uDD3D", ESmileyGroup.BUTTON),
	/**
	 * U+1F53E to U+1F54F have no constant. The 24 entries from here to S_1f567 use low surrogates
	 * DD50 to DD67.
	 */
	S_1f550(R.drawable.smiley_org_no_1f550, "\uD83D\uDD50", ESmileyGroup.BUTTON),
	S_1f551(R.drawable.smiley_org_no_1f551, "\uD83D\uDD51", ESmileyGroup.BUTTON),
	S_1f552(R.drawable.smiley_org_no_1f552, "\uD83D\uDD52", ESmileyGroup.BUTTON),
	S_1f553(R.drawable.smiley_org_no_1f553, "\uD83D\uDD53", ESmileyGroup.BUTTON),
	S_1f554(R.drawable.smiley_org_no_1f554, "\uD83D\uDD54", ESmileyGroup.BUTTON),
	S_1f555(R.drawable.smiley_org_no_1f555, "\uD83D\uDD55", ESmileyGroup.BUTTON),
	S_1f556(R.drawable.smiley_org_no_1f556, "\uD83D\uDD56", ESmileyGroup.BUTTON),
	S_1f557(R.drawable.smiley_org_no_1f557, "\uD83D\uDD57", ESmileyGroup.BUTTON),
	S_1f558(R.drawable.smiley_org_no_1f558, "\uD83D\uDD58", ESmileyGroup.BUTTON),
	S_1f559(R.drawable.smiley_org_no_1f559, "\uD83D\uDD59", ESmileyGroup.BUTTON),
	S_1f55a(R.drawable.smiley_org_no_1f55a, "\uD83D\uDD5A", ESmileyGroup.BUTTON),
	S_1f55b(R.drawable.smiley_org_no_1f55b, "\uD83D\uDD5B", ESmileyGroup.BUTTON),
	S_1f55c(R.drawable.smiley_org_no_1f55c, "\uD83D\uDD5C", ESmileyGroup.BUTTON),
	S_1f55d(R.drawable.smiley_org_no_1f55d, "\uD83D\uDD5D", ESmileyGroup.BUTTON),
	S_1f55e(R.drawable.smiley_org_no_1f55e, "\uD83D\uDD5E", ESmileyGroup.BUTTON),
	S_1f55f(R.drawable.smiley_org_no_1f55f, "\uD83D\uDD5F", ESmileyGroup.BUTTON),
	S_1f560(R.drawable.smiley_org_no_1f560, "\uD83D\uDD60", ESmileyGroup.BUTTON),
	S_1f561(R.drawable.smiley_org_no_1f561, "\uD83D\uDD61", ESmileyGroup.BUTTON),
	S_1f562(R.drawable.smiley_org_no_1f562, "\uD83D\uDD62", ESmileyGroup.BUTTON),
	S_1f563(R.drawable.smiley_org_no_1f563, "\uD83D\uDD63", ESmileyGroup.BUTTON),
	S_1f564(R.drawable.smiley_org_no_1f564, "\uD83D\uDD64", ESmileyGroup.BUTTON),
	S_1f565(R.drawable.smiley_org_no_1f565, "\uD83D\uDD65", ESmileyGroup.BUTTON),
	S_1f566(R.drawable.smiley_org_no_1f566, "\uD83D\uDD66", ESmileyGroup.BUTTON),
	S_1f567(R.drawable.smiley_org_no_1f567, "\uD83D\uDD67", ESmileyGroup.BUTTON),
	/**
	 * U+1F568 to U+1F5FA have no constant. These five entries end at S_1f5ff, which decodes to
	 * 0x1F400 + (0xDDFF - 0xDC00) = 0x1F5FF. It is the last BUTTON constant, so it ends
	 * getAllFromGroup(BUTTON).
	 */
	S_1f5fb(R.drawable.smiley_org_no_1f5fb, "\uD83D\uDDFB", ESmileyGroup.BUTTON),
	S_1f5fc(R.drawable.smiley_org_no_1f5fc, "\uD83D\uDDFC", ESmileyGroup.BUTTON),
	S_1f5fd(R.drawable.smiley_org_no_1f5fd, "\uD83D\uDDFD", ESmileyGroup.BUTTON),
	S_1f5fe(R.drawable.smiley_org_no_1f5fe, "\uD83D\uDDFE", ESmileyGroup.BUTTON),
	S_1f5ff(R.drawable.smiley_org_no_1f5ff, "\uD83D\uDDFF", ESmileyGroup.BUTTON),
	/**
	 * S_1f0cf and S_1f004 are the only OTHER entries after the BUTTON block. D83C with DCCF gives
	 * 0x1F000 + 0xCF = 0x1F0CF. They come last in getAllFromGroup(OTHER), after S_1f4fc, even
	 * though their code points are lower than those of every other OTHER entry.
	 */
	S_1f0cf(R.drawable.smiley_org_no_1f0cf, "\uD83C\uDCCF", ESmileyGroup.OTHER),
	/**
	 * S_1f004 is declared after S_1f0cf, so the OTHER list ends with U+1F0CF and then U+1F004.
	 * D83C with DC04 gives 0x1F000 + 0x04 = 0x1F004, the lowest code point of any three-arg entry.
	 */
	S_1f004(R.drawable.smiley_org_no_1f004, "\uD83C\uDC04", ESmileyGroup.OTHER),
	/**
	 * S_01 and S_1a belong to SYVOLIO but are declared after all other groups.
	 * getAllFromGroup(SYVOLIO) therefore lists them last, after S_36, even though their suffixes
	 * are the lowest. This constant list ends with the semicolon on the next line, so a constant
	 * appended after it needs that semicolon moved.
	 */
	S_01(R.drawable.smiley_no_01, R.drawable.smiley_no_01_pre, "\uD800\uDE01", ESmileyGroup.SYVOLIO),
	/**
	 * This is the last constant, with ordinal 780 in the current declaration. D800 with DE1A
	 * decodes to 0x10000 + (0xDE1A - 0xDC00) = 0x1021A, inside the SYVOLIO span. It ends the
	 * SYVOLIO list, right after S_01.
	 */
	S_1a(R.drawable.smiley_no_1a, R.drawable.smiley_no_1a_pre, "\uD800\uDE1A", ESmileyGroup.SYVOLIO);


	// Shows how many characters fol the emoji-fields
	public static final int parseCodeLength = 2;
	
	/**
	 * Holds the main drawable id. Both constructors assign it, and getRessourceId returns it
	 * unchanged. getPreRessourceId also falls back to it, so this id is the one drawable both
	 * getters can return.
	 */
	private int ressourceId;
	/**
	 * Holds the second drawable id. Only the four-arg constructor assigns it. The three-arg
	 * constructor leaves it at the int default of 0, and getPreRessourceId reads that 0 as no
	 * second drawable. No method in the enum writes it after construction.
	 */
	private int preRessourceId;
	/**
	 * Holds the emoji's UTF-16 text. In every declared constant this is one surrogate pair, so its
	 * length equals parseCodeLength, which is 2. Each code point used here is above U+FFFF, so a
	 * single char could not hold any of them.
	 */
	private String parseCode;
	/**
	 * Holds the group tag that getAllFromGroup reads. Every constant passes an ESmileyGroup
	 * literal, so the value is never null for a declared constant.
	 */
	private ESmileyGroup group;

	/**
	 * Returns the main drawable id exactly as the constructor stored it, with no fallback or
	 * lookup. The enum only stores this R.drawable int; it never loads or checks the drawable
	 * itself.
	 */
	public int getRessourceId()
	{
		return this.ressourceId;
	}
	
	/**
	 * Returns the _pre drawable for SYVOLIO entries, and the main drawable for every entry built
	 * by the three-arg constructor. For those entries both getters return the same id.
	 */
	public int getPreRessourceId()
	{
		// Zero marks no second drawable, because Java initialises the unassigned int field of
		// every three-arg constant to 0. Generated Android R ids are non-zero, so a real _pre id
		// never takes this branch.
		if (this.preRessourceId == 0)
		{
			// Takes the fallback. For example, S_1f600 was built with three arguments, so
			// preRessourceId is 0 and this returns R.drawable.smiley_org_no_1f600.
			return this.ressourceId;
		}
		
		// Reached only when a non-zero _pre id was stored. For S_0a this returns
		// R.drawable.smiley_no_0a_pre, while getRessourceId returns R.drawable.smiley_no_0a.
		return this.preRessourceId;
	}

	/**
	 * Returns the stored two-char surrogate pair, for example D83D then DE00 for S_1f600. Only the
	 * whole pair identifies an entry, because many entries share a high surrogate: D83D covers
	 * U+1F400 to U+1F7FF, D83C covers U+1F000 to U+1F3FF, and D800 covers all of SYVOLIO.
	 */
	public String getParseCode()
	{
		return this.parseCode;
	}

	/**
	 * Returns the group literal given at declaration, never null for a declared constant. The
	 * value is fixed for the life of the process, so a constant's membership in getAllFromGroup
	 * results is the same on every call.
	 */
	public ESmileyGroup getGroup()
	{
		return this.group;
	}

	/**
	 * Four-arg constructor, used only by the SYVOLIO entries. The second argument is the _pre
	 * drawable, which getPreRessourceId returns as long as it is non-zero.
	 */
	private ESmiley(int ressourceId, int pre_ressourceId, String parseCode, ESmileyGroup group)
	{
		this.ressourceId = ressourceId;
		// This is the only write of preRessourceId in the enum. If a 0 were passed here,
		// getPreRessourceId would fall back to the main drawable, just as it does for three-arg
		// entries.
		this.preRessourceId = pre_ressourceId;
		// The code is stored as given, and neither constructor checks it. The two-char length tied
		// to parseCodeLength holds only because every literal above is written as one surrogate
		// pair.
		this.parseCode = parseCode;
		this.group = group;
	}

	/**
	 * The three-arg constructor is used by every non-SYVOLIO constant. It sets three of the four
	 * fields, and preRessourceId keeps the int default of 0. That default is what makes
	 * getPreRessourceId return the main drawable for these entries.
	 */
	private ESmiley(int ressourceId, String parseCode, ESmileyGroup group)
	{
		this.ressourceId = ressourceId;
		this.parseCode = parseCode;
		this.group = group;
	}

	/**
	 * Builds a new list on every call, holding each constant whose group equals the argument, in
	 * declaration order. Groups are interleaved across the declaration: CARS, for instance,
	 * appears in three separate blocks. The result is therefore a filter over all constants, not
	 * one slice of values(). With the current declaration the sizes are NORMAL 187, SYVOLIO 64,
	 * CARS 59, OTHER 287, BUTTON 121 and ENVIROMENT 63, adding up to 781. A group with no
	 * constants, and null, both give an empty list rather than null, since every declared constant
	 * has a non-null group.
	 */
	public static ArrayList<ESmiley> getAllFromGroup(ESmileyGroup group)
	{
		// The list starts empty and grows with each match. For OTHER, the largest group, that
		// means 287 adds in one call. Callers that ask often for the same group rebuild the same
		// contents each time.
		ArrayList<ESmiley> result = new ArrayList<ESmiley>();
		// values() returns a fresh copy of the constant array, in declaration order, on every
		// call. So each call walks all 781 constants whatever group is asked for, and this walk
		// order fixes the result order.
		for (ESmiley smiley : ESmiley.values())
		{
			// Identity comparison is enough for enum values, because each constant exists as a
			// single instance. ESmileyGroup.equals would give the same result.
			if (smiley.getGroup() == group)
			{
				// Appends in the loop's order. No duplicate check is needed, because values()
				// holds each constant only once.
				result.add(smiley);
			}
		}

		// The returned list belongs to the caller: adding, removing or reordering its entries
		// changes neither the enum nor later results. For example, getAllFromGroup(CARS) returns
		// S_1f680 first and S_1f3f0 last.
		return result;
	}
}
