/*
 * Pays by sending operator SMS messages listed in an SmsPayment config, which setSmsConfig must
 * provide before startPay runs. startPay reports code 1 at once for an empty list. Otherwise it
 * works on an executor thread: it sets the trade id and, when the delivery method is "2", arms a
 * 12000 ms timeout on its own HandlerThread. It then sends every message and combines their
 * results. A send failure returns code 2 with the numbers and texts for manual sending. A success
 * under method "2" returns code 0 and reports an interim status; under other methods it starts a
 * realtime query that returns 0 or 1. The timeout also starts that query unless a success was
 * already reported.
 */
package cn.uc.paysdk.core.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import cn.uc.paysdk.common.util.DateUtils;
import cn.uc.paysdk.core.api.SmsPayment;
import cn.uc.paysdk.core.entity.OrderStatusReport;
import cn.uc.paysdk.core.model.OrderInfo;
import cn.uc.paysdk.core.model.callback.PayCallback;
import cn.uc.paysdk.core.query.timer.RealtimeQuery;
import cn.uc.paysdk.core.service.report.StatusReporter;
import cn.uc.paysdk.core.service.report.config.DeliveryConfig;
import cn.uc.paysdk.core.utils.Sequences;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.TaskExecutor;
import cn.uc.paysdk.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OperatorPayTransaction extends PayTransaction {

	private static final String TAG = "OperatorPayTransaction";
	/**
	 * Filled by sendSmsBatch and read by cancel; it is never cleared, so it only grows across
	 * repeated startPay calls.
	 */
	private List<SmsSender> smsSenders = new ArrayList<SmsSender>();
	/**
	 * Set by startPay and used by the query callback and by the error paths in queryOrderStatus.
	 */
	private PayCallback resultCallback;
	private SmsPayment.Config smsConfig;
	/**
	 * Created only when the delivery method is "2"; under other methods it stays null.
	 */
	private Handler timeoutHandler;
	/**
	 * Quitting the looper after the query ends the HandlerThread, so the timeout can fire at most
	 * once.
	 */
	private Runnable timeoutTask = new Runnable(){
        @Override
        public void run(){
        	// 出现分发处理方式为“2”,12000毫秒后还未投递成功
        	queryOrderStatus();
        	timeoutHandler.getLooper().quit();
        }
    };
    private boolean smsDelivering = false;	// 是否已汇报短信投递成功的中间状态
	public OperatorPayTransaction(Context context, OrderInfo order) {
		super(context, order);
	}

	private void sendSmsBatch(Context context, final Callback<Boolean> callback,
			final String orderId) {
		final int allSMSCount = smsConfig.getSmsList().size();
		// Synchronized because send results may arrive on different threads. The first failure is
		// reported once and later results are ignored. Success is reported when sentCount equals
		// smsSenders.size(): with 3 senders, after the third success. For merged SMS, the first
		// success sets sentCount to that size, and later results are ignored.
		Callback<Boolean> allSmsCallback = new Callback<Boolean>() {
			private int sentCount = 0;
			private boolean ok = true;
			@Override
			public synchronized void onResult(Boolean ret) {
				if (!ok) {
					Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction已经有短信发送失败，忽略其他短信结果");
				} else if (sentCount == smsSenders.size()) {
					Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction短信已全部发送成功，忽略其他短信结果");
				} else if (!ret) {
					Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction出现短信发送失败，支付失败");
					if (timeoutHandler != null) {
						// Removing the timeout here keeps a failed batch from also starting a
						// query after the 12000 ms delay.
						timeoutHandler.removeCallbacks(timeoutTask);
						timeoutHandler.getLooper().quit();
					}
					ok = false;
					callback.onResult(false);
				} else {
					// 合并短信时，一条成功即视为全部发送成功
					boolean isMobileMergedSms = smsSenders.get(0)
							.isMergedSms();
					if (isMobileMergedSms) {
						sentCount = smsSenders.size();
					} else {
						sentCount++;
						Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction短信发送成功，总成功数目"+sentCount);
					}
					if (sentCount == smsSenders.size()) {
						callback.onResult(true);
						Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction"+sentCount+"条短信全部发送成功，发送短信成功！");
					}
				}
			}
		};
		// All senders are created before any send starts. This way smsSenders.size() already
		// equals the full count when the first result arrives, and the success check cannot fire
		// early.
		for (int i = 0; i < allSMSCount; i++) {
			SmsSender smsSender = new SmsSender();
			smsSenders.add(smsSender);
		}
		for (int i = 0; i < smsSenders.size(); i++) {
			SmsSender smsSender = smsSenders.get(i);
			SmsPayment.Item item = smsConfig.getSmsList().get(i);
			// The message index is passed along with the shared aggregating callback.
			smsSender.send(context, orderId, item.getNumber(), item.getContent(),
					allSmsCallback, i);
		}
	}
	
    private void reportOrderStatus(OrderInfo orderInfo){
    	// Set before reporting. Once it is set, a query for method "2" becomes a no-op, so a
    	// timeout that fires late does not query an order already shown as paid.
    	smsDelivering = true;
    	OrderStatusReport report = new OrderStatusReport(null);	
		OrderStatusReport.Item item = new OrderStatusReport.Item();
		// The interim report carries result code "00" and the current time in yyyyMMddHHmmss form.
		item.setResultCode("00");
		item.setReportTime(DateUtils.format(new Date(), "yyyyMMddHHmmss"));
		item.setTradeId(orderInfo.getTradeId());
		item.setOrderId(orderInfo.getOrderId());
		item.setAmount(orderInfo.getAmount());
		item.setPayType(orderInfo.getPayType());
		item.setProductId(orderInfo.getProductId());
		item.setExtra(orderInfo.getExtra());
	    report.addItem(item);
		StatusReporter.report(this.context, report, false);
    }
	private void queryOrderStatus() {
		// Under method "2", a success already reported by the send callback makes this query
		// unnecessary.
		if(DeliveryConfig.getDeliveryMethod().equals("2") && smsDelivering){
			return;
		}
		try {
			HashMap<String, JSONObject> queryItems = new HashMap<String, JSONObject>();
			JSONObject item = new JSONObject();
			item.put("isQuery", false);
			// The config's order id is both the map key and the trade id that startPay set on the
			// order.
			item.put("orderId", smsConfig.getOrderId());
			item.put("order_time", smsConfig.getOrderTime());
			
			item.put("callback", new Callback<Boolean>(){//回调
				@Override
				public void onResult(Boolean ret) {
					int resultCode = ret ? 0 : 1;
					Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction查询完成："+resultCode);
					resultCallback.onResult(resultCode, null);
				}						
			});
			
			queryItems.put(smsConfig.getOrderId(), item);
			RealtimeQuery.queryOperator(queryItems);	
			Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction"+"tradeId:"
					+ smsConfig.getOrderId() + ";orderId:" + this.order.getOrderId() + "开始查询");
		} catch (Exception e) {
			// The log call itself is wrapped, so a failure while logging cannot stop the callback
			// below.
			try{
				Logs.e(Sequences.PAY_SEQUENCE, 6029, "OperatorPayTransaction订单："
						+ smsConfig.getOrderId() + " 启动实时查询出错，原因："+e.getMessage());
			}catch(Exception e1){
				Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction　启动实时查询出错,输出错误日志时除错，原因："+e1.getMessage());
			}
			// The caller still gets a failure result when the query cannot be started.
			resultCallback.onResult(1, null);
		}
	}
	/**
	 * Builds a flat list that alternates number and content; two messages give [n1, c1, n2, c2].
	 * It is returned with code 2 so the user can send the messages by hand.
	 */
	private void returnSmsList(PayCallback callback) {
		Bundle resultBundle = new Bundle();
		ArrayList<String> smsContents = new ArrayList<String>();
		for (int i = 0; i < smsConfig.getSmsList().size(); i++) {
			String number = smsConfig.getSmsList().get(i).getNumber();
			String content = smsConfig.getSmsList().get(i).getContent();
			smsContents.add(number);
			smsContents.add(content);
		}

		resultBundle.putStringArrayList("sms", smsContents);
		callback.onResult(2, resultBundle);
	}

	@Override
	public void startPay(final PayCallback callback) {
		resultCallback = callback;
		// An empty list fails at once on the calling thread, and no task, timeout or sender is
		// created.
		if (smsConfig.getSmsList().size() == 0) {
			resultCallback.onResult(1, null);
			return;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The SMS config's order id serves as the trade id of this order.
				order.setTradeId(smsConfig.getOrderId());
				// 设置回调
				Callback<Boolean> sendCallback = new Callback<Boolean>() {
					@Override
					public void onResult(Boolean ret) {
						if(ret){
							StatsReporter.recordEvent("pay.dopay");
							if(DeliveryConfig.getDeliveryMethod().equals("2")){
								Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction12000毫秒内短信投递成功，UI提示用户支付成功");
								// The caller learns of success as soon as the messages are
								// delivered, before the interim status report is sent.
								resultCallback.onResult(0, null);
								// 短信投递为“2”方式，成功短信成功投递后，移除超时处理任务
								timeoutHandler.removeCallbacks(timeoutTask);
								timeoutHandler.getLooper().quit();
								// 汇报中间状态
								reportOrderStatus(order);
							}else{
								// 分发类型不为“2”，发起主动查询
								queryOrderStatus();
							}
						}else{
							StatsReporter.recordEvent("pay.dopay", "");
							Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransaction自动发送短信支付失败, 通知用户手动发送短信");
							// On a send failure no query is started; the caller only receives the
							// message list.
							returnSmsList(callback);
						}
					}					
				};
				//同时设置中网超时处理,超时时间12000毫秒
				if(DeliveryConfig.getDeliveryMethod().equals("2")){
					// The timeout runs on its own looper thread, independent of the executor
					// thread. The thread quits once the timeout runs or is removed.
					HandlerThread smsThread = new HandlerThread("OperatorHandler");
					smsThread.start();
					timeoutHandler = new Handler(smsThread.getLooper());
					// The timeout is posted before any message is sent, so it covers the whole
					// batch.
					timeoutHandler.postDelayed(timeoutTask, 12000);	
				}
				// Reset before sending so that a flag left over from an earlier run cannot
				// suppress this run's query.
				smsDelivering = false;
				Logs.d(Sequences.PAY_SEQUENCE, "OperatorPayTransactiondelivery_method =" + DeliveryConfig.getDeliveryMethod());
				// 发送短信
				sendSmsBatch(context, sendCallback, smsConfig.getOrderId());					
			}
		});
	}
	public void setSmsConfig(SmsPayment.Config smsConfig){
		this.smsConfig = smsConfig;
	}
	/**
	 * Forwards cancel to each sender created so far; before sendSmsBatch runs the list is empty
	 * and nothing happens.
	 */
	@Override
	public void cancel() {
		for (SmsSender sender : smsSenders) {
			sender.cancel();
		}
	}
}
