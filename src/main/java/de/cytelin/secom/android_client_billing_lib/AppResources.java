/*
 * Holds Android resource ids as int constants, grouped into nested holder classes by resource
 * kind, plus styleable attribute arrays with one index constant per element. Each id packs a
 * package byte, a type byte and a 16-bit entry index as 0xPPTTEEEE. Every id constant in the
 * holders other than Styleable has package byte 0x7F, and all ids in one holder share the same
 * type byte. PurchaseActivity passes the Id, Layout and StringRes values to setContentView,
 * findViewById and getString. These numbers must match the compiled resource table, or those
 * lookups resolve to the wrong resource or fail.
 */
package de.cytelin.secom.android_client_billing_lib;

// Resource ids; constants without a known use are named after their hexadecimal resource id.
public final class AppResources {

    /**
     * The private constructor keeps this class a namespace that cannot be instantiated from
     * outside. The static final int fields throughout are compile-time constants that javac copies
     * into the code using them, so changing a value means recompiling those users. The int[]
     * arrays in Styleable are not copied this way.
     */
    private AppResources() {}

    /**
     * Attribute ids with type byte 0x04. Several of them reappear as elements of the Styleable
     * arrays below, so changing one here without its array element makes the two disagree.
     */
    public static final class Attr {
        /**
         * Each holder has the same private-constructor pattern; none of them carries state.
         */
        private Attr() { }
        /**
         * Worked check of the naming rule: 0x7F040000 is 2130968576, and adding 0x30 (48) gives
         * 2130968624. That is 0x7F040030, as the name states.
         */
        public static final int ATTR_7F040030 = 2130968624;
        /**
         * 0x62 is 98, and 2130968576 + 98 gives 2130968674. This id is element 0 of
         * ATTRS_7F040062_7F04014D.
         */
        public static final int ATTR_7F040062 = 2130968674;
        public static final int ATTR_7F040085 = 2130968709;
        public static final int ATTR_7F04009D = 2130968733;
        public static final int ATTR_7F0400E1 = 2130968801;
        public static final int ATTR_7F0400E3 = 2130968803;
        public static final int ATTR_7F0400E4 = 2130968804;
        public static final int ATTR_7F0400E5 = 2130968805;
        public static final int ATTR_7F0400E6 = 2130968806;
        public static final int ATTR_7F0400E7 = 2130968807;
        public static final int ATTR_7F0400E8 = 2130968808;
        public static final int ATTR_7F0400EA = 2130968810;
        public static final int ATTR_7F0400EB = 2130968811;
        public static final int ATTR_7F0400EC = 2130968812;
        public static final int ATTR_7F0400F7 = 2130968823;
        public static final int ATTR_7F0400F8 = 2130968824;
        /**
         * 0x14D is 333, so this id is 2130968909, the last element of ATTRS_7F040062_7F04014D.
         */
        public static final int ATTR_7F04014D = 2130968909;
        /**
         * 0x1A2 is 418, giving 2130968994, which is the highest id and last element (index 9) of
         * ATTRS_01010532_7F0401A2.
         */
        public static final int ATTR_7F0401A2 = 2130968994;
    }

    /**
     * Color ids with type byte 0x06. For example, 0x7F060000 is 2131099648, and adding 0x4B (75)
     * gives the 2131099723 of the first constant.
     */
    public static final class Color2 {
        private Color2() { }
        /**
         * Entries 0x4B to 0x55 are consecutive, so their values rise by one from 2131099723 to
         * 2131099733.
         */
        public static final int COLOR_7F06004B = 2131099723;
        public static final int COLOR_7F06004C = 2131099724;
        public static final int COLOR_7F06004D = 2131099725;
        public static final int COLOR_7F06004E = 2131099726;
        public static final int COLOR_7F06004F = 2131099727;
        public static final int COLOR_7F060050 = 2131099728;
        public static final int COLOR_7F060051 = 2131099729;
        public static final int COLOR_7F060052 = 2131099730;
        public static final int COLOR_7F060053 = 2131099731;
        public static final int COLOR_7F060054 = 2131099732;
        public static final int COLOR_7F060055 = 2131099733;
        public static final int COLOR_7F060075 = 2131099765;
        public static final int COLOR_7F060076 = 2131099766;
        public static final int COLOR_7F06008A = 2131099786;
        public static final int COLOR_7F06008C = 2131099788;
        public static final int COLOR_7F06008E = 2131099790;
        public static final int COLOR_7F060091 = 2131099793;
        public static final int COLOR_7F0600B2 = 2131099826;
    }

