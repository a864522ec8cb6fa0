package com.eltanix.common;

/**
 * Globals of the voice input client. QianyuSystem.initSystem fills the server, app and timing
 * values from voice.properties; the debug panel changes serverIp, streaming and debug.
 */
public class Common {
	// states of the voice input screen
	public static final int NONE = 0;
	public static final int RECORDING = 1;
	public static final int PROCESS = 2;
	public static final int RESULT = 3;
	public static final int RETRY = 4;
	public static final int MODIFY = 5;
	public static final int DEBUG = 6;
	public static final int SYSTEMNOTINIT = 7;

	// kinds of HttpGetRequest
	public static final int getKeywordList = 1;

	/** Prefix of the temporary files written to external storage. */
	public static final String PREFIX = "qianyu";

	/** Keeps copies of the recording on external storage. */
	public static boolean debug = false;
	/** Sends the audio while recording (AudioSendThread) instead of in one upload at the end. */
	public static boolean streaming = true;
	/** Starts the record animation only when the silence detector hears speech. */
	public static boolean silence = true;
	/** Shows each candidate's weight in the result list. */
	public static boolean showWeight = false;

	public static boolean initSystem = false;
	public static boolean initKeyword = false;

	public static int appId = 0;
	/** Id of the current upload; a reply for any other id is dropped. */
	public static int audioUploadId = 0;

	/** Background energy of the microphone; -1 until the silence detector has measured it. */
	public static long bgEnergy = -1;

	/** Longest recording in ms. */
	public static int timeout = 10000;
	/** Silence in ms after speech that ends the recording. */
	public static int silenceTimeout = 2000;
	/** Weight from which the top result is returned without asking. */
	public static int srThreshold = 80;

	/** Bytes of PCM per recorder read; also the window of QueueInputStream. */
	public static int audioWindow = 4096;
	public static int audioSampleRate = 8000;

	/** host[:port] of the voice server; requests go to "http://" + serverIp + "/" + path. */
	public static String serverIp = "";
	public static String os = "";
	public static String imei = "";
	public static String userDeviceId = "";
	/** Last error logged by QianyuLog, shown on the debug panel. */
	public static String debugInfo = "";

	/**
	 * Points the client at another voice server. Its keyword list is then fetched again.
	 */
	public static void updateServerInfo(String ip) {
		ip = ip == null ? "" : ip.trim();
		while (ip.endsWith("/")) {
			ip = ip.substring(0, ip.length() - 1);
		}
		if (!ip.equals(serverIp)) {
			serverIp = ip;
			initKeyword = false;
		}
	}
}
