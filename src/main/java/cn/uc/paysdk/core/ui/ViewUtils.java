/*
 * Layout helpers that scale design pixels from a 720-wide reference to the device, plus small
 * lookups for operator names, pay type labels, status bar height and full-screen state.
 * updateScreenSize stores the display size in static fields that scale reads. scale caches its
 * factor on first use, so updateScreenSize must run before the first scaled call for the real size
 * to count.
 */
package cn.uc.paysdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;

import cn.uc.paysdk.core.model.PayType;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 描述：视图工具类
 * <p>
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";

    public static final float DESIGN_WIDTH = 720f;
    public static final float DESIGN_HEIGHT = 1280f;

    /**
     * Holds the design size until updateScreenSize replaces it with the real display pixels.
     */
    public static float screenWidth = DESIGN_WIDTH;
	public static float screenHeight = DESIGN_HEIGHT;
	public static boolean scaleReady = false;
	public static float baseScale = 0f;
	public static float scaleFactor = 0f;

	/**
	 * 缩放像素，返回新的尺寸
	 *
	 * @param origin
	 * @return
	 */
	public static int scale(int origin) {
		if (origin == 0) {
			return 0;
		}
		// ---- 只计算一次
		if (scaleFactor == 0f) {
            if (screenWidth > screenHeight) {
				scaleFactor = screenHeight / DESIGN_WIDTH;
			} else {
				scaleFactor = screenWidth / DESIGN_WIDTH;
			}
		}

		// 四舍五入
		return Math.round(origin * scaleFactor);
	}

	/**
	 * 获得状态栏的高度
	 *
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {

		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Parses the whole string as an int, so it must be exactly the listed digits. Unparseable
	 * input, including digit strings beyond int range, becomes 0 and, like any unlisted value,
	 * falls to CHINA_MOBILE.
	 */
	public static String getOperatorName(String imsi) {
		int type = 0;
		try {
			type = Integer.parseInt(imsi);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		switch (type) {
		case 46000:
		case 46002:
		case 46007:
		case 46020:
			return "CHINA_MOBILE";
		case 46001:
		case 46006:
			return "CHINA_UNICOM";
		case 46003:
		case 46005:
		case 46011:
			return "CHINA_TELECOM";
		default:
			return "CHINA_MOBILE";
		}
	}

	/**
	 * Returns "" if s is not a float or the pattern is invalid. For example, ("1.5", "%.2f") gives
	 * "1.50", with the decimal separator taken from the default locale.
	 */
	public static String formatFloat(String s, String format) {
		String str = "";
		try {
			str = String.format(format, Float.parseFloat(s));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * The view's layout params must be MarginLayoutParams, otherwise the cast throws. Each margin
	 * is passed through scale and written into the existing params object.
	 */
	public static void setMargins(View v, int left, int top, int right,
			int bottom) {

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.leftMargin = scale(left);
		lp.topMargin = scale(top);
		lp.rightMargin = scale(right);
		lp.bottomMargin = scale(bottom);
	}

	public static void setTextSizeScaled(TextView view, int sizeInPixel) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(sizeInPixel));
	}

	public static boolean isFullScreen(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		return (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
	}

	/**
	 * Returns "" for unknown codes and for pay types that have no label case here.
	 */
	public static String getPayTypeLabel(String code) {
		String name = "";
		PayType payType = PayType.fromCode(code);
		if (payType != null) {
			switch (payType) {
			case OPERATOR_CHINA_MOBILE:
			case OPERATOR_CHINA_UNICOM:
			case OPERATOR_CHINA_TELECOM:
				name = ResourceLoader.getString("PayTypeListView.paytypeSms");
				break;
			case ALIPAY_201:
			case ALIPAY_202:
			case ALIPAY_207:
				name = ResourceLoader.getString("PayTypeListView.paytypeAliPay");
				break;
			case ALIPAY_BANK:
				name = ResourceLoader
						.getString("PayTypeListView.paytypeAliPayBank");
				break;
			case WECHAT:
			case NOW_WECHAT_SDK:
				name = ResourceLoader.getString("PayTypeListView.paytypeWeChat");
				break;
			default:
				break;
			}
		}
		return name;
	}

	public static void updateScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ViewUtils.screenWidth = metrics.widthPixels;
        ViewUtils.screenHeight = metrics.heightPixels;
        Logs.d(TAG, "sRealWidth =" + ViewUtils.screenWidth + "sRealHeight =" + ViewUtils.screenHeight);
    }
}
