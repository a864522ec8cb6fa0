/*
 * Geometry helpers for live bus journey reports that relate a device Location to a bus line's
 * stations and its encoded polyline. Station and vertex coordinates are stored as comma-separated
 * encoded strings and go through the shared CoorTrans decoder, which yields longitude then
 * latitude. nearestStation picks the closest station, and nextStation uses it to decide which
 * station lies ahead. lineMinOffsetDistance and isArrivedOrPassStation build on nextStation, while
 * linkDistanceBetween measures path length along the polyline. Many methods catch exceptions and
 * fall back to -1, 0, null or false rather than throwing.
 */
package com.draronia.abbus.journeyreport;

import android.location.Location;
import android.text.TextUtils;

import com.draronia.abbus.line.LineList;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.location.BaiduLocator;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 实时公交的工具类
 * 
 */
public class ReportUtils {

    /**
     * Shared decoder used by the methods and comparators here to turn encoded coordinate string
     * pairs into doubles, read as [longitude, latitude].
     */
    private static CoorTrans coor = new CoorTrans();

    /**
     * 判断当前的位置与线路是否足够近。
     * 
     * @param busLine
     * @param location
     * @return 线路与点的距离如果小于 minDistance 则返回true
     */
    public static boolean isLocation2LineShorterMinDistance(LineList.BusLine busLine, Location location, int minDistance) {
        // A negative result means the distance could not be computed, so it counts as not close;
        // e.g. a distance of 35 with minDistance 50 gives true, while -1 gives false whatever
        // minDistance is.
        if ((lineMinOffsetDistance(busLine, location) < 0) ? false : lineMinOffsetDistance(busLine, location) < minDistance) {
            return true;
        }
        return false;
    }

