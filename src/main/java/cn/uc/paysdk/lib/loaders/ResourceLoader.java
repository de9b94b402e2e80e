package cn.uc.paysdk.lib.loaders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the SDK's strings from strings.properties beside this class.
 */
public class ResourceLoader {
    /**
     * Null until the first getString, then loaded once and kept.
     */
    private static Properties strings;

    /** The string under key, "" when there is none. */
    public static synchronized String getString(String key) {
        // After an IOException the table stays empty but non-null. It is not reloaded, and every
        // key gives "".
        if (strings == null) {
            strings = new Properties();
            try (InputStream in = ResourceLoader.class.getResourceAsStream("strings.properties")) {
                // Read as UTF-8 rather than the ISO-8859-1 that Properties.load assumes for
                // streams, so non-Latin text survives.
                strings.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strings.getProperty(key, "");
    }
}
