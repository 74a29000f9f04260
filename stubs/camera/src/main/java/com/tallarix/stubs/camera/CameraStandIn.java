/*
 * Stand-in for a Canon XC camera: one camera head answering the XC HTTP protocol under /-wvhttp-01-/
 * on this machine (digest authentication, info.cgi also as a stream, control.cgi, preset/set,
 * standby.cgi, menu.cgi and the livescope-status header). It holds the camera's settings, their
 * .list choices and .min/.max ranges as state, loaded from settings.txt beside this class.
 */
package com.tallarix.stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One Canon XC camera on a local HTTP port. Start it with {@link #start}, stop it with {@link #stop}.
 */
public final class CameraStandIn {

	private static final String PREFIX = "/-wvhttp-01-/";
	private static final String REALM = "Operator";
	private static final String STATUS_HEADER = "livescope-status";
	private static final String ERR_UNKNOWN = "401 Command not implemented";
	private static final String ERR_VALUE = "403 Parameter value not correct";
	private static final String ERR_MISSING = "406 Parameter missing";
	private static final String ERR_CLIENTS = "503 Client count reached maximum";
	/** Requests the camera serves at once (open streams included); more get HTTP 503. */
	public static final int MAX_REQUESTS = 8;
	public static final int DEFAULT_MAX_CLIENTS = 4;
	private static final int TICK_MILLIS = 100;
	private static final List<String> MENU_CMDS = List.of("up", "down", "left", "right", "enter", "cancel");
	private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

	/** Setting taking a direction -> {position setting, speed setting, plus direction, minus direction}. */
	private static final Map<String, String[]> AXES = Map.of(
			"c.1.pan", new String[] {"c.1.pan", "c.1.pan.speed.dir", "right", "left"},
			"c.1.tilt", new String[] {"c.1.tilt", "c.1.tilt.speed.dir", "up", "down"},
			"c.1.zoom", new String[] {"c.1.zoom", "c.1.zoom.speed.dir", "tele", "wide"},
			"c.1.focus.action", new String[] {"c.1.focus.value", "c.1.focus.speed", "near", "far"});

	/** Settings a preset keeps, by the group that enables them in preset/set. */
	private static final Map<String, List<String>> PRESET_GROUPS = Map.of(
			"ptz", List.of("c.1.pan", "c.1.tilt", "c.1.zoom"),
			"focus", List.of("c.1.focus", "c.1.focus.auto", "c.1.focus.value"),
			"exp", List.of("c.1.shooting", "c.1.exp", "c.1.me.gain", "c.1.me.gain.mode", "c.1.me.shutter.mode",
					"c.1.me.shutter", "c.1.nd.filter", "c.1.me.photometry", "c.1.me.iris", "c.1.me.diaphragm",
					"c.1.me.diaphragm.mode"),
			"wb", List.of("c.1.wb", "c.1.wb.kelvin", "c.1.wb.value"));

	private final String user;
	private final String pass;
	private final int maxClients;
	private final Map<String, String> settings = new LinkedHashMap<>();
	/** Position setting -> signed step per tick while it moves. */
	private final Map<String, Integer> motion = new HashMap<>();
	private final Map<Integer, Map<String, String>> presets = new HashMap<>();
	private final Set<String> nonces = Collections.synchronizedSet(new LinkedHashSet<>());
	private final Set<HttpExchange> inFlight = ConcurrentHashMap.newKeySet();
	private final AtomicInteger streams = new AtomicInteger();
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool(CameraStandIn::daemon);
	private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(CameraStandIn::daemon);
	private volatile boolean stopped;

	private CameraStandIn(String addr, int port, String user, String pass, String hardware, int maxClients)
			throws IOException {
		this.user = user;
		this.pass = pass;
		this.maxClients = maxClients;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				CameraStandIn.class.getResourceAsStream("settings.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				int eq = line.indexOf('=');
				if (!line.startsWith("#") && eq > 0) {
					settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}
		if (hardware != null) {
			settings.put("s.hardware", hardware);
		}
		server = HttpServer.create(new InetSocketAddress(addr, port), 0);
		server.setExecutor(pool);
		server.createContext(PREFIX, this::handle);
		ticker.scheduleAtFixedRate(this::tick, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
		server.start();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "camera stand-in");
		t.setDaemon(true);
		return t;
	}

	/** Starts a camera on addr:port (port 0 picks a free port) allowing {@value #DEFAULT_MAX_CLIENTS} streams. */
	public static CameraStandIn start(String addr, int port, String user, String pass, String hardware)
			throws IOException {
		return start(addr, port, user, pass, hardware, DEFAULT_MAX_CLIENTS);
	}

	/** Starts a camera allowing maxClients open streams; hardware null keeps the data file's name. */
	public static CameraStandIn start(String addr, int port, String user, String pass, String hardware,
			int maxClients) throws IOException {
		return new CameraStandIn(addr, port, user, pass, hardware, maxClients);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Current value of a setting (null when the camera has none of that name). */
	public synchronized String get(String name) {
		return settings.get(name);
	}

	/** Changes a setting as the camera itself would (e.g. from its own panel); streams report it. */
	public synchronized void set(String name, String value) {
		settings.put(name, value);
	}

	/** Stops the camera: open streams break off and new connections are refused. */
	public void stop() {
		stopped = true;
		server.stop(0);
		pool.shutdownNow();
		ticker.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		inFlight.add(ex);
		try {
			if (inFlight.size() > MAX_REQUESTS) {
				reply(ex, 503, null, "");
			} else if (authorised(ex)) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				switch (ex.getRequestURI().getPath().substring(PREFIX.length())) {
				case "info.cgi" -> info(ex, q);
				case "control.cgi" -> reply(ex, 200, control(q), "");
				case "preset/set" -> reply(ex, 200, preset(q), "");
				case "standby.cgi" -> reply(ex, 200, standby(q), "");
				case "menu.cgi" -> reply(ex, 200, menu(q), "");
				default -> reply(ex, 404, null, "");
				}
			}
		} finally {
			release(ex);
			ex.close();
		}
	}

	/** The request stops counting as in flight once its answer starts (a stream's when it ends). */
	private void release(HttpExchange ex) {
		inFlight.remove(ex);
	}

	private void reply(HttpExchange ex, int code, String status, String body) throws IOException {
		release(ex);
		if (status != null) {
			ex.getResponseHeaders().set(STATUS_HEADER, status);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			ex.getResponseBody().write(bytes);
		}
	}

	/** Digest (MD5, qop=auth) check; anything else gets 401 with a fresh nonce. */
	private boolean authorised(HttpExchange ex) throws IOException {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("Digest ")) {
			Map<String, String> a = new HashMap<>();
			Matcher m = AUTH_PARAM.matcher(header.substring(7));
			while (m.find()) {
				a.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
			}
			String ha1 = md5(user + ":" + REALM + ":" + pass);
			// Unlike HTTP digest authentication as the standard defines it, which hashes the
			// request's own method into HA2, this stub always hashes GET, so a digest computed for
			// any other method never matches here.
			String ha2 = md5("GET:" + a.get("uri"));
			String expected = md5(ha1 + ":" + a.get("nonce") + ":" + a.get("nc") + ":" + a.get("cnonce") + ":"
					+ a.get("qop") + ":" + ha2);
			if (user.equals(a.get("username")) && nonces.contains(a.get("nonce"))
					&& ex.getRequestURI().toString().equals(a.get("uri")) && expected.equals(a.get("response"))) {
				return true;
			}
		}
		String nonce = UUID.randomUUID().toString().replace("-", "");
		synchronized (nonces) {
			nonces.add(nonce);
			if (nonces.size() > 256) {
				nonces.remove(nonces.iterator().next());
			}
		}
		ex.getResponseHeaders().set("WWW-Authenticate",
				"Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
		reply(ex, 401, null, "");
		return false;
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	/** Settings named by the items: a name answers itself, a namespace (s, c, f, m, p) all under it. */
	private synchronized Map<String, String> select(List<String> items) {
		Map<String, String> rows = new LinkedHashMap<>();
		settings.forEach((name, value) -> {
			for (String item : items) {
				if (name.equals(item) || (item.indexOf('.') < 0 && name.startsWith(item + "."))) {
					rows.put(name, value);
				}
			}
		});
		return rows;
	}

	private void info(HttpExchange ex, Map<String, String> q) throws IOException {
		String items = q.get("item");
		if (items == null) {
			reply(ex, 200, ERR_MISSING, "");
			return;
		}
		List<String> wanted = Arrays.asList(items.split(","));
		if (!"stream".equals(q.get("type"))) {
			StringBuilder body = new StringBuilder();
			select(wanted).forEach((name, value) -> body.append(name).append(":=").append(value).append('\n'));
			reply(ex, 200, null, body.toString());
			return;
		}
		if (streams.incrementAndGet() > maxClients) {
			streams.decrementAndGet();
			reply(ex, 200, ERR_CLIENTS, "");
			return;
		}
		try {
			long interval = Math.max(10, Long.parseLong(q.getOrDefault("interval", "1000")));
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			Map<String, String> sent = new HashMap<>();
			while (!stopped) {
				// All settings in the first batch, then those that changed, each closed by a timestamp row.
				StringBuilder batch = new StringBuilder();
				select(wanted).forEach((name, value) -> {
					if (!value.equals(sent.put(name, value))) {
						batch.append(name).append(":=").append(value).append('\n');
					}
				});
				batch.append("timestamp:=").append(System.currentTimeMillis()).append('\n');
				out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
				Thread.sleep(interval);
			}
		} catch (IOException | InterruptedException | NumberFormatException e) {
			// The client went away, the camera stopped, or the interval was no number.
		} finally {
			streams.decrementAndGet();
			release(ex);
		}
	}

	private boolean writable(String name) {
		return settings.containsKey(name) && !name.startsWith("s.") && !name.matches(".*\\.(list|min|max)");
	}

	/** True when value is one of the setting's .list choices and inside its .min/.max range. */
	private boolean valid(String name, String value) {
		String list = settings.get(name + ".list");
		if (list != null && !Arrays.asList(list.split(",")).contains(value)) {
			return false;
		}
		String base = name.endsWith(".speed.dir") ? name.substring(0, name.length() - 4) : name;
		String min = settings.get(base + ".min");
		String max = settings.get(base + ".max");
		try {
			int n = (min == null && max == null) ? 0 : Integer.parseInt(value);
			return (min == null || n >= Integer.parseInt(min)) && (max == null || n <= Integer.parseInt(max));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean isDirection(String[] axis, String value) {
		return value.equals(axis[2]) || value.equals(axis[3]) || value.equals("stop");
	}

	private synchronized String control(Map<String, String> q) {
		if (q.isEmpty()) {
			return ERR_MISSING;
		}
		for (Map.Entry<String, String> e : q.entrySet()) {
			String k = e.getKey();
			String v = e.getValue();
			String[] axis = AXES.get(k);
			if (k.equals("p")) {
				if (!valid(k, v) || !presets.containsKey(Integer.parseInt(v))) {
					return ERR_VALUE;
				}
			} else if (!writable(k)) {
				return ERR_UNKNOWN;
			} else if (!(axis != null && isDirection(axis, v)) && !valid(k, v)) {
				return ERR_VALUE;
			}
		}
		for (Map.Entry<String, String> e : q.entrySet()) {
			String k = e.getKey();
			String v = e.getValue();
			String[] axis = AXES.get(k);
			if (k.equals("p")) {
				Map<String, String> preset = presets.get(Integer.parseInt(v));
				settings.putAll(preset);
				motion.keySet().removeAll(preset.keySet());
				settings.put("p", v);
			} else if (axis != null && isDirection(axis, v)) {
				int sign = v.equals(axis[2]) ? 1 : v.equals(axis[3]) ? -1 : 0;
				int speed = Integer.parseInt(q.getOrDefault(axis[1], settings.get(axis[1])));
				if (sign == 0) {
					motion.remove(axis[0]);
				} else {
					motion.put(axis[0], sign * speed);
				}
				if (!k.equals(axis[0])) {
					settings.put(k, v);
				}
			} else {
				settings.put(k, v);
				motion.remove(k);
			}
		}
		return null;
	}

	private synchronized void tick() {
		motion.forEach((name, step) -> {
			long v = Long.parseLong(settings.get(name)) + step;
			v = Math.min(Math.max(v, Long.parseLong(settings.get(name + ".min"))), Long.parseLong(settings.get(name + ".max")));
			settings.put(name, String.valueOf(v));
		});
	}

	private synchronized String preset(Map<String, String> q) {
		String p = q.get("p");
		if (p == null) {
			return ERR_MISSING;
		}
		if (!valid("p", p)) {
			return ERR_VALUE;
		}
		if ("delete".equals(q.get("cmd"))) {
			presets.remove(Integer.parseInt(p));
			return null;
		}
		Map<String, String> stored = new LinkedHashMap<>();
		PRESET_GROUPS.forEach((group, names) -> {
			if ("enabled".equals(q.get(group)) || "enabled".equals(q.get("all"))) {
				names.forEach(name -> stored.put(name, settings.get(name)));
			}
		});
		presets.put(Integer.parseInt(p), stored);
		return null;
	}

	private synchronized String standby(Map<String, String> q) {
		String cmd = q.get("cmd");
		if (cmd == null) {
			return ERR_MISSING;
		}
		if (!valid("f.standby", cmd)) {
			return ERR_VALUE;
		}
		settings.put("f.standby", cmd);
		return null;
	}

	private synchronized String menu(Map<String, String> q) {
		if (q.isEmpty()) {
			return ERR_MISSING;
		}
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!e.getKey().equals("onscreen") && !e.getKey().equals("cmd")) {
				return ERR_UNKNOWN;
			}
			if (e.getKey().equals("onscreen") ? !valid("m.onscreen", e.getValue()) : !MENU_CMDS.contains(e.getValue())) {
				return ERR_VALUE;
			}
		}
		if (q.containsKey("onscreen")) {
			settings.put("m.onscreen", q.get("onscreen"));
		}
		return null;
	}

	/**
	 * Command line: [--bind address] [--max-clients n] port user password [hardware name].
	 */
	public static void main(String[] args) throws IOException {
		String bind = "127.0.0.1";
		int maxClients = DEFAULT_MAX_CLIENTS;
		List<String> rest = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--bind" -> bind = args[++i];
			case "--max-clients" -> maxClients = Integer.parseInt(args[++i]);
			default -> rest.add(args[i]);
			}
		}
		if (rest.size() < 3 || rest.size() > 4) {
			System.err.println("usage: CameraStandIn [--bind address] [--max-clients n] port user password [hardware]");
			System.exit(2);
		}
		CameraStandIn camera = start(bind, Integer.parseInt(rest.get(0)), rest.get(1), rest.get(2),
				rest.size() > 3 ? rest.get(3) : null, maxClients);
		System.out.println("Canon XC camera stand-in (" + camera.get("s.hardware") + ") on http://" + bind + ":"
				+ camera.getPort() + PREFIX);
	}
}
