/*
 * Holds the asset folder prefix that the SDK's image paths are built on.
 */
package cn.uc.paysdk.core.ui.res;

public class AssetPaths {
    /** The folder of the SDK's images in the assets. */
    public static final String BASE_PATH = "paysdk/images/";
}