    /**
     * 当前点到线路的距离计算
     * 
     * @param busLine
     * @param location
     * @return
     */
    public static double lineMinOffsetDistance(final LineList.BusLine busLine, final Location location) {
        // Stays -1 when no next station is found, which callers read as unknown.
        double distance = -1;
        try {
            // 判断第一个点与第二线段的组成的面积，组成三角形，判断是否是钝角三角形还是尖角三角形，
            Station nextStationApproxmateCurrent = nextStation(busLine, location);
            if (nextStationApproxmateCurrent != null) {
                // Station numbers start at 1, so a missing previous station means the user is
                // before the first stop, and the distance is taken straight to that stop.
                Station preStationApproxmateCurrent = busLine.findStationByStationNum(nextStationApproxmateCurrent.mNum - 1);
                if (preStationApproxmateCurrent == null) {
                    distance = getDistance(location, nextStationApproxmateCurrent.xy);
                    P.logWithToast("b点线路距离 " + distance + "米");
                    return distance;
                } else {

                    // statPos holds one entry per station, indexed by mNum - 1, giving that
                    // station's vertex index in coordinateList; "-1" marks a station with no
                    // vertex.
                    String[] linkPos = busLine.statPos.split(",");
                    // Searches backward from the previous station and forward from the next
                    // station for the closest entries that have a vertex, so the range brackets
                    // the current leg; a -1 from either search leads to an exception below, which
                    // makes the method return -1.
                    int preStation = findStationIndexAtLinkCoor(linkPos, preStationApproxmateCurrent.mNum - 1,true);
                    int nextStation = findStationIndexAtLinkCoor(linkPos, nextStationApproxmateCurrent.mNum - 1,false);
                    // The set drops repeated vertices by GeoPoint equality, while routePoints
                    // keeps route order for the segment loop.
                    Set<GeoPoint> geoPointSet = new HashSet<GeoPoint>();
                    List<GeoPoint> routePoints = new ArrayList<GeoPoint>();
                    // coordinateList is a flat comma list of encoded x,y pairs, so vertex i sits
                    // at positions 2i and 2i+1.
                    String[] coorList = busLine.coordinateList.split(",");
                    for (int i = preStation; i <= nextStation; i++) {
                        double[] decodeCoord = coor.decode(new String[] { coorList[i * 2], coorList[i * 2 + 1] });
                        // GeoPoint takes latitude then longitude in micro-degrees, hence the
                        // swapped decoded indices.
                        GeoPoint geoPoint = new GeoPoint((int) (decodeCoord[1] * 1E6), (int) (decodeCoord[0] * 1E6));
                        geoPointSet.add(geoPoint);
                        routePoints.add(geoPoint);
                    }
                    List<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
                    geoPointList.addAll(geoPointSet);
                    // Sorting puts the unique vertices nearest the location first; only the one-
                    // and two-vertex cases below read this order.
                    Collections.sort(geoPointList, new ComparatorGeopoint(location));

                    GeoPoint targetPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
                    // With one unique vertex the distance is to that point; with none, get(0)
                    // throws and the catch returns -1.
                    if (geoPointList.size() < 2) {
                        distance = (int) Utils.getDistance(geoPointList.get(0), targetPoint);
                    } else if (geoPointList.size() == 2) {
                        // Two unique vertices form a single segment, so the point-to-segment
                        // distance is used.
                        distance = computeDistaceToLineWithBC(targetPoint, geoPointList.get(0), geoPointList.get(1));
                    } else {
                        // 按线路顺序取相邻顶点组成的每段线段，分别求距离，取最小值
                        int first = Integer.MAX_VALUE;
                        // Segments join consecutive vertices in route order.
                        for (int k = 0; k + 1 < routePoints.size(); k++) {
                            // Each segment distance is in whole metres, and the smallest over all
                            // consecutive pairs is the offset; e.g. segments at 40, 12 and 25 give
                            // 12.
                            int second = computeDistaceToLineWithBC(targetPoint, routePoints.get(k), routePoints.get(k + 1));
                            first = Math.min(first, second);
                        }
                        distance = first;
                    }
                }
            } else {
                P.logWithToast("求点到线路的最小距离 nearestStation 竟然是空");
            }
        } catch (Exception e) {
            // Any failure, such as a bad index or an undecodable coordinate, yields -1 instead of
            // an exception.
            P.log2File("点线距离" + e.toString());
            return -1;
        }
        P.logWithToast("a点线路距离 " + distance + "米");
        return distance;
    }

    /**
     * Reads the vertex index stored for station position index, skipping "-1" entries by walking
     * toward the start when flag is true and toward the end when false. It returns -1 for a null
     * array, an out-of-range index, no usable entry, or an entry that is not an integer. Example:
     * entries 0,-1,-1,14 with index 2 give 14 when flag is false and 0 when it is true.
     */
    private static int findStationIndexAtLinkCoor(String statPos[], int index, boolean flag) {
        if (statPos == null || index < 0 || index > statPos.length - 1) {
            return -1;
        }
        if (flag) {
            for (int i = index; i >= 0; i--) {
                if (!"-1".equals(statPos[i])){
                    return parserInt(statPos[i],-1);
                }
            }
        } else {
            for (int i = index; i < statPos.length; i++) {
                if (!"-1".equals(statPos[i])){
                    return parserInt(statPos[i],-1);
                }
            }
        }
        return -1;

    }

    /**
     * Cruder offset: treats the first stationList.size() vertices of coordinateList as candidates
     * and returns the whole-metre distance to the closest one; it throws if there are fewer
     * coordinate pairs than stations or no stations at all.
     */
    public static int lineMinOffsetDistanceUnClever(final LineList.BusLine busLine, final Location location) {
        List<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
        String[] coorList = busLine.coordinateList.split(",");
        for(int i = 0;i<busLine.stationList.size();i++) {
            String coorX = coorList[i * 2];
            String coorY = coorList[i * 2 + 1];
            double[] decodeCoord = coor.decode(new String[] {coorX,coorY });
            GeoPoint geoPoint = new GeoPoint((int) (decodeCoord[1] * 1E6), (int) (decodeCoord[0] * 1E6));
            geoPointList.add(geoPoint);
        }
        Collections.sort(geoPointList, new ComparatorGeopoint(location));
        GeoPoint targetGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        return (int) Utils.getDistance(geoPointList.get(0), targetGeoPoint);
    }
    
