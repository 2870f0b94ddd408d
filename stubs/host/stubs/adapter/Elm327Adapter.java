/*
 * Stand-in for the car's ELM327-type OBD-II adapter (the car and its adapter are a device the host
 * lacks). It answers the AT, ST and OBD requests the app sends from a vehicle profile (a properties
 * file on the test class path, e.g. stubs/data/vehicle_profile.properties), encoding each value by
 * the SAE J1979 formulas, and frames its replies as an ELM327 does with headers off: echo after
 * AT Z until AT E0, CAN multi-frame replies (ISO 15765-4) or the one-line forms of the older
 * protocols. Profile values can be changed while it runs (set).
 */
package stubs.adapter;

import com.brivetia.crashlog.AndroidLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Elm327Adapter {

	private static final String TAG = "Elm327Adapter";

	/** Profile keys of the PIDs 04 to 11 that hold a value, by PID (null = not a value PID). */
	private static final String[] PID_KEYS = new String[0x12];

	static {
		PID_KEYS[0x04] = "load";
		PID_KEYS[0x05] = "coolant";
		PID_KEYS[0x06] = "stft1";
		PID_KEYS[0x07] = "ltft1";
		PID_KEYS[0x08] = "stft2";
		PID_KEYS[0x09] = "ltft2";
		PID_KEYS[0x0C] = "rpm";
		PID_KEYS[0x0D] = "speed";
		PID_KEYS[0x0E] = "timing_advance";
		PID_KEYS[0x0F] = "intake_air";
		PID_KEYS[0x10] = "maf";
		PID_KEYS[0x11] = "throttle";
	}

	private final Properties profile = new Properties();
	private boolean echo = true;
	private String lastRequest = "";

	/** Loads the profile from the class path, e.g. "vehicle_profile.properties". */
	public Elm327Adapter(String profileResource) throws IOException {
		try (InputStream in = Elm327Adapter.class.getResourceAsStream("/" + profileResource)) {
			if (in == null) {
				throw new IOException("no vehicle profile " + profileResource);
			}
			profile.load(in);
		}
	}

	/** Changes a profile value; null removes it (the car then does not support it). */
	public synchronized void set(String key, String value) {
		if (value == null) {
			profile.remove(key);
		} else {
			profile.setProperty(key, value);
		}
	}

	public synchronized String get(String key) {
		return profile.getProperty(key);
	}

	/**
	 * Serves requests until the input ends: each request ends with '\r'; its reply is followed by
	 * "\r\r>". The profile's reply_ms, when set, is the time the adapter and the car take to answer
	 * one request (a real one takes tens of milliseconds).
	 */
	public void serve(InputStream in, OutputStream out) throws IOException {
		StringBuilder request = new StringBuilder();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\r') {
				String replyMs = get("reply_ms");
				if (replyMs != null) {
					try {
						Thread.sleep(Long.parseLong(replyMs));
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				out.write((reply(request.toString()) + "\r\r>").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				request.setLength(0);
			} else if (b != '\n') {
				request.append((char) b);
			}
		}
	}

	/**
	 * The reply to one request (without its '\r'): the echo, if on, and the reply lines, joined by
	 * '\r'. An empty request repeats the last one, as the ELM327 does.
	 */
	public synchronized String reply(String request) {
		if (request.trim().isEmpty()) {
			request = lastRequest;
		}
		lastRequest = request;
		// the adapter echoes a request as it arrives, before acting on it
		String echoed = echo ? request + "\r" : "";
		String req = request.replaceAll("\\s", "").toUpperCase();
		String answer;
		if (req.startsWith("AT")) {
			answer = atReply(req.substring(2));
		} else if (req.startsWith("ST")) {
			// An ELM327 answers "?" to ST commands, which belong to STN chips; here they get
			// firmware replies whenever the profile holds a firmware value.
			answer = stReply(req.substring(2));
		} else {
			answer = obdReply(req);
		}
		if (answer.equals("?") || answer.equals("NO DATA")) {
			AndroidLog.d(TAG, request + " -> " + answer);
		}
		return echoed + answer;
	}

	private String atReply(String at) {
		if (at.equals("Z")) {
			echo = true;
			// Here AT Z only turns echo back on; an ELM327 resets all its settings to their
			// defaults, headers and protocol included.
			return "ELM327 v1.5";
		} else if (at.equals("E0") || at.equals("E1")) {
			echo = at.equals("E1");
			return "OK";
		} else if (at.startsWith("SP") || at.equals("H0") || at.equals("PC")) {
			return "OK";
		} else if (at.equals("DPN")) {
			// AT SP is accepted but ignored, so DPN always gives "A" and the profile's protocol;
			// an ELM327 set to a fixed protocol by AT SP n reports it without the A.
			return "A" + get("protocol");
		}
		// Unlisted AT commands get "?" here, while an ELM327 accepts many more, such as AT L1 or
		// AT ST hh, with OK.
		return "?";
	}

	private String stReply(String st) {
		String firmware = get("firmware");
		if (firmware == null || firmware.isEmpty()) {
			return "?";
		} else if (st.equals("I")) {
			return firmware;
		} else if (st.equals("DIX")) {
			return "Firmware: " + firmware + "\rMfr: " + get("manufacturer") + "\rSerial #: " + get("serial");
		}
		return "?";
	}

	private boolean isCan() {
		return Integer.parseInt(get("protocol"), 16) >= 6;
	}

	private String obdReply(String req) {
		if (!req.matches("([0-9A-F]{2})+")) {
			return "?";
		}
		int mode = Integer.parseInt(req.substring(0, 2), 16);
		int pid = req.length() >= 4 ? Integer.parseInt(req.substring(2, 4), 16) : -1;
		switch (mode) {
		case 0x01:
			return pidReply(mode, pid, "", "");
		case 0x02:
			// the frame number follows the PID
			if (req.length() != 6) {
				return "NO DATA";
			}
			int frame = Integer.parseInt(req.substring(4, 6), 16);
			return pidReply(mode, pid, "ff." + frame + ".", String.format(" %02X", frame));
		case 0x03:
			return codesReply(0x43, "stored");
		case 0x04:
			set("stored", "");
			set("pending", "");
			set("mil", "0");
			for (String key : profile.stringPropertyNames()) {
				if (key.startsWith("ff.")) {
					set(key, null);
				}
			}
			return "44";
		case 0x07:
			return codesReply(0x47, "pending");
		case 0x0A:
			return codesReply(0x4A, "permanent");
		case 0x09:
			// Only 09 02 is answered; other mode 09 PIDs get NO DATA, including the 09 00 bitmap
			// of supported PIDs that a car supporting mode 09 gives.
			return pid == 0x02 ? vinReply() : "NO DATA";
		default:
			// Well-formed requests of other modes get "?" here; an ELM327 passes any such hex
			// request to the car and relays its answer or NO DATA.
			return "?";
		}
	}

	/** Mode 01 or 02 reply "41 PP data" / "42 PP NN data". */
	private String pidReply(int mode, int pid, String prefix, String frameText) {
		int[] data = pidData(mode, pid, prefix);
		if (data == null) {
			return "NO DATA";
		}
		return String.format("%02X %02X", mode + 0x40, pid) + frameText + hex(data);
	}

	/** Data bytes of a PID from the profile values with the given key prefix, or null. */
	private int[] pidData(int mode, int pid, String prefix) {
		if (pid < 0) {
			return null;
		}
		if (pid % 0x20 == 0) {
			return supportedPids(mode, pid, prefix);
		}
		if (pid == 0x01 && mode == 0x01) {
			int count = codes("stored").size();
			String[] readiness = get("readiness").trim().split("\\s+");
			return new int[] { ("1".equals(get("mil")) ? 0x80 : 0) | Math.min(count, 0x7F),
					Integer.parseInt(readiness[0], 16), Integer.parseInt(readiness[1], 16),
					Integer.parseInt(readiness[2], 16) };
		}
		if (pid == 0x02 && mode == 0x02) {
			String dtc = get(prefix + "dtc");
			return dtc == null ? null : dtcBytes(dtc);
		}
		if (pid == 0x13) {
			int present = 0;
			for (int sensor = 0; sensor < 8; sensor++) {
				if (get(prefix + o2Key(sensor)) != null) {
					present |= 1 << sensor;
				}
			}
			return present == 0 ? null : new int[] { present };
		}
		if (pid >= 0x14 && pid <= 0x1B) {
			String value = get(prefix + o2Key(pid - 0x14));
			if (value == null) {
				return null;
			}
			String[] parts = value.split(",");
			int trim = parts.length > 1 ? trimByte(Double.parseDouble(parts[1])) : 0xFF;
			return new int[] { toByte(Double.parseDouble(parts[0]) / 0.005), trim };
		}
		if (pid == 0x1F || pid == 0x21 || pid == 0x4D) {
			String value = get(prefix + (pid == 0x1F ? "runtime" : pid == 0x21 ? "distance_mil" : "time_mil_on"));
			return value == null ? null : twoBytes(Double.parseDouble(value));
		}
		String key = pid < PID_KEYS.length ? PID_KEYS[pid] : null;
		String value = key == null ? null : get(prefix + key);
		if (value == null) {
			return null;
		}
		double v = Double.parseDouble(value);
		switch (pid) {
		case 0x04:
		case 0x11:
			return new int[] { toByte(v * 255 / 100) };
		case 0x05:
		case 0x0F:
			return new int[] { toByte(v + 40) };
		case 0x06:
		case 0x07:
		case 0x08:
		case 0x09:
			return new int[] { trimByte(v) };
		case 0x0C:
			return twoBytes(v * 4);
		case 0x0D:
			return new int[] { toByte(v) };
		case 0x0E:
			return new int[] { toByte((v + 64) * 2) };
		default: // 0x10
			return twoBytes(v * 100);
		}
	}

	/** Bitmap of the supported PIDs base+1 .. base+0x20 (the last bit: any PID above). */
	private int[] supportedPids(int mode, int base, String prefix) {
		int[] bitmap = new int[4];
		boolean any = false;
		for (int pid = base + 1; pid <= 0xFF; pid++) {
			if (pid % 0x20 != 0 && pidData(mode, pid, prefix) != null) {
				int bit = Math.min(pid, base + 0x20) - base - 1;
				bitmap[bit / 8] |= 0x80 >> (bit % 8);
				any = true;
			}
		}
		boolean frameExists = mode == 0x01 || !keysWith(prefix).isEmpty();
		return (base == 0 && frameExists) || any ? bitmap : null;
	}

	private List<String> keysWith(String prefix) {
		List<String> keys = new ArrayList<String>();
		for (String key : profile.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		return keys;
	}

	/** Oxygen sensor key by its bit / PID offset: bank 1 sensors 1-4, then bank 2. */
	private static String o2Key(int sensor) {
		return "o2_b" + (sensor / 4 + 1) + "s" + (sensor % 4 + 1);
	}

	private static int trimByte(double percent) {
		return toByte(percent * 128 / 100 + 128);
	}

	private static int toByte(double v) {
		return (int) Math.max(0, Math.min(255, Math.round(v)));
	}

	private static int[] twoBytes(double v) {
		int value = (int) Math.max(0, Math.min(0xFFFF, Math.round(v)));
		return new int[] { value >> 8, value & 0xFF };
	}

	private List<String> codes(String key) {
		List<String> codes = new ArrayList<String>();
		for (String code : get(key) == null ? new String[0] : get(key).split(",")) {
			if (!code.trim().isEmpty()) {
				codes.add(code.trim());
			}
		}
		return codes;
	}

	/** "P0133" -> 01 33: letter in bits 7-6 (P, C, B, U), first digit in bits 5-4, then 3 hex digits. */
	private static int[] dtcBytes(String dtc) {
		int letter = "PCBU".indexOf(Character.toUpperCase(dtc.charAt(0)));
		int rest = Integer.parseInt(dtc.substring(1), 16);
		return new int[] { (letter << 6) | (rest >> 8), rest & 0xFF };
	}

	/**
	 * Mode 03/07/0A. CAN: header, count, codes (multi-frame when over 7 bytes). Other protocols: one
	 * line per 3 codes, header and 6 bytes, no count, padded with 00.
	 */
	private String codesReply(int header, String key) {
		List<String> codes = codes(key);
		List<Integer> bytes = new ArrayList<Integer>();
		for (String code : codes) {
			for (int b : dtcBytes(code)) {
				bytes.add(b);
			}
		}
		if (isCan()) {
			bytes.add(0, codes.size());
			bytes.add(0, header);
			return canMessage(bytes);
		}
		StringBuilder lines = new StringBuilder();
		for (int start = 0; start == 0 || start < bytes.size(); start += 6) {
			int[] line = new int[7];
			line[0] = header;
			for (int i = 0; i < 6 && start + i < bytes.size(); i++) {
				line[i + 1] = bytes.get(start + i);
			}
			lines.append(lines.length() > 0 ? "\r" : "").append(hex(line).trim());
		}
		return lines.toString();
	}

	/** 09 02: 49 02 01 and the 17 VIN characters; one-line protocols: 5 lines "49 02 0n" + 4 bytes. */
	private String vinReply() {
		String vin = get("vin");
		if (vin.isEmpty()) {
			// a car whose engine computer gives no VIN
			return "NO DATA";
		}
		List<Integer> bytes = new ArrayList<Integer>();
		for (char c : vin.toCharArray()) {
			bytes.add((int) c);
		}
		if (isCan()) {
			bytes.add(0, 0x01);
			bytes.add(0, 0x02);
			bytes.add(0, 0x49);
			return canMessage(bytes);
		}
		while (bytes.size() < 20) {
			bytes.add(0, 0);
		}
		StringBuilder lines = new StringBuilder();
		for (int n = 0; n < 5; n++) {
			lines.append(n > 0 ? "\r" : "").append(String.format("49 02 %02X", n + 1));
			for (int i = 0; i < 4; i++) {
				lines.append(String.format(" %02X", bytes.get(n * 4 + i)));
			}
		}
		return lines.toString();
	}

	/**
	 * ISO 15765-4 with headers off: up to 7 bytes on one line; longer messages as the byte count in
	 * three hex digits, then "0: " with 6 bytes and "1: ", "2: " ... with 7, padded with 00.
	 */
	private static String canMessage(List<Integer> bytes) {
		if (bytes.size() <= 7) {
			int[] line = new int[bytes.size()];
			for (int i = 0; i < line.length; i++) {
				line[i] = bytes.get(i);
			}
			return hex(line).trim();
		}
		StringBuilder lines = new StringBuilder(String.format("%03X", bytes.size()));
		int start = 0;
		for (int frame = 0; start < bytes.size(); frame++) {
			int size = frame == 0 ? 6 : 7;
			lines.append(String.format("\r%X:", frame % 16));
			for (int i = start; i < start + size; i++) {
				lines.append(String.format(" %02X", i < bytes.size() ? bytes.get(i) : 0));
			}
			start += size;
		}
		return lines.toString();
	}

	private static String hex(int[] data) {
		StringBuilder text = new StringBuilder();
		for (int b : data) {
			text.append(String.format(" %02X", b));
		}
		return text.toString();
	}
}
