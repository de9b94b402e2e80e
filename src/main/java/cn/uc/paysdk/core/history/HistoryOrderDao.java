/*
 * Keeps a local SQLite table t_HistoryOrder of payment orders and moves each row through flag
 * columns, with every static method opening the order database through DaoFactory. insertOrder
 * adds rows with isQuery 0, and insertPendingOrder adds rows with isQuery -1.
 * markAsThirtyMinuteOrder sets isThirtyMinsOrder to 1, and queryThirtyMinuteOrders returns those
 * rows still at isQuery 0, moving stale answered ones to isThirtyMinsOrder 2. updateCpNotify sets
 * isCPNotify and isQuery to 1, and queryCpNotifiedOrders returns such rows until markServerSynced
 * sets isServerSync to 1; deleteServerSynced then removes them. ext_info and queryResult are
 * written as DataCodec output wrapped in URL encoding.
 */
package cn.uc.paysdk.core.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.uc.paysdk.common.codec.DataCodec;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.logger.Logs;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HistoryOrderDao {
	private static String TAG = "HistoryOrderDao";
	/**
	 * 查询未成功查询到的30分钟充值记录
	 * 
	 * */
	public static ArrayList<OrderRecord> queryThirtyMinuteOrders()
	{
		SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
		// updateQueryResult sets isQuery back to 0, so its rows return here, while updateCpNotify
		// sets isQuery to 1 and drops a row from this list.
		String sql = "select historyOrderId,tradeId,ext_info,order_time,queryResult from t_HistoryOrder where isThirtyMinsOrder = 1 and isQuery = 0";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<OrderRecord> orders = new ArrayList<OrderRecord>();

		Logs.d(TAG, "开始查询30分钟订单");
		String expiredIds = "";
		while (cursor.moveToNext()) {
			OrderRecord record = new OrderRecord();
			record.historyOrderId = cursor.getInt(cursor
					.getColumnIndex("historyOrderId"));
			record.tradeId = cursor.getString(cursor.getColumnIndex("tradeId"));
			// Undoes the storage format of insertOrder by URL-decoding first and then applying
			// DataCodec.decode, the reverse of the encoding order.
			record.extInfo = DataCodec.decode(URLDecoder.decode(cursor.getString(cursor
					.getColumnIndex("ext_info"))));
			record.orderTime = cursor.getString(cursor
					.getColumnIndex("order_time"));
			// A failure to read queryResult is swallowed, and this read leaves the field unset.
			try{
				record.queryResult = cursor.getString(cursor
						.getColumnIndex("queryResult"));
			}catch(Exception e){}
			// A row older than seven days that already holds a query result is left out and queued
			// to be retired; an old row with no result is still returned, as is every newer row.
			if(isOlderThanSevenDays(record.orderTime)){
				if(!TextUtils.isEmpty(record.queryResult)){
					expiredIds += (record.historyOrderId + ",");
					continue;
				}
				orders.add(record);
				Logs.d(TAG, "查询到一条tradeId:" + record.tradeId);
				continue;
			}
			orders.add(record);
			Logs.d(TAG, "查询到一条 tradeId:" + record.tradeId);
		}
		cursor.close();
		Logs.d(TAG,"完成查询30分钟订单");
		// The update runs only when at least one row was queued, and only after the cursor is
		// closed.
		if(!TextUtils.isEmpty(expiredIds)){
			// Every id was appended with a trailing comma, so ids 3 and 7 give "3,7," and become
			// "3,7" for the IN list.
			if(expiredIds.endsWith(",")){
				expiredIds = expiredIds.substring(0,expiredIds.length()-1);
			}
			// Value 2 keeps these rows out of later calls, which select only isThirtyMinsOrder =
			// 1.
			db.execSQL(new StringBuffer().append("update t_HistoryOrder set isThirtyMinsOrder = 2")
					.append(" where historyOrderId in ("+expiredIds+");").toString());
			Logs.d(TAG,"设置订单废弃标识(超过48小时) ids:"+expiredIds);
		}
		return orders;
	}

	/**
	 * 标记历史订单为30分钟订单
	 * @param transactionId 历史订单号
	 * */
	public static void markAsThirtyMinuteOrder(String transactionId) {
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("update t_HistoryOrder set isThirtyMinsOrder = 1");
			Object[] args;
			// With an empty transaction id, every row still at flag 0 is marked instead of a
			// single order.
			if (!TextUtils.isEmpty(transactionId)) {
				sql.append(" where tradeId = ?");
				args = new Object[] { transactionId };
			} else {
				sql.append(" where isThirtyMinsOrder = 0");
				args = new Object[0];
			}

			SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
			db.execSQL(sql.toString(), args);
			Logs.d(TAG, "转换为30分钟订单成功 tradeId:" + transactionId);
		} catch (Exception ex) {
			// Failures are only logged with code 6020 and not rethrown, so the caller gets no sign
			// that the update failed.
			Logs.e(TAG, 6020,"转换为30分钟订单失败tradeId:" + transactionId + " Msg:" + ex.getMessage());
		}

	}

	/***
	 * 更新订单查询结果到数据库
	 * @param tradeId 订单号
	 * @param queryResult 查询结果
	 ***/
	public static void updateQueryResult(String tradeId, String queryResult) {
		try {
			// Stored as DataCodec output wrapped in URL encoding, the same format insertOrder uses
			// for ext_info.
			String encodedResult = URLEncoder.encode(DataCodec
					.encode(queryResult));
			StringBuffer sql = new StringBuffer();
			sql.append("update t_HistoryOrder set queryResult = ?")
			.append(",isQuery = 0")
			.append(" where tradeId = ?");

			SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
			db.execSQL(sql.toString(), new Object[] { encodedResult, tradeId });
			Logs.d(TAG, "更新查询结果到数据库成功 tradeId:" + tradeId);
		} catch (Exception ex) {
			Logs.e(TAG, 6020,"更新查询结果到数据库失败tradeId:" + tradeId + " Msg:" + ex.getMessage());
		}
	}

	/***
	 * 插入订单到历史订单表
	 * @param tradeId 订单号
	 * @param orderTime 订单时间
	 * @param extInfo sdk扩展信息
	 ***/
	public static boolean insertOrder(String tradeId, String orderTime,
			String extInfo) {
		// Stays false when any step throws, including the encoding of extInfo, so the return value
		// tells whether the insert ran.
		boolean result = false;
		try {
			String encodedContent = URLEncoder.encode(DataCodec.encode(extInfo));
			StringBuffer sql = new StringBuffer();
			// isQuery is written as the literal 0 while the other three values are bound as
			// arguments; isThirtyMinsOrder is not set here.
			sql.append(
					"insert into t_HistoryOrder (tradeId,isQuery,order_time,ext_info) values (")
					.append("?,").append("0")
					.append(",?,?);");

			SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
			db.execSQL(sql.toString(), new Object[] { tradeId, orderTime, encodedContent });
			Logs.d(TAG, "向数据库插入订单成功tradeId:" + tradeId);
			result = true;
		} catch (Exception ex) {
			Logs.e(TAG, 6020,"向数据库插入订单失败:tradeId:" + tradeId + ";Msg:"
					+ ex.getMessage());
		}
		return result;
	}
	
	/***
	 * 插入待处理订单
	 * @param tradeId 订单号
	 ***/
	public static boolean insertPendingOrder(String tradeId) {
		boolean result = false;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(
					"insert into t_HistoryOrder (tradeId,isQuery) values (")
					.append("?,").append("-1);");

			SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
			db.execSQL(sql.toString(), new Object[] { tradeId });
			Logs.d(TAG, "向数据库插入订单成功 tradeId:" + tradeId);
			result = true;
		} catch (Exception ex) {
			Logs.e(TAG, 6020,"向数据库插入订单失败:tradeId:" + tradeId + ";Msg:"+ ex.getMessage());
		}
		return result;
	}

	/**
	 * Returns orders whose CP notification was recorded by updateCpNotify but not yet marked by
	 * markServerSynced; CPResp is returned as stored.
	 */
	public static ArrayList<OrderRecord> queryCpNotifiedOrders()
	{
		Logs.d(TAG, "开始查询已经完成通知CP但还未将通知结果通知给服务器的订单");
		
		SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
		// 查询已通知CP但未同步到服务器的订单
		String sql = "select historyOrderId,tradeId,CPResp  from t_HistoryOrder where isCPNotify = 1 and isQuery = 1 and isServerSync = 0";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<OrderRecord> orders = new ArrayList<OrderRecord>();

		while (cursor.moveToNext()) {
			OrderRecord record = new OrderRecord();
			record.historyOrderId = cursor.getInt(cursor
					.getColumnIndex("historyOrderId"));
			record.tradeId = cursor.getString(cursor.getColumnIndex("tradeId"));
			record.cpResp = cursor.getString(cursor
					.getColumnIndex("CPResp"));
			orders.add(record);
			Logs.d(TAG, "查询到一条 tradeId:" + record.tradeId);
		}
		cursor.close();
		Logs.d(TAG,"完成查询已经完成通知CP但还未将通知结果通知给服务器的订单");
		return orders;
	}
	
	/**
	 * 标记历史订单为已经与游戏服务器同步了充值结果
	 * @param tradeId 订单号
	 */
	public static void markServerSynced(String tradeId){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("update t_HistoryOrder set isServerSync = 1 ");
			// With an empty trade id nothing is executed or logged, so the call does nothing.
			if (!TextUtils.isEmpty(tradeId)) {
				sql.append(" where tradeId = ?");

				SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
				db.execSQL(sql.toString(), new Object[] { tradeId });
				Logs.d(TAG, "更新同步CP通知成功到数据库(set isServerSync = 1) tradeId:" + tradeId);
			} 

		} catch (Exception ex) {
			Logs.e(TAG, 6020,"更新同步CP通知失败到数据库tradeId:" + tradeId
					+ " Msg:" + ex.getMessage());
		}
	}

	//标记CP已通知
	public static void updateCpNotify(String tradeId, String cpResp){
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("update t_HistoryOrder set isCPNotify = 1, isQuery = 1 ,CPResp = ?");
			// Setting isQuery to 1 also removes the order from queryThirtyMinuteOrders; an empty
			// trade id skips the update entirely.
			if (!TextUtils.isEmpty(tradeId)) {
				sql.append(" where tradeId = ?");

				SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
				db.execSQL(sql.toString(), new Object[] { cpResp, tradeId });
				Logs.d(TAG, 
						"更新CP通知状态到数据库成功(set isQuery=1, isCPNotify=1) tradeId:" + tradeId);
			}
		} catch (Exception ex) {
			Logs.e(TAG,6020,"更新CP通知状态到数据库失败tradeId:" + tradeId + " Msg:" + ex.getMessage());

		}
	}

	/**
	 * 从数据库中删除那些已经与游戏服务器同步过订单状态的记录
	 */
	public static void deleteServerSynced() {
		SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
		// Removes every row marked by markServerSynced whatever its other flags; a database error
		// here is not caught and reaches the caller.
		db.execSQL("delete from t_HistoryOrder where isServerSync = 1;");
		Logs.d(TAG, "从数据库删除已同步CP通知状态(isServerSync = 1)订单!");
	}
	
	/**
	 * Returns orders from insertPendingOrder that are not yet marked synced; only tradeId is read,
	 * and isQuery is filled in as -1 to match the filter.
	 */
	public static ArrayList<OrderRecord> queryUnsyncedSdkOrders()
	{
		Logs.d(TAG, "开始查询同步运营商sdk支付的订单");
		
		SQLiteDatabase db = DaoFactory.getOrderDB().openDatabase(0);
		String sql = "select tradeId from t_HistoryOrder where isQuery = -1 and isServerSync = 0";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<OrderRecord> orders = new ArrayList<OrderRecord>();

		while (cursor.moveToNext()) {
			OrderRecord record = new OrderRecord();
			record.tradeId = cursor.getString(cursor.getColumnIndex("tradeId"));
			record.isQuery = -1;
			orders.add(record);
			Logs.d(TAG, "查询到一条 tradeId:" + record.tradeId);
		}
		cursor.close();
		Logs.d(TAG,"结束查询同步运营商sdk支付的订单");
		return orders;
	}
	
	private static boolean isOlderThanSevenDays(String orderTime){
		try{
			// A time shorter than 14 characters, a null time (its NullPointerException is caught
			// below) and unparseable text all count as not old.
			if(orderTime.length()<14){return false;}
			// The first 14 characters are read as yyyyMMddHHmmss and pinned to UTC+8 by the
			// appended zone, which the Z pattern accepts on parse, so the device zone set below
			// does not shift the result.
			String timeStr = orderTime.substring(0, 14) + " GMT+08:00";
			Calendar nowTime = Calendar.getInstance(); 
			nowTime.setTime(new Date()); 
			Calendar orderTimeCal = Calendar.getInstance();
			SimpleDateFormat dateFormat;
			Date orderDate;
			dateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
			dateFormat.setTimeZone(TimeZone.getDefault());
			orderDate = dateFormat.parse(timeStr);
			orderTimeCal.setTime(orderDate);
			 //得到两个日期相差的秒数 
			long timeSec = (nowTime.getTimeInMillis() - orderTimeCal.getTimeInMillis()) / 1000;
			// 604800 seconds is 7 × 86400, so only a gap strictly over seven days counts; an order
			// time in the future gives a negative gap and false.
			if(timeSec > 604800){
				return true;
			}
		}catch(Exception e){}
		return false;
	}

}
