package com.belmelio.datarewards.tab;

/**
 * Tab types; a tab is identified by the ordinal of its type.
 */
public enum TabType {

    NONE, EARN, REDEEMED, RECHARGE, DATA;

    /**
     * Returns NONE when the ordinal matches no constant. A null argument throws
     * NullPointerException when unboxed for the comparison.
     */
    public static TabType fromOrdinal(Integer ordinal) {
        TabType result = NONE;
        for (TabType tab : TabType.values()) {
            if (ordinal == tab.ordinal())
                result = tab;
        }
        return result;
    }
}
