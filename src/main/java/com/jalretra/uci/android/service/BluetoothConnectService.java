/*
 * Owns the Bluetooth socket to the OBD adapter. connect starts a ConnectThread that opens the
 * socket off the calling thread, and the thread reports back through connected or
 * connectionFailed. All state sits behind the instance lock. Each thread passes itself to those
 * callbacks, so the result of an attempt dropped in the meantime is ignored. Every state change
 * goes through setState, which logs it and posts it to the current handler.
 */
package com.jalretra.uci.android.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.util.Constants;
import com.brivetia.crashlog.AndroidLog;

import java.io.IOException;
import java.util.UUID;

/**
 * The one Bluetooth link to the OBD adapter. connect opens an RFCOMM socket to the serial port
 * service (Constants.UUIDSTRING) on its own thread and keeps it in mmSocket once connected. The
 * service only connects: the OBD commands read and write the socket's streams themselves.
 * Each state change goes to the handler as what 1 (Constants.MESSAGE_STATE_CHANGE) with the state
 * in arg1: 0 idle, 1 started, 2 connecting, 3 connected, 6 connection failed. Before state 3 the
 * device name follows as what 4 with Bundle key Constants.DEVICE_NAME.
 */
public class BluetoothConnectService {

	private static final String TAG = "BluetoothConnectService";

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_NOT_CONNECTED = 6;

	/** Non-null while connected; the commands run on its streams. */
	public BluetoothSocket mmSocket;

	private Handler mHandler;
	private int mState = STATE_NONE;
	/**
	 * The attempt in progress, or null. It doubles as the token that connected and
	 * connectionFailed compare against.
	 */
	private ConnectThread mConnectThread;

	public BluetoothConnectService(Context context, Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * All later messages go to the new handler; a null handler silences them.
	 */
	public synchronized void setHandler(Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		AndroidLog.appendLog(TAG, "setState " + mState + " -> " + state);
		mState = state;
		if (mHandler != null) {
			// arg2 of -1 carries nothing. Because the message is posted under the lock, state
			// messages leave in the same order as the changes.
			mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}

	/**
	 * Drops any attempt or link in progress and marks the service started, ready to connect.
	 */
	public synchronized void start() {
		// Both helpers do nothing when there is no attempt or no socket, so start is harmless on
		// an idle service.
		cancelConnect();
		closeSocket();
		setState(STATE_LISTEN);
	}

	/**
	 * Connects to the device on a new thread; an attempt still running is dropped first.
	 */
	public synchronized void connect(BluetoothDevice device) {
		AndroidLog.appendLog(TAG, "connect to: " + device);
		cancelConnect();
		closeSocket();
		mConnectThread = new ConnectThread(device);
		// The CONNECTING message is posted before the thread starts. connected and
		// connectionFailed need this lock, so their messages always come after it.
		setState(STATE_CONNECTING);
		mConnectThread.start();
	}

	/**
	 * Closes and clears the socket and goes idle. The application lets go of this service too, so
	 * the screens' next connectDevice makes a new one and connects it, instead of taking this one
	 * for connected.
	 */
	public synchronized void stop() {
		cancelConnect();
		closeSocket();
		setState(STATE_NONE);
		// The application's reference is cleared only if it still points to this instance, so
		// stopping an old service cannot drop a newer one.
		if (JalreTraApplication.getAppContext().getBtConnectService() == this) {
			JalreTraApplication.getAppContext().setBtConnectService(null);
		}
	}

	private synchronized void connected(ConnectThread thread, BluetoothSocket socket,
			BluetoothDevice device) {
		// Example: connect to A, then to B before A finishes. A's thread passes itself, which no
		// longer matches mConnectThread, so its socket is closed and nothing is reported.
		if (thread != mConnectThread) {
			// Dropped while connecting: the link is not wanted any more.
			close(socket);
			return;
		}
		mConnectThread = null;
		mmSocket = socket;
		if (mHandler != null) {
			// The name message is sent before STATE_CONNECTED, so a handler already knows the
			// device when it receives state 3.
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
			Bundle bundle = new Bundle();
			bundle.putString(Constants.DEVICE_NAME, device.getName());
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		setState(STATE_CONNECTED);
	}

	private synchronized void connectionFailed(ConnectThread thread) {
		// A dropped attempt fails when cancel closes its socket; returning here keeps that failure
		// from overwriting the newer state.
		if (thread != mConnectThread) {
			return;
		}
		mConnectThread = null;
		setState(STATE_NOT_CONNECTED);
	}

	/**
	 * These private helpers do not take the lock themselves; they run only inside the synchronized
	 * methods.
	 */
	private void cancelConnect() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private void closeSocket() {
		if (mmSocket != null) {
			close(mmSocket);
			mmSocket = null;
		}
	}

	private static void close(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			AndroidLog.e(TAG, "close() of socket failed: " + e.getMessage());
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		/**
		 * volatile because cancel reads it on the caller's thread while run sets it on this one.
		 */
		private volatile BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			try {
				// Discovery slows a connection down, so it is stopped first.
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
				socket = device.createRfcommSocketToServiceRecord(UUID.fromString(Constants.UUIDSTRING));
				// Blocks until the link is up or fails. Closing the socket from cancel makes this
				// call throw, which is how an attempt is dropped.
				socket.connect();
			} catch (Exception e) {
				AndroidLog.e(TAG, "connect failed: " + e.getMessage());
				if (socket != null) {
					close(socket);
				}
				connectionFailed(this);
				return;
			}
			// Outside the try, so an exception thrown by connected is not handled as a failed
			// connection.
			connected(this, socket, device);
		}

		void cancel() {
			// If the socket has not been created yet there is nothing to close, and the thread may
			// still connect. connected then sees the token mismatch and closes that late socket.
			if (socket != null) {
				close(socket);
			}
		}
	}
}