        /**
         * @param A
         *            代表目标点
         * @param B
         * @param C
         *            代表与目标点距离的最近的两个点
         * @return 返回A点到直线BC的距离
         */
        private static int computeDistaceToLineWithBC(final GeoPoint A, final GeoPoint B, final GeoPoint C) {
            // distanceToC holds |AB|, distanceToB holds |BC| and distanceToA holds |CA|; the call
            // below passes them as (|BC|, |CA|, |AB|).
            int distanceToC = (int) Utils.getDistance(A, B);
            int distanceToB = (int) Utils.getDistance(B, C);
            int distanceToA = (int) Utils.getDistance(C, A);
            // Acute here means the angles at B and C are both under 90 degrees, so the
            // perpendicular from A lands inside segment BC and the triangle height is the
            // distance; otherwise the nearer endpoint is closest.
            boolean isAcuteTriangle = isAcuteTriangleOfBC(distanceToB, distanceToA, distanceToC);
            int dist = 0;
            if (isAcuteTriangle) {
                dist = computeHeight(A, B, C);
            } else {
                // Example: |AB| 30 and |AC| 70 with an obtuse angle at B give 30.
                int distanceToB2p = (int) Utils.getDistance(A, B);
                int distanceToC2p = (int) Utils.getDistance(A, C);
                dist = Math.min(distanceToB2p, distanceToC2p);
            }
            return dist;
        }
    
        /**
         * Law of cosines with a = |BC|, b = |CA| and c = |AB|: the first angle is at vertex B and
         * the second at vertex C. If a side is 0, the division gives NaN or infinity, acos returns
         * NaN, and NaN < 90 is false, so the caller falls back to endpoint distances.
         */
        private static boolean isAcuteTriangleOfBC(int a, int b, int c) {
            double ACosB = (a * a + c * c - b * b) / (2.0 * a * c);
            double B = Math.toDegrees(Math.acos(ACosB));
        
            double ACosC = (b * b + a * a - c * c) / (2.0 * b * a);
            double C = Math.toDegrees(Math.acos(ACosC));
        
            boolean angle1 = B < 90 ? true : false;
            boolean angle2 = C < 90 ? true : false;
            return angle1 && angle2;
        }
    
        /**
         * Heron's formula gives the area S from the three sides, and the height onto base BC is 2S
         * / |BC|; e.g. |BC| 5, |CA| 4 and |AB| 3 give p 6, S 6 and a height of 2.4, truncated to
         * 2.
         */
        private static int computeHeight(final GeoPoint A, final GeoPoint B, final GeoPoint C) {
            double c = Utils.getDistance(A, B);
            double a = Utils.getDistance(B, C);
            double b = Utils.getDistance(C, A);
            double p = (a + b + c) / 2;
            double S = Math.sqrt(p * (p - a) * (p - b) * (p - c));
            return (int) (2 * S / a);
       }
   

    /**
     * 安全地将字符串转换成整型,如果字符串值不是整数型,返回一个默认值.
     * 
     * @param intStr
     *            字符串值
     * @param defaultVal
     *            默认值
     * @return
     */
    private static int parserInt(final String intStr, int defaultVal) {
        // Any parse failure, including a null string, keeps the default; e.g. "12" gives 12 and
        // "x" gives defaultVal.
        try {
            defaultVal = Integer.parseInt(intStr);
        } catch (Exception e) {
        }
        return defaultVal;
    }

