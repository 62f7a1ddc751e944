/*
 * Holds constant tables of attribute resource ids, one public static final int array per group,
 * with no methods or logic of its own. The arrays are built once when the class is initialized,
 * and every reader then shares them. Each non-empty array lists its ids in strictly ascending
 * order, and many groups are empty. An element's position is fixed by its initializer, so the
 * index where an id sits belongs to the group as much as the id does. Nothing here requires any
 * call order beyond loading the class.
 */
package com.selmetec.chess;

/**
 * Arrays of attribute resource ids.
 */
public final class AttributeIds {

    /**
     * An empty initializer gives a zero-length array, not null. Its length is 0, a for-each loop
     * over it runs zero times, and reading index 0 throws ArrayIndexOutOfBoundsException. The same
     * holds for every other empty group below.
     */
    public static final int[] attrGroup001 = {
    };
    /**
     * The final modifier fixes only the field's reference. Elements of a non-empty group can still
     * be assigned through it, and every reader sees such a change because all of them share the
     * one array object.
     */
    public static final int[] attrGroup002 = {
    };
    /**
     * A single-element group. Its one id, 16842931, is also the first element of attrGroup045 and
     * attrGroup079, so the same id sits at index 0 in all three arrays.
     */
    public static final int[] attrGroup003 = {
        16842931
    };
    /**
     * The id 16843071 reappears at index 0 of attrGroup028, followed there by twelve larger ids.
     * The two groups share their first element but not their length, 1 against 13.
     */
    public static final int[] attrGroup004 = {
        16843071
    };
    public static final int[] attrGroup005 = {
    };
    /**
     * The ids fall in two bands: values near 16.8 million and values near 2.13 billion. Because
     * each array is sorted ascending, ids from the lower band always come before those from the
     * upper band, as attrGroup013 and attrGroup036 show. This group holds upper-band ids only.
     */
    public static final int[] attrGroup006 = {
        2130968645
        , 2130968646
        , 2130968765
        , 2130968974
        , 2130969428
        , 2130969537
    };
    /**
     * Keep the ascending order when editing a group. Inserting an id in the middle shifts every
     * later element up one index: in attrGroup009, adding a value between 2130968894 and
     * 2130969248 would move 2130969420 from index 5 to index 6.
     */
    public static final int[] attrGroup007 = {
        2130968895
        , 2130969018
    };
    public static final int[] attrGroup008 = {
    };
    /**
     * The id 2130969420 is at index 5 here but at index 0 of attrGroup085, so an id's index
     * depends on the group it is read from.
     */
    public static final int[] attrGroup009 = {
        2130968717
        , 2130968863
        , 2130968894
        , 2130969248
        , 2130969300
        , 2130969420
        , 2130969422
    };
    /**
     * attrGroup124 holds exactly these six ids in the same order, yet the two initializers create
     * two distinct array objects. Comparing them with == gives false while java.util.Arrays.equals
     * gives true, and assigning an element of one leaves the other unchanged.
     */
    public static final int[] attrGroup010 = {
        16843036
        , 16843156
        , 16843157
        , 16843158
        , 16843532
        , 16843533
    };
    /**
     * The id 16843161 is at index 1 here, at index 0 in attrGroup012, and is the sole element of
     * attrGroup125. The id 16842960 likewise recurs in attrGroup061, attrGroup088, attrGroup123
     * and attrGroup144.
     */
    public static final int[] attrGroup011 = {
        16842960
        , 16843161
    };
    public static final int[] attrGroup012 = {
        16843161
        , 16843849
        , 16843850
        , 16843851
    };
    /**
     * Lower-band ids fill indexes 0 to 2 and upper-band ids fill 3 to 5. The id 2130968885 at
     * index 3 is also at index 1 of attrGroup120.
     */
    public static final int[] attrGroup013 = {
        16842964
        , 16843919
        , 16844096
        , 2130968885
        , 2130968896
        , 2130969123
    };
    public static final int[] attrGroup014 = {
        2130969413
        , 2130969414
        , 2130969415
        , 2130969416
    };
    public static final int[] attrGroup015 = {
        2130969118
        , 2130969119
    };
    public static final int[] attrGroup016 = {
        16843033
        , 2130969407
        , 2130969525
        , 2130969526
    };
    public static final int[] attrGroup017 = {
        16843074
        , 2130969519
        , 2130969520
        , 2130969521
    };
    public static final int[] attrGroup018 = {
        16842804
        , 16843117
        , 16843118
        , 16843119
        , 16843120
        , 16843666
        , 16843667
    };
    public static final int[] attrGroup019 = {
    };
    public static final int[] attrGroup020 = {
    };
    public static final int[] attrGroup021 = {
        2130969565
        , 2130969566
    };
    public static final int[] attrGroup022 = {
        2130968648
        , 2130968904
        , 2130968905
        , 2130968906
        , 2130968907
        , 2130968980
    };
    public static final int[] attrGroup023 = {
    };
    public static final int[] attrGroup024 = {
        2130968655
        , 2130968656
        , 2130968658
        , 2130968659
    };
    public static final int[] attrGroup025 = {
        2130968619
    };
    public static final int[] attrGroup026 = {
        2130969313
        , 2130969376
    };
    public static final int[] attrGroup027 = {
        2130969290
        , 2130969291
        , 2130969292
        , 2130969293
    };
    /**
     * Thirteen ids. The values 16843071 and 16843072 sit at indexes 0 and 1, then the consecutive
     * run 2130968698 to 2130968703 fills 2 to 7, and 2130968818 to 2130968822 fills 8 to 12.
     */
    public static final int[] attrGroup028 = {
        16843071
        , 16843072
        , 2130968698
        , 2130968699
        , 2130968700
        , 2130968701
        , 2130968702
        , 2130968703
        , 2130968818
        , 2130968819
        , 2130968820
        , 2130968821
        , 2130968822
    };
    /**
     * Ten consecutive ids, so index i holds 2130968705 + i; for example, index 9 holds 2130968714.
     * This formula holds only while the run stays unbroken.
     */
    public static final int[] attrGroup029 = {
        2130968705
        , 2130968706
        , 2130968707
        , 2130968708
        , 2130968709
        , 2130968710
        , 2130968711
        , 2130968712
        , 2130968713
        , 2130968714
    };
    public static final int[] attrGroup030 = {
    };
    public static final int[] attrGroup031 = {
    };
    public static final int[] attrGroup032 = {
        2130968720
        , 2130968735
        , 2130968736
        , 2130968737
        , 2130969391
        , 2130969392
    };
    public static final int[] attrGroup033 = {
        2130968750
        , 2130968751
        , 2130968752
        , 2130968753
        , 2130968754
    };
    public static final int[] attrGroup034 = {
    };
    public static final int[] attrGroup035 = {
        2130969048
        , 2130969049
    };
    /**
     * The id 16843173 also starts attrGroup067, and 16843551 is also at index 1 of attrGroup106.
     */
    public static final int[] attrGroup036 = {
        16843173
        , 16843551
        , 16844359
        , 2130968620
        , 2130969037
    };
    public static final int[] attrGroup037 = {
        16843015
        , 2130968689
        , 2130968696
        , 2130968697
    };
    public static final int[] attrGroup038 = {
    };
    public static final int[] attrGroup039 = {
    };
    public static final int[] attrGroup040 = {
        2130969325
        , 2130969326
        , 2130969327
        , 2130969328
    };
    public static final int[] attrGroup041 = {
        2130968808
        , 2130969295
    };
    public static final int[] attrGroup042 = {
    };
    public static final int[] attrGroup043 = {
    };
    public static final int[] attrGroup044 = {
        2130969036
        , 2130969418
    };
    public static final int[] attrGroup045 = {
        16842931
        , 2130969045
        , 2130969046
        , 2130969047
        , 2130969096
        , 2130969109
        , 2130969110
    };
    public static final int[] attrGroup046 = {
        2130968981
        , 2130969378
        , 2130969383
        , 2130969387
    };
    public static final int[] attrGroup047 = {
    };
    public static final int[] attrGroup048 = {
        2130968672
        , 2130968673
    };
    public static final int[] attrGroup049 = {
        2130968623
        , 2130968628
        , 2130968881
        , 2130968887
        , 2130969410
    };
    public static final int[] attrGroup050 = {
    };
    public static final int[] attrGroup051 = {
    };
    /**
     * Thirteen ids with a gap. The values 2130968910 to 2130968912 fill indexes 0 to 2 and
     * 2130968916 to 2130968925 fill 3 to 12. So 2130968913 to 2130968915 are not members, and
     * index 3 holds 2130968916 rather than 2130968913.
     */
    public static final int[] attrGroup052 = {
        2130968910
        , 2130968911
        , 2130968912
        , 2130968916
        , 2130968917
        , 2130968918
        , 2130968919
        , 2130968920
        , 2130968921
        , 2130968922
        , 2130968923
        , 2130968924
        , 2130968925
    };
    public static final int[] attrGroup053 = {
    };
    public static final int[] attrGroup054 = {
    };
    public static final int[] attrGroup055 = {
    };
    public static final int[] attrGroup056 = {
        2130968654
    };
    public static final int[] attrGroup057 = {
        2130969029
        , 2130969126
    };
    public static final int[] attrGroup058 = {
        2130968953
        , 2130968954
        , 2130968955
        , 2130968956
        , 2130968957
        , 2130968958
        , 2130968959
    };
    public static final int[] attrGroup059 = {
    };
    public static final int[] attrGroup060 = {
        16843017
        , 16843264
        , 2130968964
    };
    /**
     * This group and attrGroup062 both hold 16842755 and 16842961. Here 16842960 sits between
     * them, so 16842961 is at index 2 in this group but at index 1 in attrGroup062.
     */
    public static final int[] attrGroup061 = {
        16842755
        , 16842960
        , 16842961
    };
    public static final int[] attrGroup062 = {
        16842755
        , 16842961
    };
    public static final int[] attrGroup063 = {
        2130968969
        , 2130969021
    };
    public static final int[] attrGroup064 = {
        2130968966
        , 2130969145
    };
    public static final int[] attrGroup065 = {
    };
    public static final int[] attrGroup066 = {
    };
    public static final int[] attrGroup067 = {
        16843173
        , 16844052
    };
    /**
     * attrGroup068 through attrGroup078 are eleven consecutive empty groups. Each has length 0,
     * and each initializer still creates its own array object, so == between any two of them is
     * false.
     */
    public static final int[] attrGroup068 = {
    };
    public static final int[] attrGroup069 = {
    };
    public static final int[] attrGroup070 = {
    };
    public static final int[] attrGroup071 = {
    };
    public static final int[] attrGroup072 = {
    };
    public static final int[] attrGroup073 = {
    };
    public static final int[] attrGroup074 = {
    };
    public static final int[] attrGroup075 = {
    };
    public static final int[] attrGroup076 = {
    };
    public static final int[] attrGroup077 = {
    };
    public static final int[] attrGroup078 = {
    };
    public static final int[] attrGroup079 = {
        16842931
        , 16842996
        , 16842997
        , 16843137
    };
    public static final int[] attrGroup080 = {
        16843436
        , 16843437
    };
    public static final int[] attrGroup081 = {
        2130968743
        , 2130969010
        , 2130969011
    };
    public static final int[] attrGroup082 = {
        2130968971
        , 2130969142
        , 2130969215
    };
    /**
     * Seventeen consecutive ids, so index i holds 2130969147 + i, and the last index, 16, holds
     * 2130969163.
     */
    public static final int[] attrGroup083 = {
        2130969147
        , 2130969148
        , 2130969149
        , 2130969150
        , 2130969151
        , 2130969152
        , 2130969153
        , 2130969154
        , 2130969155
        , 2130969156
        , 2130969157
        , 2130969158
        , 2130969159
        , 2130969160
        , 2130969161
        , 2130969162
        , 2130969163
    };
    public static final int[] attrGroup084 = {
    };
    public static final int[] attrGroup085 = {
        2130969420
        , 2130969421
    };
    public static final int[] attrGroup086 = {
    };
    /**
     * Thirteen consecutive ids, from 2130969202 at index 0 to 2130969214 at index 12.
     */
    public static final int[] attrGroup087 = {
        2130969202
        , 2130969203
        , 2130969204
        , 2130969205
        , 2130969206
        , 2130969207
        , 2130969208
        , 2130969209
        , 2130969210
        , 2130969211
        , 2130969212
        , 2130969213
        , 2130969214
    };
    public static final int[] attrGroup088 = {
        16842766
        , 16842960
        , 16843156
        , 16843230
        , 16843231
        , 16843232
    };
    public static final int[] attrGroup089 = {
    };
    public static final int[] attrGroup090 = {
    };
    public static final int[] attrGroup091 = {
        2130969179
        , 2130969180
        , 2130969181
        , 2130969182
        , 2130969183
        , 2130969184
    };
    public static final int[] attrGroup092 = {
    };
    public static final int[] attrGroup093 = {
        2130969186
        , 2130969187
        , 2130969188
        , 2130969189
        , 2130969190
        , 2130969191
        , 2130969192
        , 2130969193
    };
    public static final int[] attrGroup094 = {
        2130969263
        , 2130969266
    };
    public static final int[] attrGroup095 = {
    };
    public static final int[] attrGroup096 = {
        2130968629
        , 2130968834
        , 2130969041
        , 2130969185
        , 2130969196
        , 2130969385
    };
    public static final int[] attrGroup097 = {
        2130968846
        , 2130969042
    };
    public static final int[] attrGroup098 = {
        2130969461
        , 2130969462
        , 2130969463
    };
    public static final int[] attrGroup099 = {
    };
    /**
     * Ten consecutive ids, so index i holds 2130969252 + i, ending at 2130969261 at index 9.
     */
    public static final int[] attrGroup100 = {
        2130969252
        , 2130969253
        , 2130969254
        , 2130969255
        , 2130969256
        , 2130969257
        , 2130969258
        , 2130969259
        , 2130969260
        , 2130969261
    };
    public static final int[] attrGroup101 = {
        2130968756
        , 2130969460
    };
    public static final int[] attrGroup102 = {
    };
    public static final int[] attrGroup103 = {
        16843126
        , 16843465
        , 2130969269
    };
    public static final int[] attrGroup104 = {
        2130969412
    };
    /**
     * The longest group: 27 consecutive ids, so index i holds 2130969216 + i, from 2130969216 at
     * index 0 to 2130969242 at index 26.
     */
    public static final int[] attrGroup105 = {
        2130969216
        , 2130969217
        , 2130969218
        , 2130969219
        , 2130969220
        , 2130969221
        , 2130969222
        , 2130969223
        , 2130969224
        , 2130969225
        , 2130969226
        , 2130969227
        , 2130969228
        , 2130969229
        , 2130969230
        , 2130969231
        , 2130969232
        , 2130969233
        , 2130969234
        , 2130969235
        , 2130969236
        , 2130969237
        , 2130969238
        , 2130969239
        , 2130969240
        , 2130969241
        , 2130969242
    };
    public static final int[] attrGroup106 = {
        16842972
        , 16843551
        , 2130969084
        , 2130969196
        , 2130969596
    };
    public static final int[] attrGroup107 = {
    };
    public static final int[] attrGroup108 = {
        2130969307
    };
    public static final int[] attrGroup109 = {
        2130969329
        , 2130969330
        , 2130969331
    };
    public static final int[] attrGroup110 = {
        2130969271
        , 2130969274
    };
    public static final int[] attrGroup111 = {
    };
    public static final int[] attrGroup112 = {
        2130969318
        , 2130969319
        , 2130969320
        , 2130969321
        , 2130969322
        , 2130969323
        , 2130969324
    };
    /**
     * The lower-band id 16843037 takes index 0, and twelve consecutive upper-band ids follow. For
     * i from 1 to 12, index i holds 2130969339 + i; for example, index 12 holds 2130969351.
     */
    public static final int[] attrGroup113 = {
        16843037
        , 2130969340
        , 2130969341
        , 2130969342
        , 2130969343
        , 2130969344
        , 2130969345
        , 2130969346
        , 2130969347
        , 2130969348
        , 2130969349
        , 2130969350
        , 2130969351
    };
    public static final int[] attrGroup114 = {
        2130969019
    };
    public static final int[] attrGroup115 = {
        2130968657
    };
    public static final int[] attrGroup116 = {
    };
    public static final int[] attrGroup117 = {
        2130969357
        , 2130969358
        , 2130969359
        , 2130969360
    };
    public static final int[] attrGroup118 = {
        2130968693
        , 2130968780
        , 2130969362
    };
    public static final int[] attrGroup119 = {
        2130969394
        , 2130969395
    };
    public static final int[] attrGroup120 = {
        16843039
        , 2130968885
        , 2130969167
    };
    public static final int[] attrGroup121 = {
        2130969396
    };
    public static final int[] attrGroup122 = {
        16842930
        , 16843126
        , 16843131
        , 16843362
        , 2130969298
    };
    public static final int[] attrGroup123 = {
        16842960
        , 2130968807
    };
    public static final int[] attrGroup124 = {
        16843036
        , 16843156
        , 16843157
        , 16843158
        , 16843532
        , 16843533
    };
    public static final int[] attrGroup125 = {
        16843161
    };
    public static final int[] attrGroup126 = {
        2130968848
    };
    public static final int[] attrGroup127 = {
        2130968869
        , 2130968870
        , 2130968874
        , 2130968877
    };
    public static final int[] attrGroup128 = {
        2130968670
        , 2130968757
        , 2130968867
        , 2130969122
        , 2130969338
        , 2130969389
        , 2130969545
    };
    public static final int[] attrGroup129 = {
    };
    public static final int[] attrGroup130 = {
        16842754
        , 16842994
        , 16843087
    };
    /**
     * Twenty-five ids. The values 2130969434 to 2130969455 fill indexes 0 to 21, then 2130969457
     * to 2130969459 fill 22 to 24. Because 2130969456 is skipped, from index 22 on the value is
     * 2130969435 + i instead of 2130969434 + i; for example, index 22 holds 2130969457.
     */
    public static final int[] attrGroup131 = {
        2130969434
        , 2130969435
        , 2130969436
        , 2130969437
        , 2130969438
        , 2130969439
        , 2130969440
        , 2130969441
        , 2130969442
        , 2130969443
        , 2130969444
        , 2130969445
        , 2130969446
        , 2130969447
        , 2130969448
        , 2130969449
        , 2130969450
        , 2130969451
        , 2130969452
        , 2130969453
        , 2130969454
        , 2130969455
        , 2130969457
        , 2130969458
        , 2130969459
    };
    public static final int[] attrGroup132 = {
    };
    public static final int[] attrGroup133 = {
    };
    public static final int[] attrGroup134 = {
    };
    public static final int[] attrGroup135 = {
        16842804
        , 2130968889
        , 2130968890
    };
    public static final int[] attrGroup136 = {
        2130968810
        , 2130968811
        , 2130969417
        , 2130969538
    };
    public static final int[] attrGroup137 = {
    };
    public static final int[] attrGroup138 = {
    };
    public static final int[] attrGroup139 = {
    };
    public static final int[] attrGroup140 = {
        2130969571
    };
    public static final int[] attrGroup141 = {
        2130968807
        , 2130969333
        , 2130969334
        , 2130969335
        , 2130969336
    };
    /**
     * Index 0 holds 16842752, the smallest value anywhere in the class, and two further lower-band
     * ids precede the three upper-band ones.
     */
    public static final int[] attrGroup142 = {
        16842752
        , 16842970
        , 2130969272
        , 2130969273
        , 2130969510
    };
    public static final int[] attrGroup143 = {
        16842964
        , 2130968648
        , 2130968649
    };
    public static final int[] attrGroup144 = {
        16842960
        , 16842994
        , 16842995
    };
    public static final int[] attrGroup145 = {
    };
    /**
     * This group, attrGroup147 and attrGroup148 together hold every id from 2130968786 to
     * 2130968799 exactly once, with six, six and two members, and no id appears in two of them.
     * Moving an id from one to another changes both groups' lengths and the indexes of their later
     * elements.
     */
    public static final int[] attrGroup146 = {
        2130968786
        , 2130968788
        , 2130968789
        , 2130968795
        , 2130968796
        , 2130968798
    };
    public static final int[] attrGroup147 = {
        2130968787
        , 2130968791
        , 2130968792
        , 2130968793
        , 2130968794
        , 2130968799
    };
    public static final int[] attrGroup148 = {
        2130968790
        , 2130968797
    };
    public static final int[] attrGroup149 = {
        2130968802
    };
    /**
     * Together with attrGroup021, which holds 2130969565 and 2130969566, this group covers the run
     * 2130969562 to 2130969569. Here those two ids are absent, so the values jump from 2130969564
     * at index 2 to 2130969567 at index 3.
     */
    public static final int[] attrGroup150 = {
        2130969562
        , 2130969563
        , 2130969564
        , 2130969567
        , 2130969568
        , 2130969569
    };
    public static final int[] attrGroup151 = {
        2130969572
        , 2130969573
        , 2130969574
    };
    /**
     * Thirteen consecutive ids, from 2130969575 at index 0 to 2130969587 at index 12. The largest
     * value in the class, 2130969596 in attrGroup106, is still 16514051 below Integer.MAX_VALUE,
     * so every id fits a plain int literal.
     */
    public static final int[] attrGroup152 = {
        2130969575
        , 2130969576
        , 2130969577
        , 2130969578
        , 2130969579
        , 2130969580
        , 2130969581
        , 2130969582
        , 2130969583
        , 2130969584
        , 2130969585
        , 2130969586
        , 2130969587
    };
}
