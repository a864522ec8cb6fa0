// Small working replacement for the app's servers: what clients sent, kept in memory for the JVM's life.
package com.draronia.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ClientStore {

	public static final class Client {
		public final String cid;
		public final long activated;
		public volatile String token;
		public volatile String city;

		Client(String cid, long activated) {
			this.cid = cid;
			this.activated = activated;
		}
	}

	public static final class Crash {
		public final String cid;
		public final String info;
		public final String time;
		public final String city;

		Crash(String cid, String info, String time, String city) {
			this.cid = cid;
			this.info = info;
			this.time = time;
			this.city = city;
		}
	}

	private static final AtomicLong NEXT_CID = new AtomicLong(100001);
	private static final Map<String, Client> CLIENTS = new ConcurrentHashMap<String, Client>();
	private static final List<String[]> LOGS = Collections.synchronizedList(new ArrayList<String[]>());
	private static final List<Crash> CRASHES = Collections.synchronizedList(new ArrayList<Crash>());

	private ClientStore() {
	}

	/** A client already known by its id keeps it; anyone else gets a new one. */
	public static Client activate(String uid) {
		Client known = uid == null ? null : CLIENTS.get(uid);
		if (known != null) {
			return known;
		}
		String cid = "cid" + NEXT_CID.getAndIncrement();
		Client client = new Client(cid, System.currentTimeMillis());
		CLIENTS.put(cid, client);
		return client;
	}

	public static Client client(String cid) {
		return cid == null ? null : CLIENTS.get(cid);
	}

	public static void addLog(String cid, String content) {
		LOGS.add(new String[] { cid, content });
	}

	public static List<String[]> logs() {
		synchronized (LOGS) {
			return new ArrayList<String[]>(LOGS);
		}
	}

	public static void addCrash(String cid, String info, String time, String city) {
		CRASHES.add(new Crash(cid, info, time, city));
	}

	public static List<Crash> crashes() {
		synchronized (CRASHES) {
			return new ArrayList<Crash>(CRASHES);
		}
	}
}