    /**
     * 根据当前的位置点计算下一站 比较复杂的求将来站点的方法。
     * 
     * @param busLine
     * @param location
     * @return
     */
    public static Station nextStation(final LineList.BusLine busLine, final Location location) {
        // Returns null when there is no nearest station, when the station after the nearest one
        // does not exist, or on any exception.
        Station nearestStation, nextStation = null;
        try {

            nearestStation = nearestStation(busLine, location);
            int nearrestStationNumber = nearestStation.mNum;
            // At the first or last station, numbered 1 and stationList.size(), there is no
            // neighbour pair to compare, so that station itself is taken as next.
            if (nearrestStationNumber == 1 || nearrestStationNumber == busLine.stationList.size()) {
                nextStation = busLine.findStationByStationNum(nearrestStationNumber);
            } else {
                Station preStationOfNearest = busLine.findStationByStationNum(nearrestStationNumber - 1);

                // preStationOfNearest 与 nearestStation 之间的距离
                double[] preStationCoord = coor.decode(preStationOfNearest.xy.split(","));
                double[] nearstStaCoord = coor.decode(nearestStation.xy.split(","));
                // Decoded pairs are [longitude, latitude], matching the getLongitude/getLatitude
                // order used below.
                double d1 = Utils.getDistance(preStationCoord[0], preStationCoord[1], nearstStaCoord[0], nearstStaCoord[1]);
                // preStationOfNearest 与用户 之间的距离
                double d2 = Utils.getDistance(preStationCoord[0], preStationCoord[1], location.getLongitude(), location.getLatitude());
                // If the user is no farther from the previous station than the nearest station is,
                // the nearest one has not been passed; e.g. with d1 400 m, d2 250 m makes nearest
                // the next station, while d2 480 m moves on to station nearest + 1.
                if (d2 <= d1) {
                    nextStation = nearestStation;
                } else {
                    Station nextStationAccording2NearestStation = busLine.findStationByStationNum(nearrestStationNumber + 1);
                    if (nextStationAccording2NearestStation != null) {
                        nextStation = nextStationAccording2NearestStation;
                    }
                }
            }
        } catch (Exception e) {
            P.logWithToast("next station exception : " + e.toString());
        }
        return nextStation;
    }

    /**
     * 获取排序后的站点列表
     * 
     * @param busLine
     * @param location
     * @return List Station 按距离远近排序
     */
    public static List<Station> orderStationsByDistance(final LineList.BusLine busLine, final Location location) {
        // Copies the stations so that sorting leaves busLine.stationList in its own order.
        List<Station> stations = busLine.stationList;
        List<Station> newStationList = new ArrayList<Station>();
        for (Station station : stations) {
            newStationList.add(station);
        }
        Collections.sort(newStationList, new ComparatorStation(location));
        return newStationList;
    }

