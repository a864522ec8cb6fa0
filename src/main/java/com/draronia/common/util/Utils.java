/*
 * Static helpers shared across the app. They cover string joining, a key/value text encoding that
 * format_join writes and format_split reads back using the two delimiter fields, coordinate
 * conversion into and out of Baidu map coordinates, haversine distances in metres, MD5 hex
 * digests, and Android helpers that start SMS and share intents, check running services and the
 * top task, and read assets and system properties. Every convertToBaiduGeoPoint1 overload goes
 * through convertToBaiduGeoPoint, and convertFromBaiduGeoPoint and convertAB2Baidu build on those
 * overloads. The only shared state is the two non-final static delimiter strings.
 */
package com.draronia.common.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Utils {
    public static final String TAG = "Utils";

    /**
     * 10的6次方，常用于经纬度
     */
    public final static int E6 = 1000000;

    /**
     * Separates entries in the format_join/format_split encoding; String.split treats it as a
     * regex, and "#-#" has no metacharacters, so it matches literally.
     */
    static String delimiter = "#-#";
    
    /**
     * Separates a key from its value inside one entry; keys and values must not contain either
     * delimiter or the round trip through format_split breaks.
     */
    static String sub_delimiter = "@-@";

    /**
     * 将s用delimiter连起来
     * @param s
     * @param delimiter
     * @return
     */
    public static String join(List<String> s, String delimiter) {  
        // Counts elements appended after the first one; once it reaches 10, eleven elements have
        // been written and the output is cut there.
        int counter = 0;
        StringBuffer buffer = new StringBuffer();  
        Iterator<String> iter = s.iterator();  
        if(iter.hasNext()) {  
            buffer.append(iter.next());  
            while(iter.hasNext()) {  
                buffer.append(delimiter);  
                buffer.append(iter.next());  
                // For a list of 11 or more, the result holds the first 11 elements followed by the
                // delimiter and "....."; an empty list gives "".
                if( ++counter==10 ) {
                    buffer.append(delimiter);
                    buffer.append(".....");
                    break;
                }
            }
              
        }
        return buffer.toString();  
    }  
    
    public static String format_join(HashMap<String, String> values){
        String format_string="";
        for( String key : values.keySet() ){
            // Every entry, including the last, is followed by delimiter, so {a=1} becomes
            // "a@-@1#-#"; HashMap gives the entries in no fixed order.
            format_string+= (key + sub_delimiter  + values.get(key) + delimiter);
        }
        return format_string;
    }
    
    /**
     * 从系统自带的location转为Baidu的GeoPoint结构
     * @param geoPoint
     * @return
     */
    public static GeoPoint convertToBaiduGeoPoint1(GeoPoint geoPoint)
    {
        // The GeoPoint is read in degrees and converted through the Baidu SDK, and the result is
        // wrapped back into a GeoPoint.
        LatLng myLatLng = convertToBaiduGeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude());
        return  new GeoPoint(myLatLng.latitude, myLatLng.longitude);
    }

    /**
     * 从系统自带的location转为Baidu的GeoPoint结构
     * @param location
     * @return
     */
    public static GeoPoint convertToBaiduGeoPoint1(Location location)
    {
        LatLng myLatLng = convertToBaiduGeoPoint(location.getLatitude(), location.getLongitude());
        return  new GeoPoint(myLatLng.latitude, myLatLng.longitude);
    }

    public static GeoPoint convertToBaiduGeoPoint1(double latitude, double longitude)
    {
        LatLng myLatLng = convertToBaiduGeoPoint(latitude, longitude);
        return  new GeoPoint(myLatLng.latitude, myLatLng.longitude);
    }
    /**
     * 从系统自带的location转为Baidu的GeoPoint结构
     * @param latitude
     * @param longitude
     * @return
     */
    public static LatLng convertToBaiduGeoPoint(double latitude, double longitude){
        LatLng sourceLatLng = new LatLng(latitude, longitude);

        CoordinateConverter converter = new CoordinateConverter();
        // COMMON is the Baidu SDK source type for GCJ-02 coordinates, so callers must pass GCJ-02
        // values rather than raw GPS ones.
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * 将百度地图geopoint近似转为gcj坐标的geopoint
     * 用正向转换得到的偏移量反推
     * @param baiduPoint 百度坐标
     * @return
     */
    public static GeoPoint convertFromBaiduGeoPoint(GeoPoint baiduPoint) {
        // The Baidu SDK offers no reverse conversion, so the Baidu point is pushed through the
        // forward conversion again to estimate the local offset.
        GeoPoint p2 = convertToBaiduGeoPoint1(baiduPoint);
        // Assuming the offset barely changes over a short distance, gcj = bd - (f(bd) - bd) = 2*bd
        // - f(bd); for example bd 39915000 with f(bd) 39921000 gives 39909000. Doubling an E6
        // value stays within int range for valid latitudes and longitudes.
        int gcjLat = baiduPoint.getLatitudeE6() * 2 - p2.getLatitudeE6();
        int gcjLng = baiduPoint.getLongitudeE6() * 2 - p2.getLongitudeE6();
        return new GeoPoint(gcjLat, gcjLng);
    }
    /**
     * 获取两个点的距离
     * @param point1
     * @param point2
     * @return
     */
    public static double getDistance(GeoPoint point1,GeoPoint point2){
        // E6 integers are divided back to degrees and passed longitude first, matching the
        // parameter order of the four-argument overload.
        return getDistance(((double)point1.getLongitudeE6())/1000000,((double) point1.getLatitudeE6()) /1000000,((double)point2.getLongitudeE6())/1000000, ((double) point2.getLatitudeE6()) /1000000);
    }

    /**
     * 获取两个点的距离
     * @param location1
     * @param location2
     * @return
     */
    public static double getDistance(Location location1,Location location2){
        return getDistance(location1.getLongitude(),location1.getLatitude(),location2.getLongitude(), location2.getLatitude());
    }

    /**
     * 判断坐标是否合法
     * @param location
     * @return
     */
    public static boolean isValidLocation(Location location){
        // Both values must exceed 10 degrees, so a default (0,0) fix is rejected, and so is any
        // point south of the equator or west of Greenwich.
        return (location != null) && (location.getLatitude() > 10) && (location.getLongitude() > 10);
    }

    /**
     * 返回两个经纬度之间的距离
     * @param lng1 起点经度
     * @param lat1 起点纬度
     * @param lng2 终点经度
     * @param lat2 终点纬度
     * @return 起点到终点的两点，单位：m
     */
    public static double getDistance(double lng1, double lat1, double lng2,
                                     double lat2) {
        // Equatorial radius in metres; with it, one degree of latitude along a meridian comes out
        // near 111319.49 m.
        double EARTH_RADIUS = 6378137;
        double radLat1 = lat1 * (Math.PI / 180.0);
        double radLat2 = lat2 * (Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (Math.PI / 180.0) * lng1 - (Math.PI / 180.0) * lng2;
        // Haversine formula: a is the latitude difference and b the longitude difference, both in
        // radians, and s is the central angle.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds the metres to four decimal places.
        s = Math.round(s * 10000d) / 10000d;
        return s;

    }

    /**
     * 获取两个坐标之间的距离，计算异常时返回-1
     * @param cur_line
     * @param cur_location
     * @param notify_point
     * @return
     */
    public static double getDistance(LineList.BusLine cur_line, Location cur_location,
            Location notify_point) {
        // -1 stays the result when the calculation throws, for instance when either location is
        // null, so callers can test for a negative distance.
        double distance = -1d;
        try {
        	distance = Utils.getDistance(cur_location.getLongitude(), cur_location.getLatitude(), notify_point.getLongitude(), notify_point.getLatitude());
        } catch (Exception e) {
            AbbusLogUtil.d("", "计算距离异常");
        }
        return distance;
    }

    public static HashMap<String, String> format_split(String format_string){
        HashMap<String, String> values = new HashMap<String, String>();
        // A trailing delimiter yields no trailing empty part because split drops trailing empty
        // strings; other empty or blank parts are skipped below.
        String[] parts = format_string.split(delimiter);
        for(String part: parts){
            part = part.trim();
            if( part.length() > 0 ){
                // Limit -1 keeps an empty value, so "a@-@" maps a to ""; a non-empty part without
                // sub_delimiter has no kvs[1] and throws ArrayIndexOutOfBoundsException.
                String[] kvs = part.split(sub_delimiter,-1);
                values.put( kvs[0], kvs[1]);
            }
        }
        return values;
    }

    public static int ceil(int a, int b){
        // Rounds the quotient up when there is a remainder: ceil(7,2) compares 3.5 with 3 and
        // returns 4, while ceil(6,2) returns 3; b of 0 throws ArithmeticException from the integer
        // division.
        return ((double)a/b > a/b) ? (a/b + 1 ) : (a/b);
    }


    public static String getMD5(String info)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md5.update(info.getBytes());
            byte[] encryption = md5.digest();

            StringBuilder strBuf = new StringBuilder(encryption.length * 2);
            for (int i = 0; i < encryption.length; i++)
            {
                // Each byte is written as a high nibble and a low nibble, so the result is always
                // 32 lowercase hex characters, with leading zeros kept.
                strBuf.append(Integer.toHexString((encryption[i] & 0xf0) >>> 4));
                strBuf.append(Integer.toHexString(encryption[i] & 0x0f));
            }
            return strBuf.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            // An empty string signals that MD5 is unavailable, unlike toMd5, which throws.
            return "";
        }
    }

    /**
     * @param context
     * @param address
     * @param content
     */
    public static void sendSms(Context context, String address, String content) {
        
        // from\time\addreess\content
        new StatisticsDataLogger.insertThread(context.getClass().getSimpleName(), 3416,
                "send_message", "address:" + address + " content:" + content).start();
        
        // ACTION_SENDTO with an sms: URI hands the message to an SMS app for the user to send; the
        // address extra is added only when one is given.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
        if (!TextUtils.isEmpty(address)) {
            sendIntent.putExtra("address", address);
        }
        sendIntent.putExtra("sms_body", content);
        context.startActivity(sendIntent);
    }

    public static String concat(String... strs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            sb.append(strs[i]);
        }
        return sb.toString();
    }

    /**
     *
     * @param parameters A list of name-value pairs
     * @param encoding The encoding to use for encoding the name-value pair.
     *
     * @return a URL encoded string, e.g. "param1=value1&param2=value2".
     *  Returns an empty string if parameters or encoding is null.
     */
    public static String format(final List <? extends NameValuePair> parameters,
                                final String encoding) {
        String query = "";
        if (parameters != null && encoding != null) {
            query = URLEncodedUtils.format(parameters, encoding);
        }
        // URLEncodedUtils encodes spaces as "+", and a literal plus as %2B, so this replacement
        // only changes spaces into %20.
        return query.replace("+", "%20");
    }
    
    
    public static final String SYS_PROP_MOD_VERSION = "ro.modversion";

    /**
     * Parses and returns the value of {@value #SYS_PROP_MOD_VERSION} system
     * property via a shell call.
     * 
     * @return SysProp {@value #SYS_PROP_MOD_VERSION} or "Unknown" if not found.
     */
    public static String getModVersion() {
        String sysPropVer = getSystemProperty(SYS_PROP_MOD_VERSION);
        // Treats both a null result (an IOException while reading) and an empty line as unknown.
        if (sysPropVer == null || sysPropVer.length() == 0) {
            sysPropVer = "Unknown";
        }
        return sysPropVer;
    }

    /**
     * Gets the value of given system property.
     * 
     * @return The value of system property or <code>null</code> if the property doesn't exist.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and keeps only the first line of its output.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(Utils.class.getSimpleName(), "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(Utils.class.getSimpleName(), "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
    
    
    public static String md5(String string) {
        return toMd5(string.getBytes());
    }
    
    private static String toMd5(byte[] bytes) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            // The empty separator joins the hex digits directly; see toHexString for why this
            // result can differ from getMD5.
            return toHexString(algorithm.digest(), "");
        } catch (NoSuchAlgorithmException e) {
        	Log.v("md5--------------------------------log", "toMd5(): " + e);
            throw new RuntimeException(e);
        }
    }

    private static String toHexString(byte[] bytes, String separator) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Integer.toHexString does not pad, so a byte below 0x10 becomes one digit (0x0a gives
            // "a"); digests with such bytes come out shorter than 32 characters.
            hexString.append(Integer.toHexString(0xFF & b)).append(separator);
        }
        return hexString.toString();
    }
    
    /**
     * 分享
     */
    public static void share(Context ctx,String context) {
    	try{
    		Intent intent = new Intent(Intent.ACTION_SEND);
    		intent.setType("text/plain");
    		intent.putExtra(Intent.EXTRA_TEXT, context);
    		// Wraps the send intent in a chooser titled with the sendtofriend string; any
    		// exception, such as no matching activity, is ignored, so the caller gets no signal
    		// either way.
    		ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.sendtofriend)));
    	}catch(Exception e){
    		
    	}
    }
    
    /**
     * 将爱帮的坐标转换为百度的坐标
     * @param xy
     * @return
     */
    public static GeoPoint convertAB2Baidu(String xy){
    	if(TextUtils.isEmpty(xy)){
    		// Empty or null input returns (0,0) without calling the Baidu conversion.
    		return new GeoPoint(0,0);
    	}
    	CoorTrans ct = new CoorTrans();
		// The string is split on commas and decoded by CoorTrans; index 1 of the result becomes
		// latitude and index 0 longitude.
		double[] loc = ct.decode(xy.split(","));
		// Values are scaled by 1e6 and cast, so they are truncated toward zero to whole
		// micro-degrees.
		GeoPoint point = new GeoPoint((int) (loc[1] * 1e6), (int) (loc[0] * 1e6));
		// The decoded point is then passed through the Baidu conversion as a GCJ-02 (COMMON)
		// coordinate.
		return convertToBaiduGeoPoint1(point);
    }
    
    /**
     * 把爱帮坐标转换成gcj坐标
     * @param xy
     * @return
     */
    public static GeoPoint converAB2GCJ(String xy){
    	CoorTrans ct = new CoorTrans();
		// Same decoding as convertAB2Baidu, but with no empty check and no Baidu conversion; a
		// null string throws NullPointerException.
		double[] loc = ct.decode(xy.split(","));
		GeoPoint point = new GeoPoint((int) (loc[1] * 1e6), (int) (loc[0] * 1e6));
		return point;
    }
    
    /**
     * 根据文件名获取asserts下的文件的内容
     * @param assertName
     * @return
     */
    public static String getStringFromAssert(String assertName){
        AssetManager am = AbbusApplication.getInstance().getAssets();
        try {
            InputStream is = am.open(assertName);
            // The buffer is sized by available() and filled by a single read, so the method
            // depends on that one call returning the whole asset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String content = new String(buffer, "UTF-8");
            // Logs the full decoded content on every call.
            AbbusLogUtil.d("getStringFromAssert", "assert name = " + assertName + "\n content: \n" + content);
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned only when opening or reading the asset throws IOException.
        return null;
    }
    
    /**
     * 判断服务是否启动
     */
    public static boolean isServiceRunning(Context context,
            String servicePackageName) {
    	// Rejects names without "com." because the check below compares fully qualified class
    	// names.
    	if (!servicePackageName.contains("com.")) {
    		throw new RuntimeException("请使用类的全名，如com.aibang.****");
		}
        boolean state = false;
        List<ActivityManager.RunningServiceInfo> listService = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        if (listService.size() > 0) {
            for (int i = 0; i < listService.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = listService.get(i);
                ComponentName serviceName = serviceInfo.service;
                // Exact string match against each running service's class name; the first match
                // ends the scan.
                if (serviceName.getClassName().equals(servicePackageName)) {
                    state = true;
                    break;
                }
            }
        }
        return state;
    }
    
    
    /**
     * 判断两个位置的坐标是否相同
     * @param location
     * @param location2
     * @return
     */
    public static boolean isSameCoordinates(Location location , Location location2){
    	if(location == null || location2 == null){
    		return false;
    	}
		// Uses exact double equality, so fixes that differ in any digit count as different; a null
		// on either side returns false.
		if(location.getLongitude() == location2.getLongitude() && 
				location.getLatitude() == location2.getLatitude()){
			return true;
		}
    	return false;
    }
    /**
     *  判断当前前台的任务是否属于爱帮客户端
     */
    public static boolean isAbbusAppShowing(Context context) {
    	
    	boolean result = false;
    	
    	ActivityManager activityManager = (ActivityManager) context
        		.getSystemService(Context.ACTIVITY_SERVICE);
    	
    	  if (activityManager == null)
              return result;
          
    	  // Only the top task is requested, and the check passes when its top activity's package
    	  // name starts with "com.draronia".
    	  List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
          if (tasks.size() > 0) {
              ComponentName componentInfo = tasks.get(0).topActivity;
              String packageName = componentInfo.getPackageName();
              System.out.println("---------------包名-----------" + packageName);
              if (packageName.startsWith("com.draronia")) {
            	  result = true;
              } else{
            	  result = false;
              }
          }
          
          return result;
    }
    
    
    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        try {
            // The trace is printed into an in-memory writer, so the full text, including causes,
            // comes back as a string.
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }
    
    public static List<String> parseNum(String str) {
    	// \D+ matches each run of non-digit characters, and each run is replaced by "@" before
    	// splitting.
    	Pattern pat = Pattern.compile("\\D+");
    	Matcher mat1 = pat.matcher(str);
    	mat1.replaceAll("@").trim();
    	// For "a12b3" the replaced text is "@12@3", which splits into "", "12" and "3"; the empty
    	// first piece is filtered out below, giving [12, 3].
    	String[] nums = mat1.replaceAll("@").trim().split("@");
    	List<String> list = new ArrayList<String>();
    	for (int i = 0; nums != null && i < nums.length; i++) {
			// Drops the empty strings that a leading separator produces, so only runs of digits
			// are returned, in input order, as strings.
			if (!TextUtils.isEmpty(nums[i])) {
				list.add(nums[i]);
			}
		}
    	return list;
    }
}
