/*
 * Runs an Alipay payment on a background task. It creates the order through OrderClient, stores
 * the trade id in the history table, passes the server's pay_info string to plugin 5, and then
 * either reports failure or starts a realtime query. The caller's PayCallback gets code 1 with an
 * error bundle when order creation fails or the status is "6001" or "4000". Any other status leads
 * to a query whose Boolean result becomes code 0 or 1; this includes an empty status, which is
 * returned when the plugin is missing or returns no bundle. onOrderCreated writes the trade id
 * into the shared order before onPayFailed reads it for its log.
 */
package cn.uc.paysdk.core.transaction;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.analytics.client.core.impl.trace.Tracker;
import cn.uc.paysdk.common.Ut;
import cn.uc.paysdk.common.util.DateUtils;
import cn.uc.paysdk.core.Plugin;
import cn.uc.paysdk.core.api.CreateOrderRequest;
import cn.uc.paysdk.core.api.OrderClient;
import cn.uc.paysdk.core.api.OrderResult;
import cn.uc.paysdk.core.model.OrderInfo;
import cn.uc.paysdk.core.model.callback.PayCallback;
import cn.uc.paysdk.core.query.timer.RealtimeQuery;
import cn.uc.paysdk.core.request.PluginManager;
import cn.uc.paysdk.core.result.PayResult;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.service.report.StatusReporter;
import cn.uc.paysdk.core.utils.ProcessLogger;
import cn.uc.paysdk.core.utils.Sequences;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.config.ParamConfig;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.TaskExecutor;
import cn.uc.paysdk.stats.StatsReporter;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AlipayTransaction extends PayTransaction {
	private final static String TAG = "AlipayTransaction";
	/**
	 * Sent with the order in the CreateOrderRequest so the server knows which pay type to create.
	 */
	private final String payType;
	public AlipayTransaction(Context context, OrderInfo order, String payType) {
		super(context, order);
		this.payType = payType;
	}
	/**
	 * 调用支付插件,支付宝支付
	 */
	private String invokeAlipay(String payInfo) {
		Logs.d(TAG, "开始调用支付宝支付 : " + payInfo);
		String statusCode = "";
		Plugin plugin = PluginManager.getInstance().getPlugin(5);
		// With no plugin the empty string returned here is neither "6001" nor "4000", so startPay
		// goes on to the realtime query rather than reporting failure.
		if (plugin == null) {
			Logs.e(TAG, "支付宝方式不存在!");
			return "";
		}
		Bundle aliRequestBundle = new Bundle();
		aliRequestBundle.putString("pay_info", payInfo);
		// The plugin runs on the current activity, and its reply carries the raw result text under
		// the key "result".
		Bundle resultBundle = plugin.invoke(Ut.currentActivity, aliRequestBundle);
		// 解析支付返回包
		if (resultBundle != null) {
			String returnString = resultBundle.getString("result");
			// PayResult parses the raw result text; only its statusCode is used to decide the
			// outcome.
			PayResult payResult = new PayResult(returnString);
			Logs.d(TAG, "支付宝支付完成 statusCode:" + payResult.statusCode + ";version:" + plugin.getVersion());
			statusCode = payResult.statusCode;
		} else {
			Logs.e(TAG, "支付宝支付出现错误!返回字符串为空;version:" + plugin.getVersion());
			statusCode = "";
		}
		return statusCode;
	}
	/**
	 * 通知CP创建订单失败
	 */
	private void notifyCreateOrderFailed(PayCallback payCallback, String errCode, String errMsg) {
		// The tid field is left empty because no trade id exists when creation fails.
		Logs.record(TAG, "OrderResult", "rs=Fail&oid=" + order.getOrderId() + "&tid=&reduceAmount=" 
						+ ParamConfig.reduceAmount + "&errCode=" + errCode + "&errMsg=" + errMsg);
		Logs.e(TAG, "创建订单失败, 通知CP: orderId:" + order.getOrderId() + "&errCode=" + errCode + "&errMsg=" + errMsg);
		// A null trade id is reported, since the order was never created on the server.
		StatusReporter.report(Ut.currentActivity, null, order.getProductId());
		// 返回达到CP 结果
		deliverResult(payCallback, errCode, errMsg);
	}
	/**
	 * 支付失败 通知CP
	 */
	private void onPayFailed(String statusCode, String tradeId, PayCallback payCallback) {
		// 支付宝标准,6001为用户取消, 4000为有错误
		StatsReporter.recordEvent("pay.dopay",
				"6001".equals(statusCode) ? "cancelled" : "");
		Logs.e(TAG, 6031, "支付失败, 通知CP,支付宝返回码" + statusCode + ";orderId:" + order.getOrderId()
				+ ";tradeId=" + order.getTradeId());
		StatusReporter.report(Ut.currentActivity, tradeId, order.getProductId());
		// Only "4000" gets the error text; any other code, which from startPay can only be "6001",
		// gets the cancel text.
		deliverResult(payCallback, statusCode, "4000".equals(statusCode) ? "支付遇到错误" : "支付取消");
	}
	/**
	 * 创建订单成功
	 */
	private void onOrderCreated(JSONObject jobj) {
		Logs.d(TAG, "创建订单成功 orderId:" + order.getOrderId());
		String tradeId = jobj.optString("trade_id");
		String orderTime = jobj.optString("order_time");
		order.setTradeId(tradeId);
		// The history row is stamped with the device's current time in yyyyMMddHHmmss form; the
		// server's order_time is only logged.
		String localOrderTime = DateUtils.format(new Date(), "yyyyMMddHHmmss");
		Logs.record(TAG, "OrderResult", "rs=Succ&oid=" + order.getOrderId() + "&tid=" + tradeId + "&reduceAmount="
						+ ParamConfig.reduceAmount);
		Logs.d(TAG, "向数据库中插入订单条目 orderId:" + order.getOrderId() + ";orderTime:" + orderTime + ";localOrderTime:" + localOrderTime);
		// A null or empty extra is stored as "".
		HistoryOrderDao.insertOrder(tradeId, localOrderTime, TextUtils.isEmpty(order.getExtra()) ? ""
				: order.getExtra());
	}
	/**
	 * 将结果返回给cp使用的callback
	 */
	private void deliverResult(PayCallback payCallback, String code, String message) {
		// With a null callback the result is dropped. The code is always 1 here, because this path
		// only reports failures.
		if (payCallback != null) {
			Bundle errorBundle = new Bundle();
			errorBundle.putString("error_code", code);
			errorBundle.putString("error_msg", message);
			payCallback.onResult(1, errorBundle);
		}
	}
	/**
	 * 发起订单实时查询
	 */
	private void queryPayResult(String tradeId, String order_time, final PayCallback callback) {
		StatsReporter.recordEvent("pay.dopay");
		try {
			HashMap<String, JSONObject> queryItems = new HashMap<String, JSONObject>();
			JSONObject item = new JSONObject();
			// The item is keyed by trade id in the map below; its callback maps true to 0 and
			// false to 1 before calling the caller's PayCallback with a null bundle.
			item.put("isQuery", false);
			item.put("callback", new Callback<Boolean>() {// 回调
				@Override
				public void onResult(Boolean ret) {
					if (callback != null){
						int resultCode = ret ? 0 : 1;
						Logs.d(Sequences.PAY_SEQUENCE, "AlipayTransaction查询完成resultCode=" + resultCode);
						callback.onResult(resultCode, null);
					}
				}
			});

			queryItems.put(tradeId, item);
			Logs.d(TAG, "tradeId:" + tradeId + ";ordreId:" + order.getOrderId() + "开始查询");
			RealtimeQuery.queryAlipay(queryItems);
		} catch (Exception e) {
			// Errors from building the JSON item or from starting the query are logged with code
			// 6022 and not passed to the callback.
			Logs.e(TAG, 6022, "订单:"
					+ tradeId + " 启动实时查询出错，原因:" + e.getMessage());
		}
	}
	@Override
	public void startPay(final PayCallback callback) {
		// 在另一个线程中创建订单并调起支付
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Logs.d(TAG, "开始创建订单 orderId:" + order.getOrderId());
				// 创建订单并统计耗时
				long procTime = System.currentTimeMillis();
				// Runs synchronously on the executor thread; procTime becomes the elapsed
				// milliseconds of this call.
				OrderResult orderResult = OrderClient.createOrder(Ut.currentActivity,
						new CreateOrderRequest(order, payType));
				procTime = System.currentTimeMillis() - procTime;
				// Logged for every result, while the duration statistic below is recorded only for
				// a successful creation.
				ProcessLogger.logProcess("pay.order.proc", orderResult, procTime);
				JSONObject orderInfo = orderResult.getData();
				Tracker.track(3);
				if (orderInfo != null) { // 创建订单成功
					StatsReporter.recordDuration("pay.order.proc", procTime);
					onOrderCreated(orderInfo);
					// Read again from the same JSON that onOrderCreated used, so it matches the
					// trade id stored on the order.
					String tradeId = orderInfo.optString("trade_id");
					String orderTime = orderInfo.optString("order_time");
					String payInfo = orderInfo.optString("pay_info");
					String alipayStatusCode = invokeAlipay(payInfo);
					// Only these two Alipay codes count as failure; every other status, including
					// empty, is confirmed by the server query.
					if ("6001".equals(alipayStatusCode) || "4000".equals(alipayStatusCode)) { // 支付失败
						onPayFailed(alipayStatusCode, tradeId, callback);
					} else {
						// 发起订单实时查询
						queryPayResult(tradeId, orderTime, callback);
					}
				} else {// 创建订单失败
					// The numeric result code is turned into a string by concatenation so it fits
					// the error bundle.
					notifyCreateOrderFailed(callback, "" + orderResult.getCode(), orderResult.getMessage());
				}
			}
		});
	}
	/**
	 * Does nothing; a task already started by startPay runs to completion.
	 */
	@Override
	public void cancel() {
	}
}
