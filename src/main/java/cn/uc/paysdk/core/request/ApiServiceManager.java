/*
 * Runs network requests built by RequestFactory on TaskExecutor and delivers each result to its
 * listeners on one shared HandlerThread. A singleton keeps a map from each in-flight Request to a
 * RequestHandler. Sending a request equal to one already in flight only adds the listener, so one
 * execution serves all of them. The worker posts a Message whose what is 1 on success or an error
 * code on failure, and handleMessage removes the map entry and calls each registered listener.
 * release stops the thread, drops pending messages and clears the singleton so that getInstance
 * builds a new manager.
 */
package cn.uc.paysdk.core.request;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.uc.paysdk.core.net.Request;
import cn.uc.paysdk.core.net.RequestFactory;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.thread.TaskExecutor;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.IOException;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 网络请求管理类
 * 
 */
public class ApiServiceManager {
	private static ApiServiceManager instance = null;
	/**
	 * Keyed by Request equality, so duplicates are found through Request's equals and hashCode;
	 * entries leave the map when a result is handled or on release.
	 */
	private final ConcurrentHashMap<Request, ApiServiceManager.RequestHandler> handlers = new ConcurrentHashMap<Request, ApiServiceManager.RequestHandler>();
	private HandlerThread handlerThread;
	private final static String TAG = "APIServiceManager";
	
	/**
	 * As called from RequestHandler, onError gets a null error and errorCode 0, with the failure
	 * code in statusCode and the exception message in statusDesc.
	 */
	public interface RequestListener extends EventListener {

		void onSuccess(Request request, String data);

		void onError(Request request, String error, int errorCode, int statusCode, String statusDesc);
	}

	private class ListenerWrapper {
		private RequestListener listener;
		private final int hash;

		public ListenerWrapper(RequestListener listener) {
			this.listener = listener;
			// Equality rests on this hash alone, so a new wrapper around the same listener matches
			// the stored one, which is how removeListener finds it.
			this.hash = 31 + listener.hashCode();
		}

		public void notifyResult(Request request, int resultCode, String response, int statusCode, String statusDesc) {
			// Repeats the removal already done in handleMessage; removing an absent key changes
			// nothing.
			ApiServiceManager.this.handlers.remove(request);

			if (listener != null) {
				// resultCode 0 means failure and any other value means success; handleMessage
				// passes 1 only when what is 1.
				if(resultCode == 0){
					listener.onError(request, response, resultCode, statusCode, statusDesc);
				}else{
					listener.onSuccess(request, response);
				}
				// Once the listener is cleared, later calls only log a warning, and equals returns
				// false, so removal can no longer match this wrapper.
				listener = null;
			} else {
				Logs.w(TAG, "RequestListener reference is null!" + request.hashCode());
			}
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof ListenerWrapper) {
				ListenerWrapper wrapper = (ListenerWrapper) o;

				// Two wrappers whose listeners have equal hash codes compare equal even when the
				// listeners differ.
				return listener != null && wrapper.listener != null && hash == wrapper.hash;

			}
			return false;
		}