    /**
     * Dimension ids with type byte 0x07. 0x7F070000 is 2131165184, and adding 0x6B (107) gives
     * 2131165291.
     */
    public static final class Dimen {
        private Dimen() { }
        public static final int DIMEN_7F07006B = 2131165291;
        public static final int DIMEN_7F07006C = 2131165292;
        public static final int DIMEN_7F07006D = 2131165293;
        public static final int DIMEN_7F07006E = 2131165294;
        public static final int DIMEN_7F07006F = 2131165295;
        public static final int DIMEN_7F070070 = 2131165296;
        public static final int DIMEN_7F070071 = 2131165297;
        public static final int DIMEN_7F07008B = 2131165323;
        public static final int DIMEN_7F07008C = 2131165324;
        public static final int DIMEN_7F07008D = 2131165325;
        public static final int DIMEN_7F07008E = 2131165326;
        public static final int DIMEN_7F07008F = 2131165327;
        public static final int DIMEN_7F070090 = 2131165328;
        public static final int DIMEN_7F070091 = 2131165329;
        public static final int DIMEN_7F070092 = 2131165330;
        public static final int DIMEN_7F070093 = 2131165331;
        public static final int DIMEN_7F070094 = 2131165332;
        public static final int DIMEN_7F070095 = 2131165333;
        public static final int DIMEN_7F070096 = 2131165334;
        public static final int DIMEN_7F070097 = 2131165335;
        public static final int DIMEN_7F070098 = 2131165336;
        public static final int DIMEN_7F070099 = 2131165337;
    }

    /**
     * Drawable ids with type byte 0x08. 0x7F080000 is 2131230720, and adding 0xE9 (233) gives
     * 2131230953.
     */
    public static final class Drawable {
        private Drawable() { }
        public static final int DRAWABLE_7F0800E9 = 2131230953;
        public static final int DRAWABLE_7F0800EA = 2131230954;
        public static final int DRAWABLE_7F0800EB = 2131230955;
        public static final int DRAWABLE_7F0800EC = 2131230956;
        public static final int DRAWABLE_7F0800ED = 2131230957;
        public static final int DRAWABLE_7F0800EE = 2131230958;
        public static final int DRAWABLE_7F0800EF = 2131230959;
        public static final int DRAWABLE_7F0800F0 = 2131230960;
        public static final int DRAWABLE_7F0800F1 = 2131230961;
        public static final int DRAWABLE_7F0800F2 = 2131230962;
        public static final int DRAWABLE_7F0800F3 = 2131230963;
        public static final int DRAWABLE_7F0800F4 = 2131230964;
        public static final int DRAWABLE_7F0800F5 = 2131230965;
        public static final int DRAWABLE_7F0800F6 = 2131230966;
        public static final int DRAWABLE_7F0800F7 = 2131230967;
        public static final int DRAWABLE_7F0800F8 = 2131230968;
        public static final int DRAWABLE_7F0800F9 = 2131230969;
        public static final int DRAWABLE_7F0800FA = 2131230970;
        public static final int DRAWABLE_7F0800FB = 2131230971;
        public static final int DRAWABLE_7F080107 = 2131230983;
        public static final int DRAWABLE_7F080108 = 2131230984;
        public static final int DRAWABLE_7F080113 = 2131230995;
        public static final int DRAWABLE_7F080136 = 2131231030;
        public static final int DRAWABLE_7F080137 = 2131231031;
        public static final int DRAWABLE_7F080138 = 2131231032;
        public static final int DRAWABLE_7F080139 = 2131231033;
        public static final int DRAWABLE_7F08013A = 2131231034;
        public static final int DRAWABLE_7F08013B = 2131231035;
        public static final int DRAWABLE_7F08013C = 2131231036;
        public static final int DRAWABLE_7F08013D = 2131231037;
        public static final int DRAWABLE_7F08013E = 2131231038;
        public static final int DRAWABLE_7F08013F = 2131231039;
        public static final int DRAWABLE_7F080140 = 2131231040;
        public static final int DRAWABLE_7F080141 = 2131231041;
        public static final int DRAWABLE_7F08014D = 2131231053;
        public static final int DRAWABLE_7F080207 = 2131231239;
        public static final int DRAWABLE_7F080208 = 2131231240;
    }

