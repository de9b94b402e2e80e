/*
 * Copies files bundled in the app's assets, opened through SdkConfig.context, either into a given
 * stream or into a file path, creating missing parent folders. copyAssetToFile opens the file and
 * hands its stream to copyAssetToStream, which copies in 1 KB chunks and reports success as a
 * boolean.
 */
package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.common.SdkConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsReleaseUtil {

    private static final String TAG = "AssetsReleaseUtil";

    /**
     * Copies an asset opened through SdkConfig.context into os. Both streams are closed, on
     * failure too, so os cannot be written again afterwards.
     */
    public static boolean copyAssetToStream(String srcFileName, OutputStream os) {
        boolean success = false;
        InputStream is = null;
        byte[] buffer = new byte[1024];
        int len;

        try {
            is = SdkConfig.context.getAssets().open(srcFileName);
            if (is != null) {
                // Reading stops at the first read that returns 0 or -1.
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }

                is.close();
                os.close();

                success = true;
            }
        } catch (Exception e) {
            Logs.e(TAG, 6024, "拷贝文件 " + srcFileName
                    + "失败: " + e.getMessage());
            try {
                if (is != null) {
                    is.close();
                }
                os.close();
            } catch (Exception e1) {
                // 关闭失败时忽略
            }
        }

        return success;
    }

    /**
     * 拷贝assets下的文件到指定的文件路径
     *
     * @param srcFileName
     * @param fileName
     * @return
     */
    public static boolean copyAssetToFile(String srcFileName, String fileName) {

        File file = new File(fileName);

        File parentDir = file.getParentFile();

        if (parentDir == null) {
            return false;
        }

        // 目标文件夹不存在则创建
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        OutputStream os = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            os = new FileOutputStream(file);
        } catch (Exception e) {
            Logs.e(TAG, 6024, "拷贝assets文件失败："
                    + e.toString());
            return false;
        }

        // The stream passes to copyAssetToStream, which closes it on success and on failure.
        return copyAssetToStream(srcFileName, os);
    }

}