		@Override
		public int hashCode() {
			return hash;
		}
	}

	@SuppressLint("HandlerLeak")
	private class RequestHandler extends Handler {
		private final Set<ListenerWrapper> listeners;
		private final Request request;

		public RequestHandler(Looper looper, Request request) {
			super(looper);
			this.request = request;
			
			// The set is locked explicitly for add, remove and iteration, because a
			// synchronizedSet does not lock its iterator.
			listeners = Collections.synchronizedSet(new HashSet<ApiServiceManager.ListenerWrapper>());
		}

		public void addListener(ListenerWrapper listener) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}

		public void removeListener(ListenerWrapper listener) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// The handler is detached first, so a later identical request starts a new execution
			// instead of joining this finished one. sendRequest holds the same lock, so a listener it
			// adds is either in the set before the loop below or gets a new execution.
			synchronized (ApiServiceManager.this) {
				ApiServiceManager.this.handlers.remove(request);
			}

			// msg.obj carries the response body on success and the exception message on failure.
			String response = (String) msg.obj;
			int code = 0;
			
			switch (msg.what) {
			case 1:
				code = 1;

				synchronized (listeners) {
					for (ListenerWrapper l : listeners) {
						l.notifyResult(request, code, response, 0, "");
					}
				}
				break;

			// Example: an IOException with message "timeout" arrives as what -257, so each
			// listener gets onError(request, null, 0, -257, "timeout").
			default:
				code = 0;			
				synchronized (listeners) {
					for (ListenerWrapper l : listeners) {
						l.notifyResult(request,code,null,msg.what,response);
					}
				}
				
			}
		}
	}

	 /**
	  * The thread starts at construction, so its looper exists before any RequestHandler is
	  * created on it.
	  */
	 private ApiServiceManager(){
		 handlerThread = new HandlerThread("handler_thread");
		 handlerThread.start();
	 }
	
	/**
	 * Synchronized on the class, the same lock release holds to clear instance.
	 */
	public static synchronized ApiServiceManager getInstance() {
		if (instance == null) {
			instance = new ApiServiceManager();
		}

		return instance;
	}

	/**
	 * A null listener still starts the request, but its result reaches no one because addListener
	 * ignores null.
	 */
	public final synchronized void sendRequest(int requestId, Bundle bundle, RequestListener listener) {
		final Request request = RequestFactory.create(requestId, bundle);

		if (request == null) {
			// Thrown before anything is registered or executed.
			throw new IllegalArgumentException("Request不能为空!");
		}

		if (handlers.containsKey(request)) {
			addListener(listener, request);
		} else {
			final RequestHandler handler = new RequestHandler(
					this.handlerThread.getLooper(), request);
			handlers.put(request, handler);

			addListener(listener, request);

			// The request runs off the calling thread, and its outcome reaches the handler thread
			// only as a Message.
			TaskExecutor.execute(new Runnable() {

				private void sendMessage(RequestHandler h, int code, String response) {
					if (h != null) {
						Message msg = h.obtainMessage();
						msg.what = code;
						msg.obj = response;
						msg.sendToTarget();
					}
				}

				@Override
				public void run() {
					try {
						String result = request.execute();
						sendSuccess(handler, result);
					} catch (ClientProtocolException e) {
						// ClientProtocolException and IOException both map to -257, JSONException
						// maps to -258 and all others map to 0; every code other than 1 takes the
						// error branch of handleMessage.
						sendMessage(handler, -257, e.getMessage());
						e.printStackTrace();
					} catch (SDKError e) {
						sendMessage(handler, 0, e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						sendMessage(handler, -257, e.getMessage());
						e.printStackTrace();
					} catch (JSONException e) {
						sendMessage(handler, -258, e.getMessage());
						e.printStackTrace();
					} catch(IllegalStateException e){
						sendMessage(handler, 0, e.getMessage());
						e.printStackTrace();
					} catch (Exception e) {
						sendMessage(handler, 0, e.getMessage());
						e.printStackTrace();
					}
				}

				private void sendSuccess(RequestHandler h, String response) {
					if (h != null) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = response;
						msg.sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * 注销监听器
	 * 
	 */
	public final void unregisterListener(RequestListener listener) {
		// A null request makes removeListener search every in-flight handler.
		removeListener(listener, null);
	}

	public final synchronized void addListener(RequestListener listener, Request request) {
		if (listener != null) {
			if (request == null) {
				throw new IllegalArgumentException("Request cannot be null.");
			}

			// If the request already finished, its handler is gone and the listener is dropped
			// without any callback.
			RequestHandler handler = handlers.get(request);

			if (handler != null) {
				ListenerWrapper l = new ListenerWrapper(listener);
				handler.addListener(l);
			}
		}
	}
	/**
	 * 释放资源，防止handler 泄露
	 */
	public void release() {
		// Pending messages are removed, so queued results are never delivered and those listeners
		// get no callback. The looper quits, and the next getInstance() makes a new manager.
		if(null != handlerThread)
		{
			handlerThread.quit();
		}
		synchronized (ApiServiceManager.class) {
			if (instance == this) {
				instance = null;
			}
		}
		if(null != handlers && !handlers.isEmpty())
		{
			for(RequestHandler handler : handlers.values())
			{
				handler.removeCallbacksAndMessages(null);
			}
			handlers.clear();
		}
		
	}

	public final void removeListener(RequestListener listener, Request request) {
		if (listener != null) {
			// A fresh wrapper matches a stored one through the shared hash, but only until the
			// stored one has been notified.
			ListenerWrapper wrapper = new ListenerWrapper(listener);

			if (request != null) {
				RequestHandler handler = handlers.get(request);

				if (handler != null) {
					handler.removeListener(wrapper);
				}
			} else {
				for (RequestHandler handler : handlers.values()) {
					handler.removeListener(wrapper);
				}
			}
		}
	}
}