    /**
     * View ids with type byte 0x09, whose base is 0x7F090000 = 2131296256. Named constants drop
     * the hex naming but keep the same encoding, and the list stays in ascending id order. For
     * example, listView is 2131296265 = base + 9, sitting between ID_7F090002 and ID_7F09000A.
     */
    public static final class Id {
        private Id() { }
        public static final int ID_7F090002 = 2131296258;
        /**
         * TextView that showErrorView fills with the error text; it is 0x7F090003.
         */
        public static final int errorText = 2131296259;
        /**
         * TextView whose text showMessage replaces.
         */
        public static final int infoText = 2131296264;
        /**
         * ListView that onSkuDetailsResponse gives a new adapter and item-click listener on each
         * successful product query.
         */
        public static final int listView = 2131296265;
        public static final int ID_7F09000A = 2131296266;
        public static final int ID_7F09000B = 2131296267;
        public static final int ID_7F09000C = 2131296268;
        /**
         * Bound to OnConfirm in onCreate, as is confirmButton2 further down, so both finish the
         * activity.
         */
        public static final int confirmButton = 2131296269;
        /**
         * onCreate gives this TextView a LinkMovementMethod so links in its text respond to taps.
         */
        public static final int linkText = 2131296270;
        /**
         * setLoading toggles this container against loadingView, and showErrorView and
         * showSuccessView hide it.
         */
        public static final int contentView = 2131296271;
        /**
         * Made visible only by showErrorView. setLoading does not hide it again.
         */
        public static final int errorView = 2131296272;
        public static final int ID_7F090011 = 2131296273;
        /**
         * Made visible by showSuccessView, which leaves errorView and infoView as they are.
         */
        public static final int successView = 2131296274;
        public static final int ID_7F090013 = 2131296275;
        public static final int ID_7F090014 = 2131296276;
        public static final int ID_7F090015 = 2131296277;
        /**
         * showMessage makes this visible, and no method in PurchaseActivity hides it again, so it
         * stays up once shown.
         */
        public static final int infoView = 2131296280;
        /**
         * Shown while the billing connection, the product query or a purchase launch is in
         * progress. It is hidden by setLoading(false), showErrorView and showSuccessView.
         */
        public static final int loadingView = 2131296281;
        public static final int ID_7F09001A = 2131296282;
        public static final int ID_7F09001B = 2131296283;
        public static final int ID_7F09001C = 2131296284;
        public static final int ID_7F09001D = 2131296285;
        public static final int ID_7F09001E = 2131296286;
        public static final int ID_7F09001F = 2131296287;
        public static final int ID_7F090020 = 2131296288;
        public static final int ID_7F090021 = 2131296289;
        public static final int ID_7F090022 = 2131296290;
        public static final int ID_7F090023 = 2131296291;
        public static final int ID_7F090024 = 2131296292;
        public static final int ID_7F090025 = 2131296293;
        public static final int ID_7F090026 = 2131296294;
        public static final int ID_7F090027 = 2131296295;
        public static final int ID_7F090028 = 2131296296;
        public static final int ID_7F090029 = 2131296297;
        public static final int ID_7F09002A = 2131296298;
        public static final int ID_7F09002B = 2131296299;
        public static final int ID_7F09002C = 2131296300;
        public static final int ID_7F09002D = 2131296301;
        public static final int ID_7F09002E = 2131296302;
        public static final int ID_7F09002F = 2131296303;
        public static final int ID_7F090030 = 2131296304;
        public static final int ID_7F090031 = 2131296305;
        public static final int ID_7F090032 = 2131296306;
        public static final int ID_7F090033 = 2131296307;
        public static final int ID_7F090034 = 2131296308;
        public static final int ID_7F090035 = 2131296309;
        public static final int ID_7F090036 = 2131296310;
        public static final int ID_7F090037 = 2131296311;
        public static final int ID_7F090038 = 2131296312;
        public static final int ID_7F090039 = 2131296313;
        public static final int ID_7F09003A = 2131296314;
        public static final int ID_7F090043 = 2131296323;
        public static final int ID_7F090047 = 2131296327;
        public static final int ID_7F090049 = 2131296329;
        public static final int ID_7F090053 = 2131296339;
        public static final int ID_7F090054 = 2131296340;
        public static final int ID_7F090139 = 2131296569;
        public static final int ID_7F09013A = 2131296570;
        public static final int ID_7F090157 = 2131296599;
        public static final int ID_7F090158 = 2131296600;
        public static final int ID_7F09015B = 2131296603;
        /**
         * 2131296618 is base + 362, that is 0x7F09016A, bound to OnCancel.
         */
        public static final int cancelButton = 2131296618;
        /**
         * 0x7F09016B, bound to OnStartPurchase, which needs a row selected in listView.
         */
        public static final int startPurchaseButton = 2131296619;
        /**
         * 0x7F09016C; like confirmButton it calls OnConfirm.
         */
        public static final int confirmButton2 = 2131296620;
        public static final int ID_7F090188 = 2131296648;
        public static final int ID_7F090198 = 2131296664;
        public static final int ID_7F09019C = 2131296668;
        public static final int ID_7F0901E0 = 2131296736;
        public static final int ID_7F0901E6 = 2131296742;
        public static final int ID_7F0901E7 = 2131296743;
        public static final int ID_7F0901E8 = 2131296744;
        public static final int ID_7F0901EB = 2131296747;
        public static final int ID_7F0901ED = 2131296749;
        public static final int ID_7F0901EE = 2131296750;
        public static final int ID_7F0901EF = 2131296751;
        public static final int ID_7F0901F7 = 2131296759;
        public static final int ID_7F0901F8 = 2131296760;
        public static final int ID_7F0901F9 = 2131296761;
        public static final int ID_7F09020F = 2131296783;
        public static final int ID_7F090210 = 2131296784;
        public static final int ID_7F090211 = 2131296785;
        public static final int ID_7F090212 = 2131296786;
        public static final int ID_7F090213 = 2131296787;
        public static final int ID_7F090222 = 2131296802;
        public static final int ID_7F090223 = 2131296803;
        public static final int ID_7F090260 = 2131296864;
        public static final int ID_7F090280 = 2131296896;
        public static final int ID_7F090281 = 2131296897;
        public static final int ID_7F090282 = 2131296898;
        public static final int ID_7F090283 = 2131296899;
        public static final int ID_7F090287 = 2131296903;
        public static final int ID_7F090289 = 2131296905;
        public static final int ID_7F09028A = 2131296906;
        public static final int ID_7F09028B = 2131296907;
        public static final int ID_7F09028E = 2131296910;
        public static final int ID_7F09028F = 2131296911;
        public static final int ID_7F0902A5 = 2131296933;
        public static final int ID_7F0902A9 = 2131296937;
        public static final int ID_7F0902C3 = 2131296963;
        public static final int ID_7F0902C4 = 2131296964;
        public static final int ID_7F0902C5 = 2131296965;
        public static final int ID_7F0902C7 = 2131296967;
    }

