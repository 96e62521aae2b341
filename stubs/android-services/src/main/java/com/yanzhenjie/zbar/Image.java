// Stand-in for com.yanzhenjie.zbar.Image (zbar): a camera frame's size, format and bytes.
package com.yanzhenjie.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