    /**
     * 获取沿着路线走两个点直接的距离
     * 
     * @param busLine
     *            公交线路
     * @param startLocatoin
     * @param endLocation
     * @return
     */
    public static int linkDistanceBetween(final LineList.BusLine busLine, final Location startLocatoin, final Location endLocation) {
        // Null input counts as zero distance.
        if (startLocatoin == null || endLocation == null || busLine == null) {
            return 0;
        }
        int distacne = 0;

        try {
            String[] coor1 = busLine.coordinateList.split(",");

            int startIndex = 0, endindex = 0;
            double distanceToStart = Double.MAX_VALUE, distanceToEnd = Double.MAX_VALUE;
            // Finds the polyline vertex nearest each end by scanning even positions of the flat
            // coordinate array; startIndex and endindex are array positions, not vertex numbers.
            for (int i = 0; i < coor1.length; i = i + 2) {
                double[] tmpCoor = coor.decode(new String[] { coor1[i], coor1[i + 1] });
                double dis = Utils.getDistance(tmpCoor[0], tmpCoor[1], startLocatoin.getLongitude(), startLocatoin.getLatitude());
                if (dis < distanceToStart) {
                    distanceToStart = dis;
                    startIndex = i;
                }
            }

            for (int i = 0; i < coor1.length; i = i + 2) {
                double[] tmpCoor = coor.decode(new String[] { coor1[i], coor1[i + 1] });
                double dis = Utils.getDistance(tmpCoor[0], tmpCoor[1], endLocation.getLongitude(), endLocation.getLatitude());
                if (dis < distanceToEnd) {
                    distanceToEnd = dis;
                    endindex = i;
                }
            }

            // When both ends snap to the same vertex there is no path to sum, so the straight-line
            // distance is returned.
            if (startIndex == endindex) {
                return (int) Utils.getDistance(startLocatoin.getLongitude(), startLocatoin.getLatitude(), endLocation.getLongitude(),
                        endLocation.getLatitude());
            } else {

                double linkdis = 0;
                // Sums consecutive vertex gaps from the start vertex to the end vertex; when the
                // end vertex comes before the start, the loop does not run and the straight-line
                // distance is used below.
                for (int i = startIndex; i < endindex; i = i + 2) {
                    double[] coor1Cord = coor.decode(new String[] { coor1[i], coor1[i + 1] });
                    double[] coor2Cord = coor.decode(new String[] { coor1[i + 2], coor1[i + 3] });
                    double tmpdis = Utils.getDistance(coor1Cord[0], coor1Cord[1], coor2Cord[0], coor2Cord[1]);
                    linkdis = linkdis + tmpdis;
                }
                int straightdis = (int) getDistance(startLocatoin.getLongitude(), startLocatoin.getLatitude(), endLocation.getLongitude(),
                        endLocation.getLatitude());
                // The larger of the summed path and the straight-line distance is kept; e.g.
                // segments of 120 m and 80 m against a 150 m straight distance give 200.
                distacne = (int) linkdis > straightdis ? (int) linkdis : straightdis;

            }
        } catch (Exception e) {
            // On failure the result stays 0.
            P.log2File("distance between:" + e.toString());
        }

        return distacne;
    }

    /**
     * Overload taking the start as an encoded "x,y" string; returns -1 when isValidCoor rejects
     * it, otherwise the Location-based result.
     */
    public static float linkDistanceBetween(final LineList.BusLine busLine, final String string, final Location endLocation) {
        if (!isValidCoor(string)) {
            return -1;
        }
        String[] startXY = string.split(",");
        double[] startLocationXY = coor.decode(startXY);
        Location startLocation = new Location("");
        startLocation.setLongitude(startLocationXY[0]);
        startLocation.setLatitude(startLocationXY[1]);
        return (float) linkDistanceBetween(busLine, startLocation, endLocation);
    }

    /**
     * Accepts a string only if it has at least two comma fields and the second is longer than
     * three characters; a null string or a missing field throws inside the try and gives false.
     */
    private static boolean isValidCoor(String string) {
        try {
            String[] startXY = string.split(",");

            if (startXY[1].length() > 3) {
                return true;
            }
        } catch (Exception e) {
            return false;

        }
        return false;

    }

    /**
     * Both ends are encoded "x,y" strings, decoded to Locations with the first decoded value as
     * longitude; empty strings or a null line give 0, and nothing here catches a failure while
     * decoding.
     */
    public static int linkDistanceBetween(final LineList.BusLine busLine, final String string, final String endLocation) {
        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(endLocation) || busLine == null) {
            return 0;
        }
        busLine.coordinateList.split(",");
        String[] startXY = string.split(",");
        double[] startLocationXY = coor.decode(startXY);
        Location startLocation = new Location("");
        startLocation.setLongitude(startLocationXY[0]);
        startLocation.setLatitude(startLocationXY[1]);

