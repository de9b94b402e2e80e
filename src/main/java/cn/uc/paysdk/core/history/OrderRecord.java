/*
 * Holds one history order's columns as public fields that the timers read.
 */
package cn.uc.paysdk.core.history;

/** A row of t_HistoryOrder. */
public class OrderRecord {
    public int historyOrderId;
    public String tradeId;
    public String extInfo;
    public String orderTime;
    public String queryResult;
    public String cpResp;
    public int isQuery;
}