    /**
     * Integer ids with type byte 0x0A. 0x7F0A0000 is 2131361792, and adding 4 gives 2131361796.
     */
    public static final class IntegerRes {
        private IntegerRes() { }
        public static final int INTEGER_7F0A0004 = 2131361796;
        public static final int INTEGER_7F0A0013 = 2131361811;
    }

    /**
     * Layout ids with type byte 0x0C, whose base is 0x7F0C0000 = 2131492864.
     */
    public static final class Layout {
        private Layout() { }
        /**
         * Equal to 0x7F0C0040 (base + 64). PurchaseActivity passes it to setContentView before any
         * findViewById. Every Id it looks up must exist in this layout, or findViewById returns
         * null and the following call fails.
         */
        public static final int purchaseLayout = 2131492928;
        public static final int LAYOUT_7F0C0052 = 2131492946;
        public static final int LAYOUT_7F0C0060 = 2131492960;
        public static final int LAYOUT_7F0C0064 = 2131492964;
        public static final int LAYOUT_7F0C0065 = 2131492965;
        public static final int LAYOUT_7F0C006C = 2131492972;
        public static final int LAYOUT_7F0C006D = 2131492973;
        public static final int LAYOUT_7F0C0071 = 2131492977;
        public static final int LAYOUT_7F0C0072 = 2131492978;
    }

    /**
     * Plurals ids with type byte 0x0F. 0x7F0F0000 is 2131689472, and adding 2 gives 2131689474.
     */
    public static final class PluralsRes {
        private PluralsRes() { }
        public static final int PLURALS_7F0F0002 = 2131689474;
        public static final int PLURALS_7F0F0003 = 2131689475;
    }

