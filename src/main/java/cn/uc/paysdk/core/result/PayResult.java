/*
 * Pulls the resultStatus out of an Alipay result string.
 */
package cn.uc.paysdk.core.result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's result string: resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
    /**
     * Captures the text between the braces; for "resultStatus={9000};memo={}" the group is "9000".
     */
    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
    /** The resultStatus, "" when the string has none. */
    public String statusCode = "";

    public PayResult(String resultString) {
        if (resultString != null) {
            Matcher matcher = STATUS.matcher(resultString);
            // find takes the first match, so any later resultStatus in the string is ignored.
            if (matcher.find()) {
                statusCode = matcher.group(1);
            }
        }
    }
}
