/*
 * Sends one text through the platform SmsManager and turns the sent broadcast into a boolean
 * callback. send registers a one-shot receiver on an action unique to the order and SMS index. It
 * then hands SmsManager a PendingIntent that fires that action. The shared cancelled flag mutes
 * every receiver of this sender.
 */
package cn.uc.paysdk.core.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import cn.uc.paysdk.lib.callback.Callback;

/**
 * Sends one SMS through SmsManager. Its sent result, RESULT_OK or not, calls the callback once,
 * unless cancel() came first.
 */
public class SmsSender {
    private static final String ACTION_SENT = "cn.uc.paysdk.SMS_SENT";
    /**
     * Volatile, so a cancel() made on another thread is seen by receivers that are already
     * registered.
     */
    private volatile boolean cancelled = false;

    public void send(Context context, String orderId, String number, String content,
            final Callback<Boolean> callback, int index) {
        // The order id and index keep each SMS's result away from the other receivers. For
        // example, order S1 and index 1 give ACTION_SENT + ".S1.1".
        String action = ACTION_SENT + "." + orderId + "." + index;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregisters on the first broadcast, even when cancelled. So the callback fires
                // at most once and no receiver outlives its result.
                c.unregisterReceiver(this);
                if (!cancelled) {
                    callback.onResult(getResultCode() == Activity.RESULT_OK);
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        // The form with RECEIVER_NOT_EXPORTED exists from API 33; older versions take the plain
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Setting the package limits the broadcast to this app.
        Intent sent = new Intent(action).setPackage(context.getPackageName());
        // Using index as the request code keeps the PendingIntents of one order's several SMS
        // apart.
        SmsManager.getDefault().sendTextMessage(number, null, content,
                PendingIntent.getBroadcast(context, index, sent, PendingIntent.FLAG_IMMUTABLE), null);
    }

    /** This sender sends each SMS on its own, never merged. */
    public boolean isMergedSms() {
        return false;
    }

    public void cancel() {
        cancelled = true;
    }
}
