/*
 * Loads an image from the assets folder under AssetPaths.BASE_PATH, optionally rotates it, and
 * wraps it as a Drawable. Names ending in .9.png become a NinePatchDrawable built from the
 * bitmap's nine-patch chunk; any other name becomes a plain BitmapDrawable.
 */
package cn.uc.paysdk.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import cn.uc.paysdk.core.ui.res.AssetPaths;

import java.io.InputStream;

/**
 * 描述：加载assets目录下的图片资源
 * <p/>
 */
public class AssetDrawables {
    /**
     * Only degree[0] is read, and only when it is positive; omitting it, or passing 0 or a
     * negative angle, keeps the image unrotated. Any failure opening or decoding the asset is
     * caught, and null is returned.
     */
    public static Drawable loadDrawable(Context context, String drawableName,
                                        float... degree) {
        String realPath = AssetPaths.BASE_PATH + drawableName;
        Drawable drawable = null;
        try {
            InputStream is = context.getAssets().open(realPath);
            Bitmap bm = BitmapFactory.decodeStream(is);
            is.close();
            // A rotation failure is swallowed here, so the unrotated bitmap is still wrapped
            // instead of losing the whole drawable.
            try {
                if (degree.length > 0 && degree[0] > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(degree[0]);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                            bm.getHeight(), matrix, true);
                }
            } catch (Exception e) {
                // 旋转失败时使用未旋转的图片
            }

            if (drawableName.endsWith(".9.png")) {
                byte[] chunk = bm.getNinePatchChunk();
                drawable = new NinePatchDrawable(bm, chunk, new Rect(), null);
            } else {
                drawable = new BitmapDrawable(bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }
}
