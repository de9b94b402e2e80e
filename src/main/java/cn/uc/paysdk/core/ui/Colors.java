/*
 * ARGB color constants; the leading ff alpha byte makes each one fully opaque.
 */
package cn.uc.paysdk.core.ui;

/**
 * 描述：
 * 显示颜色
 * <p>
 */
public class Colors {
	public static final int COLOR_GRAY = 0xff666666;
	public static final int COLOR_LIGHT_GRAY = 0xffcccccc;
	public static final int COLOR_BLUE = 0xff22c485;
}
