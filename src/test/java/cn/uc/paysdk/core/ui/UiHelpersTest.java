/*
 * Robolectric tests for three groups of UI helpers: loading an asset image with an optional
 * rotation, the pixel scale factor derived from the screen size, and the pay-type label, operator
 * name and number-format lookups in ViewUtils. Each test works on the activity inherited from
 * PayTestBase.
 */
package cn.uc.paysdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cn.uc.paysdk.PayTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class UiHelpersTest extends PayTestBase {
    /**
     * Loads banner.png rotated by the given degrees and returns its size as "WxH". The cast
     * assumes the loader gives a BitmapDrawable for a found asset.
     */
    private String size(float... degree) {
        Bitmap bitmap = ((BitmapDrawable) AssetDrawables.loadDrawable(activity, "banner.png", degree)).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void assetImageLoadsAndTurnsByAPositiveAngle() {
        assertEquals("4x2", size());
        // A 90 degree turn swaps the sides, so 4x2 becomes 2x4.
        assertEquals("2x4", size(90f));
        assertNull(AssetDrawables.loadDrawable(activity, "missing.png"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void scaleFollowsTheShorterScreenSide() {
        // scaleFactor is zeroed before each case so that scale takes its factor from the screen
        // size set just after, not from an earlier test.
        ViewUtils.scaleFactor = 0f;
        ViewUtils.updateScreenSize(activity);
        // At 360dp and xxhdpi the short side is 1080 px, and 100 becomes 150, a factor of 1.5. So
        // 3 becomes 4.5, which comes out as 5.
        assertEquals(150, ViewUtils.scale(100));
        assertEquals(5, ViewUtils.scale(3));
        ViewUtils.scaleFactor = 0f;
        // A landscape 1920x1080 screen gives the same 150, which shows the shorter side sets the
        // factor, not the width.
        ViewUtils.screenWidth = 1920f;
        ViewUtils.screenHeight = 1080f;
        assertEquals(150, ViewUtils.scale(100));
    }

    @Test
    public void labelsOperatorsAndFormats() {
        StringBuilder labels = new StringBuilder();
        for (String code : "101 102 103 201 202 207 203 301 302 999".split(" ")) {
            labels.append(ViewUtils.getPayTypeLabel(code)).append(',');
        }
        // The unknown code 999 gives an empty label, which is why the string ends in two commas.
        assertEquals("短信支付,短信支付,短信支付,支付宝,支付宝,支付宝,银行卡支付,微信支付,微信支付,,", labels.toString());
        StringBuilder operators = new StringBuilder();
        for (String imsi : "46000 46002 46007 46020 46001 46006 46003 46005 46011 46004 460011234567890".split(" ")) {
            // The seventh character of each operator name is enough to tell the three operators
            // apart.
            operators.append(ViewUtils.getOperatorName(imsi).charAt(6));
        }
        assertEquals("MMMMUUTTTMM", operators.toString());
        assertEquals("6.50", ViewUtils.formatFloat("6.5", "%.2f"));
        // A value that is not a number and a format that does not fit a float both give an empty
        // string rather than throwing.
        assertEquals("", ViewUtils.formatFloat("six", "%.2f"));
        assertEquals("", ViewUtils.formatFloat("6.5", "%d"));
    }
}
