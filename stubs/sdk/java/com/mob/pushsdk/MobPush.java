package com.mob.pushsdk;

/**
 * STAND-IN for the MobPush push service, which is not rebuilt here: it keeps the alias that the
 * app registers for the signed-in user.
 */
public class MobPush {

    private static String alias;

    public static void setAlias(String newAlias) {
        alias = newAlias;
    }

    public static String getAlias() {
        return alias;
    }
}
