// Stand-in for com.yanzhenjie.zbar.Symbol (zbar): one decoded code, its type and text.
package com.yanzhenjie.zbar;

public class Symbol {
    public static final int EAN13 = 13;
    public static final int QRCODE = 64;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