    /**
     * Raw resource ids with type byte 0x11, one above StringRes's 0x10, so the holder order in
     * this file does not follow the type bytes. 0x7F110000 is 2131820544, and adding 0x18 (24)
     * gives 2131820568.
     */
    public static final class RawRes {
        private RawRes() { }
        public static final int RAW_7F110018 = 2131820568;
        public static final int RAW_7F110019 = 2131820569;
        public static final int RAW_7F1100D7 = 2131820759;
        public static final int RAW_7F1100DA = 2131820762;
        public static final int RAW_7F1100DB = 2131820763;
        public static final int RAW_7F1100E0 = 2131820768;
        public static final int RAW_7F11010B = 2131820811;
        public static final int RAW_7F110155 = 2131820885;
        public static final int RAW_7F110156 = 2131820886;
        public static final int RAW_7F110158 = 2131820888;
        public static final int RAW_7F11015B = 2131820891;
        public static final int RAW_7F11015D = 2131820893;
        public static final int RAW_7F110179 = 2131820921;
        public static final int RAW_7F1101D8 = 2131821016;
        public static final int RAW_7F1101D9 = 2131821017;
    }

    /**
     * Each int[] lists attribute ids in ascending numeric order and is named after the hex ids of
     * its first and last elements. The _N constants after each array give the position of element
     * N, so they hold only while the array order is unchanged. Ids with package byte 0x01 are
     * Android framework attributes, and those with 0x7F04 are app attributes of the same type as
     * Attr.
     */
    public static final class Styleable {
        private Styleable() { }
        /**
         * The first element is 16843173 = 0x01010000 (16842752) + 0x1A5 (421), and the last is
         * 2130968833 = 0x7F040101, hence the name. ATTR_7F040030 (2130968624) sits at index 3.
         */
        public static final int[] ATTRS_010101A5_7F040101 = {16843173, 16843551, 16844359, 2130968624, 2130968833};
        /**
         * Inserting an id into the array would shift every later element, so each index constant
         * from that point on must then be raised by one.
         */
        public static final int ATTRS_010101A5_7F040101_0 = 0;
        public static final int ATTRS_010101A5_7F040101_1 = 1;
        public static final int ATTRS_010101A5_7F040101_2 = 2;
        public static final int ATTRS_010101A5_7F040101_3 = 3;
        public static final int ATTRS_010101A5_7F040101_4 = 4;
        /**
         * Seven consecutive ids from 0x7F0400E3 to 0x7F0400E9, so index n holds 2130968803 + n.
         * For example, index 6 holds 2130968809.
         */
        public static final int[] ATTRS_7F0400E3_7F0400E9 = {2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809};
        public static final int ATTRS_7F0400E3_7F0400E9_0 = 0;
        public static final int ATTRS_7F0400E3_7F0400E9_1 = 1;
        public static final int ATTRS_7F0400E3_7F0400E9_2 = 2;
        public static final int ATTRS_7F0400E3_7F0400E9_3 = 3;
        public static final int ATTRS_7F0400E3_7F0400E9_4 = 4;
        public static final int ATTRS_7F0400E3_7F0400E9_5 = 5;
        public static final int ATTRS_7F0400E3_7F0400E9_6 = 6;
        /**
         * Five framework ids followed by five app ids. The app part starts at index 5 with
         * 2130968801 (ATTR_7F0400E1) and ends at index 9 with ATTR_7F0401A2.
         */
        public static final int[] ATTRS_01010532_7F0401A2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968801, 2130968810, 2130968811, 2130968812, 2130968994};
        public static final int ATTRS_01010532_7F0401A2_0 = 0;
        public static final int ATTRS_01010532_7F0401A2_1 = 1;
        public static final int ATTRS_01010532_7F0401A2_2 = 2;
        public static final int ATTRS_01010532_7F0401A2_3 = 3;
        public static final int ATTRS_01010532_7F0401A2_4 = 4;
        public static final int ATTRS_01010532_7F0401A2_5 = 5;
        public static final int ATTRS_01010532_7F0401A2_6 = 6;
        public static final int ATTRS_01010532_7F0401A2_7 = 7;
        public static final int ATTRS_01010532_7F0401A2_8 = 8;
        public static final int ATTRS_01010532_7F0401A2_9 = 9;
        /**
         * Twelve framework ids only. 0x19D is 413, so the first is 16843165. The last four,
         * 16844048 to 16844051, are consecutive and fill indices 8 to 11.
         */
        public static final int[] ATTRS_0101019D_01010513 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int ATTRS_0101019D_01010513_0 = 0;
        public static final int ATTRS_0101019D_01010513_1 = 1;
        public static final int ATTRS_0101019D_01010513_2 = 2;
        public static final int ATTRS_0101019D_01010513_3 = 3;
        public static final int ATTRS_0101019D_01010513_4 = 4;
        public static final int ATTRS_0101019D_01010513_5 = 5;
        public static final int ATTRS_0101019D_01010513_6 = 6;
        public static final int ATTRS_0101019D_01010513_7 = 7;
        public static final int ATTRS_0101019D_01010513_8 = 8;
        public static final int ATTRS_0101019D_01010513_9 = 9;
        public static final int ATTRS_0101019D_01010513_10 = 10;
        public static final int ATTRS_0101019D_01010513_11 = 11;
        /**
         * Two framework ids. 0x010101A5 also opens the first array, and 0x01010514 is 16844052 at
         * index 1.
         */
        public static final int[] ATTRS_010101A5_01010514 = {16843173, 16844052};
        public static final int ATTRS_010101A5_01010514_0 = 0;
        public static final int ATTRS_010101A5_01010514_1 = 1;
        /**
         * The values of ATTR_7F040085, ATTR_7F0400F7 and ATTR_7F0400F8 at indices 0, 1 and 2.
         */
        public static final int[] ATTRS_7F040085_7F0400F8 = {2130968709, 2130968823, 2130968824};
        public static final int ATTRS_7F040085_7F0400F8_0 = 0;
        public static final int ATTRS_7F040085_7F0400F8_1 = 1;
        public static final int ATTRS_7F040085_7F0400F8_2 = 2;
        /**
         * The values of ATTR_7F040062, ATTR_7F04009D (0x9D = 157, giving 2130968733) and
         * ATTR_7F04014D at indices 0 to 2.
         */
        public static final int[] ATTRS_7F040062_7F04014D = {2130968674, 2130968733, 2130968909};
        public static final int ATTRS_7F040062_7F04014D_0 = 0;
        public static final int ATTRS_7F040062_7F04014D_1 = 1;
        public static final int ATTRS_7F040062_7F04014D_2 = 2;
    }

    /**
     * String ids with type byte 0x10. 0x7F100000 is 2131755008, and adding 0xD8 (216) gives
     * 2131755224.
     */
    public static final class StringRes {
        private StringRes() { }
        public static final int STRING_7F1000D8 = 2131755224;
        public static final int STRING_7F1000D9 = 2131755225;
        public static final int STRING_7F1000DA = 2131755226;
        public static final int STRING_7F1000DB = 2131755227;
        public static final int STRING_7F1000DC = 2131755228;
        public static final int STRING_7F1000DD = 2131755229;
        public static final int STRING_7F1000DE = 2131755230;
        public static final int STRING_7F1000DF = 2131755231;
        public static final int STRING_7F1000E0 = 2131755232;
        public static final int STRING_7F1000E1 = 2131755233;
        public static final int STRING_7F1000E2 = 2131755234;
        public static final int STRING_7F1000E3 = 2131755235;
        public static final int STRING_7F1000E4 = 2131755236;
        public static final int STRING_7F1000E5 = 2131755237;
        public static final int STRING_7F1000E6 = 2131755238;
        public static final int STRING_7F1000E7 = 2131755239;
        public static final int STRING_7F1000E8 = 2131755240;
        public static final int STRING_7F1000E9 = 2131755241;
        public static final int STRING_7F100224 = 2131755556;
        public static final int STRING_7F100225 = 2131755557;
        public static final int STRING_7F100226 = 2131755558;
        /**
         * onSkuDetailsResponse passes this to getString with the billing debug message as the
         * format argument. That message appears only if the string holds a placeholder for it.
         */
        public static final int msgFormatQueryError = 2131755559;
        /**
         * Shown through showError when the billing connection listener reports a disconnect.
         */
        public static final int msgDisconnected = 2131755560;
        /**
         * Shown in the info view by OnStartPurchase when no valid row is selected.
         */
        public static final int msgNoSelection = 2131755561;
        /**
         * Read by showDefaultSuccess after purchases go to the helper. showSuccess only writes it
         * to the log.
         */
        public static final int msgSuccess = 2131755562;
        public static final int STRING_7F100245 = 2131755589;
        public static final int STRING_7F100259 = 2131755609;
        public static final int STRING_7F10025B = 2131755611;
    }

    /**
     * Style ids with type byte 0x13. 0x7F130000 is 2131951616, entry 0.
     */
    public static final class StyleRes {
        private StyleRes() { }
        public static final int STYLE_7F130000 = 2131951616;
    }
}
