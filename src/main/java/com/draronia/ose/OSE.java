package com.draronia.ose;

/**
 * JNI entry points into the library "abose", which OSEManager loads in its static block. Calling
 * any of them before that load throws UnsatisfiedLinkError. OSEManager only runs the searches
 * after bussearcherInit has returned true. Coordinates cross this boundary as strings, and results
 * come back as XML text.
 */
public class OSE {

    /**
     * add unit test<br/>
     * 
     * @param a 被加数
     * @param b 加数
     * @return result 结果
     */
    public native int testAdd(int a, int b);

    /**
     * bussearcher初始化操作<br/>
     * 
     * @param offlineDataFile 离线数据包路径
     * @return result 结果
     */
    public native boolean bussearcherInit(String offlineDataFile);

    /**
     * destroy: bussearcher的释放资源方法<br/>
     */
    public native void destroy();


    /**
     * searchCluster: 乘车路线查询<br/>
     * 
     * @param starAddr 起点名称
     * @param startXY 起点的x y值
     * @param endAddr 终点名称
     * @param endXY 终点的x y值
     * @param rankMethod 乘车策略
     * @param startTimeType 定时车时间的类型，早，晚班车
     * @param startTime 定时车时间
     * @return xml 离线数据
     */
    public native String searchCluster(String starAddr, String startXY, String endAddr,
            String endXY, int rankMethod,int startTimeType,int startTime);

    /**
    * serachClusterNoCoord: 乘车路线查询<br/>
    * 
    * @param starAddr 起点名称
    * @param startXY 起点的x y值
    * @param endAddr 终点名称
    * @param endXY 终点的x y值
    * @param rankMethod 乘车策略
    * @param startTimeType 定时车时间的类型，早，晚班车
    * @param startTime 定时车时间
    * @return xml 离线数据
    */
    public native String serachClusterNoCoord(String starAddr, String startXY, String endAddr,
            String endXY, int rankMethod,int startTimeType,int startTime);
    
    /**
     * searchline : 线路查询
     * param : lineNum 线路名称
     * param : sartTimeType
     * param : startTiem
     * return xml
     */
    public native String searchline(String lineNum, int sartTimeType,int startTiem);

    /**
     * lineAssociate : 线路联想
     * param : key
     * return xml
     */
    public native String lineAssociate(String key);   
       
    /**
     * stationAssociate : 站点联想搜索
     * param : key
     * return xml
     */
    public native String stationAssociate(String key);
    
    /**
     * stationDetail : 查询站详情
     * param : stationName 站名称
     * return xml
     */
    public native String stationDetail(String stationName,int startTime);

}
