package com.lorvanex.dresden.businesspunk.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * Listens for connectivity changes and sends the registered message to the registered handler on
 * each one; the handler reads the new state itself.
 */
public class NetworkConnectivityListener {

	private Context context;
	private Handler handler;
	private int what;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler != null) {
				// Broadcasts that arrive before registerHandler are dropped.
				handler.sendEmptyMessage(what);
			}
		}
	};

	public void registerHandler(Handler target, int what) {
		handler = target;
		this.what = what;
	}

	public synchronized void startListening(Context context) {
		// A second start while listening is ignored, so the receiver is registered once and
		// unregistered once.
		if (this.context == null) {
			this.context = context;
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public synchronized void stopListening() {
		if (context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}
