/*
 * Holds the business id as one mutable static, empty until set.
 */
package cn.uc.paysdk.lib.protocol;

/**
 * The business id that the integrating game sets; "PP" turns StatsLogger on.
 */
public class IShareVarsOperater {
    private static String GAME_BIZ_ID = "";

    public static String getGAME_BIZ_ID() {
        return GAME_BIZ_ID;
    }

    /**
     * The tests see the value set here sent as the biz_id request parameter.
     */
    public static void setGAME_BIZ_ID(String bizId) {
        GAME_BIZ_ID = bizId;
    }
}