        String[] endXY = endLocation.split(",");
        double[] endLocationXY = coor.decode(endXY);
        Location endLocationL = new Location("");
        endLocationL.setLongitude(endLocationXY[0]);
        endLocationL.setLatitude(endLocationXY[1]);
        return linkDistanceBetween(busLine, startLocation, endLocationL);
    }

    /**
     * Holds one encoded vertex as its raw longitude and latitude strings; getXyArray returns them
     * in the order passed to the decoder.
     */
    public static class AbPoint {
        public String mLon = "";
        public String mLat = "";

        public String[] getXyArray() {
            return new String[] { mLon, mLat };
        }
    }

    /**
     * 根据与当前位置点的距离比较.
     */
    static class ComparatorPoint implements Comparator<AbPoint> {

        private Location mLocation;

        public ComparatorPoint(final Location location) {
            mLocation = location;
        }

        /**
         * Decodes both points on every comparison and orders by distance to the stored location;
         * any exception makes the pair compare as equal.
         */
        public int compare(final AbPoint object1, final AbPoint object2) {
            try {
                double[] object1LocationXy = coor.decode(object1.getXyArray());

                double d1 = Utils.getDistance(object1LocationXy[0], object1LocationXy[1], mLocation.getLongitude(),
                        mLocation.getLatitude());
                double[] object2LocationXy = coor.decode(object2.getXyArray());
                double d2 = Utils.getDistance(object2LocationXy[0], object2LocationXy[1], mLocation.getLongitude(),
                        mLocation.getLatitude());
                return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
            } catch (Exception e) {
                P.p(e.toString());
                return 0;
            }
        }
    }

    /**
     * 根据与当前位置点的距离比较.
     */
    static class ComparatorStation implements Comparator<Station> {
        private Location mLocation;

        public ComparatorStation(final Location location) {
            mLocation = location;
        }

        /**
         * Decodes each station's xy on every comparison; if either fails to decode, the two
         * stations compare as equal.
         */
        public int compare(final Station object1, final Station object2) {
            try {
                double[] object1LocationXy = coor.decode(object1.xy.split(","));
                double d1 = Utils.getDistance(object1LocationXy[0], object1LocationXy[1], mLocation.getLongitude(),
                        mLocation.getLatitude());
                double[] object2LocationXy = coor.decode(object2.xy.split(","));
                double d2 = Utils.getDistance(object2LocationXy[0], object2LocationXy[1], mLocation.getLongitude(),
                        mLocation.getLatitude());
                return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
            } catch (Exception e) {
                P.p(e.toString());
                return 0;
            }
        }
    }

    static class ComparatorGeopoint implements Comparator<GeoPoint> {
        private GeoPoint mPoint;

        public ComparatorGeopoint(Location location) {
            mPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        }

        public int compare(final GeoPoint object1, final GeoPoint object2) {
            int distance = 0;
            try {
                double distance1 = Utils.getDistance(object1, mPoint);
                double distance2 = Utils.getDistance(object2, mPoint);
                // Distances are truncated to whole metres before subtracting, so points within the
                // same metre compare equal; e.g. 12.9 and 12.1 both become 12 and give 0.
                distance = (int) distance1 - (int) distance2;
            } catch (Exception e) {
                P.p("ComparatorGeopoint exception: " + e.toString());
            }
            return distance;
        }
    }

    /**
     * 判断是否接近目标站点,这里判断的距离是站点
     * 
     * @param location
     *            当前的位置
     * @param targetStation
     *            目标站点
     * @return
     */
    public static boolean isArrivedStation(final Location location, final Station targetStation) {
        boolean arrived = false;
        if (targetStation == null || !targetStation.hasCoor()) {
            arrived = false;
        } else {
            double dis = current2NextStationDistance(location, targetStation);
            // The -1 failure result of current2NextStationDistance is excluded by dis >= 0, so an
            // unreadable station never counts as arrived.
            if (dis >= 0 && dis <= JourneyReportConfigManager.getArrivedStationRadius()) {
                arrived = true;
            }
        }
        return arrived;
    }

    public static double current2NextStationDistance(final Location location, final Station targetStation) {
        double dis;
        try {
            // Only the first two comma fields of xy are decoded; any failure gives -1.
            String[] ddArray = targetStation.xy.split(",");
            double[] uzArray = coor.decode(new String[] { ddArray[0], ddArray[1] });
            dis = Utils.getDistance(uzArray[0], uzArray[1], location.getLongitude(), location.getLatitude());
        } catch (Exception e) {
            dis = -1;
            P.log2File("current2NextStationDIsc:" + e.toString());
        }
        return dis;
    }

    /**
     * Returns the path distance along the line from the current location to endStation, or 0 when
     * the station has no coordinates or decoding fails.
     */
    public static int exceptedArrivedDistance(final LineList.BusLine busLine, final Location currentLoction, final Station endStation) {
        int distance = 0;
        if (endStation == null || !endStation.hasCoor()) {

        } else {
            String endStationXy = endStation.xy;
            try {
                Location endLocation = new Location("");
                double[] coor = ReportUtils.coor.decode(endStationXy.split(","));
                endLocation.setLongitude(coor[0]);
                endLocation.setLatitude(coor[1]);
                distance = linkDistanceBetween(busLine, currentLoction, endLocation);
            } catch (Exception e) {
                P.log2File("exceptedArrivedDistace:" + e.toString());
            }
        }
        return distance;
    }

    /**
     * Counts stations passed since currentStation, never below the count already stored in data;
     * e.g. with currentStation 3 and mNextStation 6, reaching the next station gives 6 - 3 = 3,
     * and reaching neither it nor the nearest station gives 6 - 3 - 1 = 2.
     */
    public static int computeStationCount(final JourneyReportData data, final Station currentStation, final UserCurrentPosition currentPosition) {
        try {
            int newPassStationCount = 0;

            // The three cases decide whether the next or the nearest station itself counts as
            // passed.
            if (currentPosition.isArriveNextStation()) {
                newPassStationCount = currentPosition.mNextStation.mNum - currentStation.mNum;
            } else if (currentPosition.isArriveNearestStation()) {
                newPassStationCount = currentPosition.mNearestStation.mNum - currentStation.mNum;
            } else {
                newPassStationCount = currentPosition.mNextStation.mNum - currentStation.mNum - 1;
            }
            // Keeps the count from falling across updates, so a position that moves backward
            // cannot lower it.
            newPassStationCount = Math.max(newPassStationCount, data.mPassStationCount);
            return newPassStationCount;
        } catch (Exception e) {
            // Any exception, such as a null station, gives 0.
            P.log2File("计算经过的站点数发生异常,跟踪此次的计算过程.");
        }
        return 0;
    }

    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        return Utils.getDistance(lng1, lat1, lng2, lat2);
    }

    /**
     * True when the next station's number is beyond the target's or the location is within the
     * arrival radius of it; false for a null target, a location BaiduLocator rejects, or any
     * exception, including a null next station.
     */
    public static boolean isArrivedOrPassStation(LineList.BusLine busLine, Location currentLocation, Station targetStation) {
        try {
            if (targetStation == null) {
                return false;
            }
            if (BaiduLocator.isBaiduBadlocation(currentLocation)) {
                return false;
            }
            Station nextStation = nextStation(busLine, currentLocation);
            if (nextStation.mNum > targetStation.mNum) {
                P.log2File("结束播报原因：当前位置下一站超过终点站 endStation = " + targetStation.mStationName + "当前位置nextstation = "
                        + nextStation.mStationName);
                return true;
            }
            double[] coor = ReportUtils.coor.decode(targetStation.xy.split(","));
            double dis = getDistance(currentLocation.getLongitude(), currentLocation.getLatitude(), coor[0], coor[1]);
            if (dis < JourneyReportConfigManager.getArrivedStationRadius()) {
                P.log2File("结束播报原因：到达终点 dis = " + dis);
                return true;
            }
        } catch (Exception e) {
            P.log2File("isArrivedEnd" + e.toString());
        }
        return false;
    }

    /**
     * Builds AbPoints from the line's coordinate pairs and returns the one nearest the location,
     * or null for null input or no pairs; an odd trailing field is ignored.
     */
    static AbPoint getNearestPoint(final LineList.BusLine busLine, final Location location) {
        if (busLine == null || location == null) {
            return null;
        }
        // The split array is cached on busLine.coordList, so later calls reuse it and it is
        // rebuilt only while coordList is null.
        if (busLine.coordList == null) {
            busLine.coordList = busLine.coordinateList.split(",");
        }
        ArrayList<AbPoint> arrayList = new ArrayList<AbPoint>();
        for (int i = 0; i + 1 < busLine.coordList.length; i = i + 2) {
            AbPoint point = new AbPoint();
            point.mLon = busLine.coordList[i];
            point.mLat = busLine.coordList[i + 1];
            arrayList.add(point);
        }

        if (arrayList.size() > 0) {
            List<AbPoint> points = orderAbPointListByDistance(arrayList, location);
            if (points.size() > 0) {
                return points.get(0);
            }
        }
        return null;

    }

    /**
     * 顶点按距离排序
     * 
     * @param stationList
     * @param location
     * @return
     */
    private static List<AbPoint> orderAbPointListByDistance(final List<AbPoint> stationList, final Location location) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(stationList, new ComparatorPoint(location));
        return stationList;
    }

    public static Station nearestStation(final LineList.BusLine busLine, final Location location) {
        // 获取距离定位点最近的站点
        if (busLine == null) {
            return null;
        }
        // Returns the first of the distance-sorted copy, or null for a line without stations.
        List<Station> orderStation = orderStationsByDistance(busLine, location);
        if (orderStation.size() > 0) {
            return orderStation.get(0);
        }
        return null;
    }

    public static double getDistance(final Location location, final String xy) {
        double distance = -1.0d;
        try {
            double[] target = coor.decode(xy.split(","));
            // A decoded coordinate of exactly 0 on either axis is treated as missing and gives -1,
            // as does any exception.
            if (isInvalidCoord(target)) {
                return distance;
            }
            distance = getDistance(location.getLongitude(), location.getLatitude(), target[0], target[1]);

        } catch (Exception e) {
            P.p("getDistance(Location location, String xy) : " + e.toString());
        }
        return distance;
    }

    private static boolean isInvalidCoord(final double[] target) {
        return target == null || target[0] == 0 || target[1] == 0;
    }

    /**
     * Sorts geoPointList in place, nearest to currentLocation first, with ties at whole-metre
     * precision.
     */
    public static void sortPointList(final List<GeoPoint> geoPointList, final Location currentLocation) {
        Collections.sort(geoPointList, new ComparatorGeopoint(currentLocation));
    }

    /**
     * Writes "longitude@latitude@time" with time in the Location's milliseconds, the format
     * deserializeFrom reads; null gives an empty string.
     */
    public static String serialize(final Location location) {
        if (location == null) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(location.getLongitude());
            sb.append("@");
            sb.append(location.getLatitude());
            sb.append("@");
            sb.append(location.getTime());
            return sb.toString();
        }

    }

    /**
     * Reverses serialize: fewer than three @ fields give null, extra fields are ignored, and
     * non-numeric fields throw NumberFormatException.
     */
    public static Location deserializeFrom(final String location) {
        String[] xygt = location.split("@");
        if (xygt.length < 3) {
            return null;
        } else {
            Location loc = new Location("");
            loc.setLongitude(Double.parseDouble(xygt[0]));
            loc.setLatitude(Double.parseDouble(xygt[1]));
            loc.setTime(Long.parseLong(xygt[2]));
            return loc;
        }
    }
}
