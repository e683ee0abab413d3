package app.share.media;

/**
 * 广告边框流光渐变用的三种颜色
 */
public class ColorPalette {
    public static int cyan = 0xFF00E5FF;
    public static int yellow = 0xFFFFEB3B;
    public static int magenta = 0xFFFF40C4;
}
