// Stand-in for com.yanzhenjie.zbar.Config (zbar): the config keys the app sets.
package com.yanzhenjie.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
