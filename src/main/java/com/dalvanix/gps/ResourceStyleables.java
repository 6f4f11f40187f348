/*
 * Holds fixed tables of int ids as public static arrays, with no code in the class that reads
 * them. Every array lists its values in ascending order with no repeats inside it. Values fall
 * into two bands, 16842752 to 16844165 and 2130968576 to 2130969207, so any low-band values come
 * first. Many values appear in more than one array, and one array is empty. final fixes only the
 * array references, so a write to an element would be seen by every reader.
 */
package com.dalvanix.gps;

/**
 * Only static final fields, filled when the class is first initialized; no instance state is
 * involved.
 */
public final class ResourceStyleables {
    /**
     * Six values in three groups: 2130968703 alone, the run 2130968718 to 2130968720, and the pair
     * 2130969064 and 2130969065.
     */
    public static final int[] attrIdsUpperA =
            {
                    2130968703,
                    2130968718,
                    2130968719,
                    2130968720,
                    2130969064,
                    2130969065
            };
    /**
     * Six values: two consecutive pairs, 2130968883/2130968884 and 2130968972/2130968973, with
     * 2130968967 and 2130968969 between them.
     */
    public static final int[] attrIdsLowerA =
            {
                    2130968883,
                    2130968884,
                    2130968967,
                    2130968969,
                    2130968972,
                    2130968973
            };
    /**
     * Twenty-one values in one unbroken run from 2130968901 to 2130968921, so index i holds
     * 2130968901 + i; index 20 holds 2130968921.
     */
    public static final int[] attrIdsUpperA0 =
            {
                    2130968901,
                    2130968902,
                    2130968903,
                    2130968904,
                    2130968905,
                    2130968906,
                    2130968907,
                    2130968908,
                    2130968909,
                    2130968910,
                    2130968911,
                    2130968912,
                    2130968913,
                    2130968914,
                    2130968915,
                    2130968916,
                    2130968917,
                    2130968918,
                    2130968919,
                    2130968920,
                    2130968921
            };
    /**
     * Twenty-three high-band values; it ends with 2130969207, the largest value in any array here.
     */
    public static final int[] attrIdsLowerA0 =
            {
                    2130968621,
                    2130968688,
                    2130968689,
                    2130968690,
                    2130968691,
                    2130968692,
                    2130968693,
                    2130968694,
                    2130968924,
                    2130968925,
                    2130968926,
                    2130968927,
                    2130968959,
                    2130968962,
                    2130969184,
                    2130969185,
                    2130969186,
                    2130969187,
                    2130969188,
                    2130969189,
                    2130969190,
                    2130969192,
                    2130969207
            };
    /**
     * Four consecutive values, 2130968735 to 2130968738, so index i holds 2130968735 + i.
     */
    public static final int[] attrIdsUpperB =
            {
                    2130968735,
                    2130968736,
                    2130968737,
                    2130968738
            };
    /**
     * Twenty-nine values. The run 2130968767 to 2130968772 at indexes 3 to 8 also appears, in the
     * same order, in attrIdsUpperI0.
     */
    public static final int[] attrIdsLowerB =
            {
                    2130968643,
                    2130968644,
                    2130968645,
                    2130968767,
                    2130968768,
                    2130968769,
                    2130968770,
                    2130968771,
                    2130968772,
                    2130968786,
                    2130968791,
                    2130968792,
                    2130968812,
                    2130968857,
                    2130968862,
                    2130968867,
                    2130968868,
                    2130968870,
                    2130968882,
                    2130968894,
                    2130968960,
                    2130968978,
                    2130968995,
                    2130968999,
                    2130969000,
                    2130969087,
                    2130969090,
                    2130969160,
                    2130969170
            };
    /**
     * Sixteen values: the four consecutive low-band values 16843191 to 16843194, then twelve
     * high-band values ending with the pair that makes up all of attrIdsLowerC0.
     */
    public static final int[] attrIdsLowerB0 =
            {
                    16843191,
                    16843192,
                    16843193,
                    16843194,
                    2130968646,
                    2130968647,
                    2130968781,
                    2130968870,
                    2130968872,
                    2130968873,
                    2130968874,
                    2130968876,
                    2130968877,
                    2130969042,
                    2130969083,
                    2130969084
            };
    /**
     * Fourteen values, three from the low band and eleven from the high band, closing with the run
     * 2130969180 to 2130969182.
     */
    public static final int[] attrIdsUpperB0 =
            {
                    16843044,
                    16843045,
                    16843074,
                    2130969060,
                    2130969073,
                    2130969092,
                    2130969093,
                    2130969095,
                    2130969152,
                    2130969153,
                    2130969154,
                    2130969180,
                    2130969181,
                    2130969182
            };
    /**
     * A single value, 16842931, which also opens attrIdsUpperI and attrIdsUpperX.
     */
    public static final int[] attrIdsLowerC =
            {
                    16842931
            };
    /**
     * Two values, equal to the last two entries of attrIdsLowerB0.
     */
    public static final int[] attrIdsLowerC0 =
            {
                    2130969083,
                    2130969084
            };
    /**
     * Eight consecutive values, 2130968727 to 2130968734, ending one below the first value of
     * attrIdsUpperB.
     */
    public static final int[] attrIdsUpperC =
            {
                    2130968727,
                    2130968728,
                    2130968729,
                    2130968730,
                    2130968731,
                    2130968732,
                    2130968733,
                    2130968734
            };
    /**
     * Three values, all from the low band.
     */
    public static final int[] attrIdsUpperC0 =
            {
                    16842754,
                    16842994,
                    16843087
            };
    /**
     * A single low-band value, 16843071, which is also the first entry of attrIdsLowerY.
     */
    public static final int[] attrIdsLowerD =
            {
                    16843071
            };
    /**
     * Thirty-two values. The first two, 2130968663 and 2130968664, make up all of attrIdsUpperJ.
     * It also holds 2130969118, the one value skipped in the run of attrIdsUpperD0.
     */
    public static final int[] attrIdsLowerD0 =
            {
                    2130968663,
                    2130968664,
                    2130968711,
                    2130968721,
                    2130968725,
                    2130968753,
                    2130968754,
                    2130968760,
                    2130968761,
                    2130968763,
                    2130968811,
                    2130968840,
                    2130968963,
                    2130968964,
                    2130968979,
                    2130969045,
                    2130969067,
                    2130969118,
                    2130969123,
                    2130969124,
                    2130969125,
                    2130969126,
                    2130969127,
                    2130969128,
                    2130969129,
                    2130969130,
                    2130969131,
                    2130969132,
                    2130969137,
                    2130969142,
                    2130969143,
                    2130969147
            };
    /**
     * Sixteen values, including the run 2130968819 to 2130968825 at indexes 3 to 9.
     */
    public static final int[] attrIdsUpperD =
            {
                    2130968750,
                    2130968751,
                    2130968778,
                    2130968819,
                    2130968820,
                    2130968821,
                    2130968822,
                    2130968823,
                    2130968824,
                    2130968825,
                    2130969044,
                    2130969046,
                    2130969082,
                    2130969160,
                    2130969161,
                    2130969171
            };
    /**
     * Twenty-five values from 2130969096 to 2130969121 with only 2130969118 skipped. Indexes 0 to
     * 21 hold 2130969096 + i and indexes 22 to 24 hold 2130969097 + i; index 24 holds 2130969121.
     */
    public static final int[] attrIdsUpperD0 =
            {
                    2130969096,
                    2130969097,
                    2130969098,
                    2130969099,
                    2130969100,
                    2130969101,
                    2130969102,
                    2130969103,
                    2130969104,
                    2130969105,
                    2130969106,
                    2130969107,
                    2130969108,
                    2130969109,
                    2130969110,
                    2130969111,
                    2130969112,
                    2130969113,
                    2130969114,
                    2130969115,
                    2130969116,
                    2130969117,
                    2130969119,
                    2130969120,
                    2130969121
            };
    /**
     * Six low-band values ending with the run 16843230 to 16843232.
     */
    public static final int[] attrIdsLowerE0 =
            {
                    16842766,
                    16842960,
                    16843156,
                    16843230,
                    16843231,
                    16843232
            };
    /**
     * Sixteen values, twelve low-band then four high-band. 16844165 is the largest low-band value
     * in any array here, and all four high-band values also appear in attrIdsLowerR.
     */
    public static final int[] attrIdsUpperE0 =
            {
                    16842901,
                    16842902,
                    16842903,
                    16842904,
                    16842906,
                    16842907,
                    16843105,
                    16843106,
                    16843107,
                    16843108,
                    16843692,
                    16844165,
                    2130968842,
                    2130968851,
                    2130969122,
                    2130969148
            };
    /**
     * Empty: its length is 0, so a loop over it does nothing and any index into it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrIdsLowerE = new int[0];
    /**
     * Two values, 2130968933 and 2130968934, exactly the pair left out of the run in
     * attrIdsUpperI.
     */
    public static final int[] attrIdsUpperE =
            {
                    2130968933,
                    2130968934
            };
    /**
     * Three values, two from the low band and 2130968619 from the high band.
     */
    public static final int[] attrIdsUpperF =
            {
                    16843173,
                    16843551,
                    2130968619
            };
    /**
     * Six values; all but 2130968747 also appear in attrIdsLowerB.
     */
    public static final int[] attrIdsLowerF =
            {
                    2130968643,
                    2130968644,
                    2130968747,
                    2130968857,
                    2130969090,
                    2130969170
            };
    /**
     * Twenty-three values, thirteen low-band and ten high-band. Its run 16843233 to 16843237
     * follows 16843230 and 16843231, skipping 16843232.
     */
    public static final int[] attrIdsLowerF0 =
            {
                    16842754,
                    16842766,
                    16842960,
                    16843014,
                    16843156,
                    16843230,
                    16843231,
                    16843233,
                    16843234,
                    16843235,
                    16843236,
                    16843237,
                    16843375,
                    2130968591,
                    2130968611,
                    2130968612,
                    2130968620,
                    2130968766,
                    2130968876,
                    2130968877,
                    2130968980,
                    2130969057,
                    2130969176
            };
    /**
     * Twenty-eight values: two low-band, then high-band runs such as the nine values 2130968665 to
     * 2130968673 and the five values 2130968989 to 2130968993.
     */
    public static final int[] attrIdsUpperF0 =
            {
                    16842906,
                    16843088,
                    2130968665,
                    2130968666,
                    2130968667,
                    2130968668,
                    2130968669,
                    2130968670,
                    2130968671,
                    2130968672,
                    2130968673,
                    2130968782,
                    2130968783,
                    2130968784,
                    2130968785,
                    2130968815,
                    2130968816,
                    2130968858,
                    2130968859,
                    2130968860,
                    2130968864,
                    2130968865,
                    2130968866,
                    2130968989,
                    2130968990,
                    2130968991,
                    2130968992,
                    2130968993
            };
    /**
     * Four values: one low-band value, then 2130968679 and the pair 2130968686 and 2130968687.
     */
    public static final int[] attrIdsUpperG =
            {
                    16843015,
                    2130968679,
                    2130968686,
                    2130968687
            };
    /**
     * Two high-band values that are not adjacent.
     */
    public static final int[] attrIdsLowerG =
            {
                    2130968817,
                    2130968885
            };
    /**
     * Nine values. The six consecutive low-band values 16843052 to 16843057 sit between 16842926
     * and two high-band values.
     */
    public static final int[] attrIdsLowerG0 =
            {
                    16842926,
                    16843052,
                    16843053,
                    16843054,
                    16843055,
                    16843056,
                    16843057,
                    2130968997,
                    2130969085
            };
    /**
     * Four consecutive values, 2130969033 to 2130969036; attrIdsUpperM0 continues directly with
     * 2130969037.
     */
    public static final int[] attrIdsUpperG0 =
            {
                    2130969033,
                    2130969034,
                    2130969035,
                    2130969036
            };
    /**
     * Two high-band values, 2130968900 and 2130969081.
     */
    public static final int[] attrIdsUpperH =
            {
                    2130968900,
                    2130969081
            };
    /**
     * Eight values: one low-band value first, then seven from the high band.
     */
    public static final int[] attrIdsLowerH =
            {
                    16842994,
                    2130968681,
                    2130968682,
                    2130968948,
                    2130968949,
                    2130968975,
                    2130969061,
                    2130969063
            };
    /**
     * Twelve values. Five of its high-band values, 2130968812, 2130968888, 2130968893, 2130968899
     * and 2130968971, also appear in attrIdsLowerV.
     */
    public static final int[] attrIdsLowerH0 =
            {
                    16842964,
                    16842973,
                    16843039,
                    2130968812,
                    2130968856,
                    2130968888,
                    2130968889,
                    2130968891,
                    2130968893,
                    2130968896,
                    2130968899,
                    2130968971
            };
    /**
     * Three values: 16842804 and the consecutive pair 2130968813 and 2130968814.
     */
    public static final int[] attrIdsUpperH0 =
            {
                    16842804,
                    2130968813,
                    2130968814
            };
    /**
     * Seven values: 16842931, then 2130968930 to 2130968937 with 2130968933 and 2130968934 left
     * out.
     */
    public static final int[] attrIdsUpperI =
            {
                    16842931,
                    2130968930,
                    2130968931,
                    2130968932,
                    2130968935,
                    2130968936,
                    2130968937
            };
    /**
     * Six low-band values, identical in value and order to attrIdsLowerX0. Each is a separate
     * array object, so a write to one leaves the other unchanged.
     */
    public static final int[] attrIdsLowerI =
            {
                    16843036,
                    16843156,
                    16843157,
                    16843158,
                    16843532,
                    16843533
            };
    /**
     * Three values, two low-band and 2130968981.
     */
    public static final int[] attrIdsLowerI0 =
            {
                    16843126,
                    16843465,
                    2130968981
            };
    /**
     * Thirty values, ending with the eight-value run 2130969162 to 2130969169 after 2130969160.
     */
    public static final int[] attrIdsUpperI0 =
            {
                    16842927,
                    16843072,
                    2130968680,
                    2130968748,
                    2130968749,
                    2130968767,
                    2130968768,
                    2130968769,
                    2130968770,
                    2130968771,
                    2130968772,
                    2130968960,
                    2130968961,
                    2130968966,
                    2130968971,
                    2130968976,
                    2130968977,
                    2130968995,
                    2130969087,
                    2130969088,
                    2130969089,
                    2130969160,
                    2130969162,
                    2130969163,
                    2130969164,
                    2130969165,
                    2130969166,
                    2130969167,
                    2130969168,
                    2130969169
            };
    /**
     * Two values, the same pair that opens attrIdsLowerD0.
     */
    public static final int[] attrIdsUpperJ =
            {
                    2130968663,
                    2130968664
            };
    /**
     * Two low-band values. 16843161 is also the only entry of attrIdsLowerY0 and the first of
     * attrIdsLowerK.
     */
    public static final int[] attrIdsLowerJ =
            {
                    16842960,
                    16843161
            };
    /**
     * A single high-band value, 2130969076.
     */
    public static final int[] attrIdsLowerJ0 =
            {
                    2130969076
            };
    /**
     * Five values. 16842752 is the smallest value in any array here.
     */
    public static final int[] attrIdsUpperJ0 =
            {
                    16842752,
                    16842970,
                    2130968983,
                    2130968984,
                    2130969150
            };
    /**
     * Four low-band values: 16843161 and the run 16843849 to 16843851.
     */
    public static final int[] attrIdsLowerK =
            {
                    16843161,
                    16843849,
                    16843850,
                    16843851
            };
    /**
     * Seven consecutive values, 2130969001 to 2130969007, so index i holds 2130969001 + i.
     */
    public static final int[] attrIdsLowerK0 =
            {
                    2130969001,
                    2130969002,
                    2130969003,
                    2130969004,
                    2130969005,
                    2130969006,
                    2130969007
            };
    /**
     * Eight high-band values; 2130968635 and 2130968636 are the only adjacent pair.
     */
    public static final int[] attrIdsUpperK =
            {
                    2130968635,
                    2130968636,
                    2130968648,
                    2130968752,
                    2130968801,
                    2130968854,
                    2130969070,
                    2130969151
            };
    /**
     * Three values: 16842964 and the pair 2130968646 and 2130968647, which also open
     * attrIdsUpperL.
     */
    public static final int[] attrIdsUpperK0 =
            {
                    16842964,
                    2130968646,
                    2130968647
            };
    /**
     * Six values, three from each band.
     */
    public static final int[] attrIdsLowerL =
            {
                    16842964,
                    16843919,
                    16844096,
                    2130968812,
                    2130968818,
                    2130968941
            };
    /**
     * Three values. 2130968576 is the smallest high-band value in any array here.
     */
    public static final int[] attrIdsLowerL0 =
            {
                    2130968576,
                    2130968577,
                    2130969066
            };
    /**
     * Thirteen values, all from the high band.
     */
    public static final int[] attrIdsUpperL =
            {
                    2130968646,
                    2130968647,
                    2130968658,
                    2130968812,
                    2130968830,
                    2130968831,
                    2130968861,
                    2130968869,
                    2130968968,
                    2130968998,
                    2130969042,
                    2130969059,
                    2130969191
            };
    /**
     * Three low-band values: 16842960 and the pair 16842994 and 16842995.
     */
    public static final int[] attrIdsUpperL0 =
            {
                    16842960,
                    16842994,
                    16842995
            };
    /**
     * Four consecutive values, 2130969077 to 2130969080.
     */
    public static final int[] attrIdsLowerM =
            {
                    2130969077,
                    2130969078,
                    2130969079,
                    2130969080
            };
    /**
     * Two values, 2130968982 and 2130968985; attrIdsUpperJ0 holds the two values between them.
     */
    public static final int[] attrIdsLowerM0 =
            {
                    2130968982,
                    2130968985
            };
    /**
     * A single high-band value.
     */
    public static final int[] attrIdsUpperM =
            {
                    2130968649
            };
    /**
     * Three consecutive values that start right after the last value of attrIdsUpperG0.
     */
    public static final int[] attrIdsUpperM0 =
            {
                    2130969037,
                    2130969038,
                    2130969039
            };
    /**
     * Two high-band values that are not adjacent.
     */
    public static final int[] attrIdsUpperN =
            {
                    2130968895,
                    2130968943
            };
    /**
     * Two consecutive values, 2130968938 and 2130968939.
     */
    public static final int[] attrIdsLowerN =
            {
                    2130968938,
                    2130968939
            };
    /**
     * Eleven values: two low-band, then the run 2130968834 to 2130968838 and four more high-band
     * values.
     */
    public static final int[] attrIdsLowerN0 =
            {
                    16842948,
                    16842993,
                    2130968834,
                    2130968835,
                    2130968836,
                    2130968837,
                    2130968838,
                    2130968929,
                    2130969040,
                    2130969069,
                    2130969075
            };
    /**
     * Four values: one low-band, then 2130969074 and the pair 2130969158 and 2130969159.
     */
    public static final int[] attrIdsLowerO =
            {
                    16843033,
                    2130969074,
                    2130969158,
                    2130969159
            };
    /**
     * Nine values: 2130969014, 2130969015 and the run 2130969026 to 2130969032. The ten values
     * between them, 2130969016 to 2130969025, make up attrIdsUpperV.
     */
    public static final int[] attrIdsLowerO0 =
            {
                    2130969014,
                    2130969015,
                    2130969026,
                    2130969027,
                    2130969028,
                    2130969029,
                    2130969030,
                    2130969031,
                    2130969032
            };
    /**
     * Seven consecutive values, 2130968843 to 2130968849.
     */
    public static final int[] attrIdsUpperO =
            {
                    2130968843,
                    2130968844,
                    2130968845,
                    2130968846,
                    2130968847,
                    2130968848,
                    2130968849
            };
    /**
     * Four values: 16843074 and the run 2130969155 to 2130969157.
     */
    public static final int[] attrIdsLowerP =
            {
                    16843074,
                    2130969155,
                    2130969156,
                    2130969157
            };
    /**
     * A single high-band value, 2130968886.
     */
    public static final int[] attrIdsLowerP0 =
            {
                    2130968886
            };
    /**
     * Ten values, five from each band; 2130968850 to 2130968852 is its only run of three.
     */
    public static final int[] attrIdsUpperP =
            {
                    16844082,
                    16844083,
                    16844095,
                    16844143,
                    16844144,
                    2130968841,
                    2130968850,
                    2130968851,
                    2130968852,
                    2130969183
            };
    /**
     * Seven low-band values, including the run 16843117 to 16843120.
     */
    public static final int[] attrIdsLowerQ =
            {
                    16842804,
                    16843117,
                    16843118,
                    16843119,
                    16843120,
                    16843666,
                    16843667
            };
    /**
     * A single value, 2130968652, the one missing between the two pairs of attrIdsLowerW.
     */
    public static final int[] attrIdsLowerQ0 =
            {
                    2130968652
            };
    /**
     * Three values, two low-band then 2130968853.
     */
    public static final int[] attrIdsUpperQ =
            {
                    16843017,
                    16843264,
                    2130968853
            };
    /**
     * Twenty-one values. 2130968801, which falls between its two four-value runs, is absent here
     * but present in attrIdsUpperK.
     */
    public static final int[] attrIdsLowerR =
            {
                    16842804,
                    2130968638,
                    2130968639,
                    2130968640,
                    2130968641,
                    2130968642,
                    2130968797,
                    2130968798,
                    2130968799,
                    2130968800,
                    2130968802,
                    2130968803,
                    2130968804,
                    2130968805,
                    2130968839,
                    2130968842,
                    2130968851,
                    2130968923,
                    2130968942,
                    2130969122,
                    2130969148
            };
    /**
     * Seventeen values, four low-band and thirteen high-band.
     */
    public static final int[] attrIdsLowerR0 =
            {
                    16842970,
                    16843039,
                    16843296,
                    16843364,
                    2130968740,
                    2130968765,
                    2130968787,
                    2130968855,
                    2130968878,
                    2130968928,
                    2130969008,
                    2130969009,
                    2130969047,
                    2130969048,
                    2130969086,
                    2130969091,
                    2130969196
            };
    /**
     * Three low-band values: 16842755, 16842960 and 16842961.
     */
    public static final int[] attrIdsUpperR =
            {
                    16842755,
                    16842960,
                    16842961
            };
    /**
     * Two values, the first and last of attrIdsUpperR without its middle value 16842960.
     */
    public static final int[] attrIdsUpperS =
            {
                    16842755,
                    16842961
            };
    /**
     * The largest table, with 127 values: two low-band, then 125 high-band with long runs such as
     * 2130968592 to 2130968610. The last valid index is 126.
     */
    public static final int[] attrIdsLowerS =
            {
                    16842839,
                    16842926,
                    2130968578,
                    2130968579,
                    2130968580,
                    2130968581,
                    2130968582,
                    2130968583,
                    2130968584,
                    2130968585,
                    2130968586,
                    2130968587,
                    2130968588,
                    2130968589,
                    2130968590,
                    2130968592,
                    2130968593,
                    2130968594,
                    2130968595,
                    2130968596,
                    2130968597,
                    2130968598,
                    2130968599,
                    2130968600,
                    2130968601,
                    2130968602,
                    2130968603,
                    2130968604,
                    2130968605,
                    2130968606,
                    2130968607,
                    2130968608,
                    2130968609,
                    2130968610,
                    2130968613,
                    2130968614,
                    2130968615,
                    2130968616,
                    2130968617,
                    2130968637,
                    2130968659,
                    2130968674,
                    2130968675,
                    2130968676,
                    2130968677,
                    2130968678,
                    2130968684,
                    2130968685,
                    2130968702,
                    2130968707,
                    2130968753,
                    2130968754,
                    2130968755,
                    2130968756,
                    2130968757,
                    2130968758,
                    2130968759,
                    2130968760,
                    2130968761,
                    2130968764,
                    2130968779,
                    2130968788,
                    2130968789,
                    2130968790,
                    2130968793,
                    2130968795,
                    2130968807,
                    2130968808,
                    2130968809,
                    2130968810,
                    2130968811,
                    2130968867,
                    2130968881,
                    2130968944,
                    2130968945,
                    2130968946,
                    2130968947,
                    2130968950,
                    2130968951,
                    2130968952,
                    2130968953,
                    2130968954,
                    2130968955,
                    2130968956,
                    2130968957,
                    2130968958,
                    2130968986,
                    2130968987,
                    2130968988,
                    2130968994,
                    2130968996,
                    2130969010,
                    2130969011,
                    2130969012,
                    2130969013,
                    2130969049,
                    2130969050,
                    2130969051,
                    2130969052,
                    2130969071,
                    2130969072,
                    2130969094,
                    2130969133,
                    2130969134,
                    2130969135,
                    2130969136,
                    2130969138,
                    2130969139,
                    2130969140,
                    2130969141,
                    2130969144,
                    2130969145,
                    2130969172,
                    2130969173,
                    2130969174,
                    2130969175,
                    2130969195,
                    2130969197,
                    2130969198,
                    2130969199,
                    2130969200,
                    2130969201,
                    2130969202,
                    2130969203,
                    2130969204,
                    2130969205,
                    2130969206
            };
    /**
     * Three high-band values that are not adjacent.
     */
    public static final int[] attrIdsLowerS0 =
            {
                    2130968683,
                    2130968762,
                    2130969043
            };
    /**
     * Thirteen consecutive values, 2130968622 to 2130968634, so index i holds 2130968622 + i;
     * index 12 holds 2130968634.
     */
    public static final int[] attrIdsLowerT =
            {
                    2130968622,
                    2130968623,
                    2130968624,
                    2130968625,
                    2130968626,
                    2130968627,
                    2130968628,
                    2130968629,
                    2130968630,
                    2130968631,
                    2130968632,
                    2130968633,
                    2130968634
            };
    /**
     * Fourteen high-band values, ending with the pairs 2130969178/2130969179 and
     * 2130969193/2130969194.
     */
    public static final int[] attrIdsLowerT0 =
            {
                    2130968655,
                    2130968656,
                    2130968657,
                    2130968832,
                    2130968833,
                    2130968974,
                    2130969053,
                    2130969054,
                    2130969055,
                    2130969056,
                    2130969178,
                    2130969179,
                    2130969193,
                    2130969194
            };
    /**
     * Twelve values, all from the low band, ending with the run 16844048 to 16844051.
     */
    public static final int[] attrIdsUpperT =
            {
                    16843165,
                    16843166,
                    16843169,
                    16843170,
                    16843171,
                    16843172,
                    16843265,
                    16843275,
                    16844048,
                    16844049,
                    16844050,
                    16844051
            };
    /**
     * Two low-band values: 16843173, also the first entry of attrIdsUpperF, and 16844052.
     */
    public static final int[] attrIdsUpperU =
            {
                    16843173,
                    16844052
            };
    /**
     * Six values: 2130968646, the run 2130968826 to 2130968829, then 2130968863.
     */
    public static final int[] attrIdsLowerU =
            {
                    2130968646,
                    2130968826,
                    2130968827,
                    2130968828,
                    2130968829,
                    2130968863
            };
    /**
     * Two consecutive values; 2130969067 also appears in attrIdsLowerD0.
     */
    public static final int[] attrIdsLowerU0 =
            {
                    2130969067,
                    2130969068
            };
    /**
     * Ten consecutive values, 2130969016 to 2130969025, so index i holds 2130969016 + i.
     */
    public static final int[] attrIdsUpperV =
            {
                    2130969016,
                    2130969017,
                    2130969018,
                    2130969019,
                    2130969020,
                    2130969021,
                    2130969022,
                    2130969023,
                    2130969024,
                    2130969025
            };
    /**
     * Ten values, all from the high band.
     */
    public static final int[] attrIdsLowerV =
            {
                    2130968812,
                    2130968888,
                    2130968890,
                    2130968892,
                    2130968893,
                    2130968897,
                    2130968898,
                    2130968899,
                    2130968922,
                    2130968971
            };
    /**
     * Three values: one low-band, then 2130968812 and 2130968965.
     */
    public static final int[] attrIdsLowerV0 =
            {
                    16843039,
                    2130968812,
                    2130968965
            };
    /**
     * Nine values, five low-band then four high-band, with the low-band run 16843046 to 16843048.
     */
    public static final int[] attrIdsUpperW =
            {
                    16842927,
                    16842948,
                    16843046,
                    16843047,
                    16843048,
                    2130968792,
                    2130968794,
                    2130968970,
                    2130969058
            };
    /**
     * Four values in two consecutive pairs, 2130968650/2130968651 and 2130968653/2130968654.
     */
    public static final int[] attrIdsLowerW =
            {
                    2130968650,
                    2130968651,
                    2130968653,
                    2130968654
            };
    /**
     * Five values: four low-band, then 2130968995.
     */
    public static final int[] attrIdsLowerW0 =
            {
                    16842930,
                    16843126,
                    16843131,
                    16843362,
                    2130968995
            };
    /**
     * Four values, all from the low band.
     */
    public static final int[] attrIdsUpperX =
            {
                    16842931,
                    16842996,
                    16842997,
                    16843137
            };
    /**
     * A single high-band value, 2130968618.
     */
    public static final int[] attrIdsLowerX =
            {
                    2130968618
            };
    /**
     * The same six values, in the same order, as attrIdsLowerI.
     */
    public static final int[] attrIdsLowerX0 =
            {
                    16843036,
                    16843156,
                    16843157,
                    16843158,
                    16843532,
                    16843533
            };
    /**
     * Two consecutive low-band values, 16843436 and 16843437.
     */
    public static final int[] attrIdsUpperY =
            {
                    16843436,
                    16843437
            };
    /**
     * Thirteen values: 16843071 and 16843072, then the runs 2130968695 to 2130968700 and
     * 2130968773 to 2130968777.
     */
    public static final int[] attrIdsLowerY =
            {
                    16843071,
                    16843072,
                    2130968695,
                    2130968696,
                    2130968697,
                    2130968698,
                    2130968699,
                    2130968700,
                    2130968773,
                    2130968774,
                    2130968775,
                    2130968776,
                    2130968777
            };
    /**
     * A single value, 16843161.
     */
    public static final int[] attrIdsLowerY0 =
            {
                    16843161
            };
    /**
     * Three values: 2130968726 and the pair 2130968879 and 2130968880.
     */
    public static final int[] attrIdsUpperZ =
            {
                    2130968726,
                    2130968879,
                    2130968880
            };
    /**
     * Thirty-four values, five low-band then twenty-nine high-band, making it the second largest
     * table here.
     */
    public static final int[] attrIdsLowerZ =
            {
                    16842804,
                    16842923,
                    16843039,
                    16843087,
                    16843237,
                    2130968704,
                    2130968705,
                    2130968706,
                    2130968708,
                    2130968709,
                    2130968710,
                    2130968712,
                    2130968713,
                    2130968714,
                    2130968715,
                    2130968716,
                    2130968717,
                    2130968722,
                    2130968723,
                    2130968724,
                    2130968740,
                    2130968741,
                    2130968742,
                    2130968743,
                    2130968744,
                    2130968745,
                    2130968746,
                    2130968861,
                    2130968871,
                    2130968875,
                    2130969042,
                    2130969059,
                    2130969146,
                    2130969149
            };
    /**
     * Seven values in ascending order; this is the last array in the class.
     */
    public static final int[] attrIdsLowerZ0 =
            {
                    2130968661,
                    2130968739,
                    2130968796,
                    2130968940,
                    2130969041,
                    2130969062,
                    2130969177
            };
}
