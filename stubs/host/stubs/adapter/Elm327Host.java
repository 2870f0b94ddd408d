/*
 * Robolectric glue of the stand-in for the car's ELM327-type adapter (Elm327Adapter): pairs the
 * adapter as a bonded device on ShadowBluetoothAdapter, and serves each socket the app connects
 * (read from shadowOf(socket).getOutputStreamSink(), replies to getInputStreamFeeder()). The shadow's
 * java.io.Piped* streams fail once the last reading or writing thread has died, and the app runs
 * commands from short-lived threads: the serving side waits for the app's next thread instead.
 * goAway() drops the link as an adapter out of reach would (the phone then broadcasts
 * ACTION_ACL_DISCONNECTED); comeBack() lets the app reconnect.
 */
package stubs.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.brivetia.crashlog.AndroidLog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

public class Elm327Host {

	private static final String TAG = "Elm327Host";

	private final Elm327Adapter adapter;
	private volatile boolean running = false;
	private volatile boolean away = false;
	private volatile BluetoothSocket served = null;

	public Elm327Host(Elm327Adapter adapter) {
		this.adapter = adapter;
	}

	/** Turns Bluetooth on and bonds the adapter under this name and address. */
	public static BluetoothDevice pair(String name, String address) {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadow = shadowOf(bluetooth);
		shadow.setEnabled(true);
		shadow.setState(BluetoothAdapter.STATE_ON);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		if (bluetooth.getBondedDevices() != null) {
			bonded.addAll(bluetooth.getBondedDevices());
		}
		bonded.add(device);
		shadow.setBondedDevices(bonded);
		return device;
	}

	/**
	 * Watches the socket the app holds (e.g. its BluetoothConnectService's mmSocket; null while
	 * none) and serves each newly connected one until the app closes it, goAway or stop.
	 */
	public void serve(Supplier<BluetoothSocket> socketSource) {
		running = true;
		Thread watcher = new Thread(() -> {
			while (running) {
				BluetoothSocket current = served;
				if (current != null && !current.isConnected()) {
					// closed by the app: end the serving thread's read
					hangUp(current);
					served = null;
				}
				BluetoothSocket socket = socketSource.get();
				if (!away && socket != null && socket != served && socket.isConnected()) {
					served = socket;
					// the next createRfcommSocketToServiceRecord gives a new socket, as a device would
					ShadowBluetoothDevice.reset();
					Thread serving = new Thread(() -> serveSocket(socket), "elm327-serve");
					serving.setDaemon(true);
					serving.start();
				}
				pause();
			}
		}, "elm327-watch");
		watcher.setDaemon(true);
		watcher.start();
	}

	/** The adapter goes out of reach: the link drops and connecting fails until comeBack. */
	public void goAway() throws IOException {
		away = true;
		BluetoothSocket socket = served;
		if (socket != null) {
			hangUp(socket);
			socket.close();
			// the phone's Bluetooth stack tells the apps that the link to the device is gone
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, socket.getRemoteDevice()));
		}
		ShadowBluetoothDevice.reset();
		BluetoothSocket next = ShadowBluetoothDevice.newInstance("00:00:00:00:00:00")
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		shadowOf(next).setConnectException(new IOException("adapter out of reach"));
		next.close();
	}

	public void comeBack() {
		ShadowBluetoothDevice.reset();
		away = false;
	}

	/** Stops watching and serving. */
	public void stop() {
		running = false;
		BluetoothSocket socket = served;
		if (socket != null) {
			hangUp(socket);
		}
	}

	/** Closes both directions of the socket's streams: reads see the end, writes fail. */
	private static void hangUp(BluetoothSocket socket) {
		try {
			socket.getOutputStream().close();
			shadowOf(socket).getInputStreamFeeder().close();
		} catch (IOException e) {
			AndroidLog.d(TAG, "hang up " + e.getMessage());
		}
	}

	private void serveSocket(BluetoothSocket socket) {
		ShadowBluetoothSocket shadow = shadowOf(socket);
		PipedInputStream requests = shadow.getOutputStreamSink();
		PipedOutputStream replies = shadow.getInputStreamFeeder();
		InputStream in = new InputStream() {
			@Override
			public int read() throws IOException {
				while (true) {
					try {
						return requests.read();
					} catch (IOException e) {
						// "Write end dead", "Pipe broken": the app's last writing thread ended
						if (!linked(socket)) {
							throw e;
						}
						pause();
					}
				}
			}
		};
		OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				while (true) {
					try {
						replies.write(b);
						return;
					} catch (IOException e) {
						// "Read end dead": the app's last reading thread ended; its next one reads this
						if (!linked(socket)) {
							throw e;
						}
						pause();
					}
				}
			}

			@Override
			public void flush() throws IOException {
				replies.flush();
			}
		};
		try {
			adapter.serve(in, out);
		} catch (IOException e) {
			AndroidLog.d(TAG, "link ended: " + e.getMessage());
		}
	}

	private boolean linked(BluetoothSocket socket) {
		return running && !away && served == socket && socket.isConnected();
	}

	private static void pause() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
