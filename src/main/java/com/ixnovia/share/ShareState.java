/*
 * Outcome of a share action. getEntries returns one immutable list of the four constants, built
 * once from values().
 */
package com.ixnovia.share;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ShareState {
    COMPLETE,   //分享完成
    ERROR,      //出错
    CANCEL,      //取消
    UNKNOWN;    //未知情况

    private static final EnumEntries<ShareState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ShareState> getEntries() {
        return $ENTRIES;
    }
}
