/*
 * Starts and stops two Handler-driven timers: one for order queries and one for syncing history
 * orders. start first calls markAsThirtyMinuteOrder("") on the history DAO, then creates each
 * handler once and sends it message 0 with no delay. stop removes pending message 0 from both
 * handlers without discarding them.
 */
package cn.uc.paysdk.core.transaction;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.query.timer.HistorySyncTimers;
import cn.uc.paysdk.core.query.timer.QueryTimers;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.lib.logger.Logs;

public class HandlerController {
	private final String TAG = "HandlerController";
	private Handler orderQueryHandler = null;
	private Handler historyOrderSyncHandler = null;
	
	public HandlerController() {
		
	}
	/**
	 * 启动订单查询定时器, 和订单同步定时器
	 */
	private void startTimers(Context context) {
		Logs.d(TAG, "start order query timer");
		// The handler is kept across calls, so a second start only posts another message 0 to the
		// existing handler.
		if(this.orderQueryHandler == null){
			// 启动订单查询定时器
			this.orderQueryHandler = QueryTimers.createOrderQueryHandler(context);
		}
		
		Logs.d(TAG, "start history order sycn timer");
		this.orderQueryHandler.sendEmptyMessageDelayed(0, 0);
		
		if(this.historyOrderSyncHandler == null){
			this.historyOrderSyncHandler = HistorySyncTimers.createHandler(context);
		}
		// 启动历史订单同步定时器
		this.historyOrderSyncHandler.sendEmptyMessageDelayed(0, 0);
	}
	
	public void start(Context context) {
		HistoryOrderDao.markAsThirtyMinuteOrder("");
		
		this.startTimers(context);
	}
	
	/**
	 * The handlers stay non-null after stop, so a later start reuses them instead of creating new
	 * ones.
	 */
	public void stop(Context context) {
		if (this.orderQueryHandler != null) {
			this.orderQueryHandler.removeMessages(0);
		}
		if (this.historyOrderSyncHandler != null) {
			this.historyOrderSyncHandler.removeMessages(0);
		}
	}
}
