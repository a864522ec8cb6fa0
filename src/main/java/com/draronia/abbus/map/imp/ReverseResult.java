/*
 * Holds one reverse-geocoding answer for a map centre and turns it into address text, a POI or an
 * Address. The owner creates it with a centre and calls clearAndResetReverseCode whenever the
 * centre moves. It calls setResult when the geocoder answers; until then the address component is
 * null and the component getters return empty strings. Before building a POI or Address, the kept
 * centre is treated as a Baidu coordinate and converted through Utils. City checks compare the
 * map's city with the city in the settings manager, with the 市 suffix removed from both.
 */
package com.draronia.abbus.map.imp;

import android.location.Location;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.types.POI;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Utils;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class ReverseResult {

    private ReverseGeoCodeResult.AddressComponent mAddressComponent;
    private LatLng mLocation;
    private ReverseGeoCodeResult mResult;

    public ReverseResult(LatLng mapCentre) {
        mLocation = mapCentre;
    }

    /** 在解析结束后修改值*/
    protected void setResult(ReverseGeoCodeResult result){
        // result must not be null; its address detail may still be null, in which case every
        // getter keeps returning an empty string.
        mResult = result;
        mAddressComponent = result.getAddressDetail();
    }

    /** 构建地址对象如：xx市xx路xx号番xx碑，返回全路径地址*/
    public String getSimpleAddress(){

        if(mAddressComponent == null){
            return "";
        }

        StringBuffer simpleAddress = new StringBuffer();

        // Province is written only when present and different from city, so a province "X" with
        // city "X" and district "D" gives "XD" rather than "XXD".
        if (!TextUtils.isEmpty(mAddressComponent.province) && !mAddressComponent.province.equals(mAddressComponent.city))
            simpleAddress.append(mAddressComponent.province);
        simpleAddress.append(mAddressComponent.city)
                     .append(mAddressComponent.district)
                     .append(mAddressComponent.street)
                     .append(mAddressComponent.streetNumber);

        return simpleAddress.toString();
    }

    /** 反查是否失败*/
    public boolean isFailed(){
        // No result counts as not failed, so this is false while a lookup is pending or right
        // after clearAndResetReverseCode.
        return mResult != null && mResult.error != SearchResult.ERRORNO.NO_ERROR ;
    }

    public String getAddressText(){
        String simpleAddress = getSimpleAddress() ;
        // Falls back to a fixed "unknown road" text, so the address panel is never blank.
        return TextUtils.isEmpty(simpleAddress) ?"未知路段（不影响查询）":simpleAddress ;
    }

    /**
     * mLocation must be set; the Baidu centre is converted back by Utils and then encoded by
     * CoorTrans into the POI's map coordinate string.
     */
    public POI getPoi() {
        GeoPoint baiduPoint = new GeoPoint(mLocation.latitude, mLocation.longitude) ;
        GeoPoint geoPoint = Utils.convertFromBaiduGeoPoint(baiduPoint) ;
        CoorTrans coorTrans = new CoorTrans();
        String mapxy = coorTrans.encode(geoPoint.getLatitude(), geoPoint.getLongitude());
        POI poi = new POI(getSimpleAddress(), mapxy, 1) ;
        poi.setCity(getCity());
        return poi ;
    }

    public boolean isChoosedOtherCity(){
        // Dropping 市 makes "A市" and "A" compare equal; an empty map city, as before any result,
        // never counts as another city.
        String mapChooseCity = getCity().replace("市", "") ;
        String currentCity = getCurrentCity().replace("市", "") ;

        return !TextUtils.isEmpty(mapChooseCity) && !currentCity.equals(mapChooseCity) ;
    }

    private String getCurrentCity() {
        return AbbusApplication.getInstance().getSettingsManager().getCity();
    }

    public String getChoosedOtherCityPrompt(){
        String currentCity = getCurrentCity() ;

        // For a setting "X市" the prompt becomes "请在 X 市内选择地点"; Hong Kong and Macau get the
        // special-region suffix instead of 市.
        if(currentCity.contains("市")){
            currentCity = currentCity.replace("市", "") ;
        }

        if(currentCity.contains("香港") || currentCity. contains("澳门")){
            currentCity += "特别行政区" ;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("请在 ");
        sb.append(currentCity);
        sb.append(" ");
        //不是特别行政区
        if(!currentCity.contains("香港") && !currentCity. contains("澳门")){
            sb.append("市");
        }
        sb.append("内选择地点");
        return sb.toString() ;
    }

    public String getCity(){
        return mAddressComponent == null?"":mAddressComponent.city ;
    }

    public String getDistrict(){
        return mAddressComponent == null?"":mAddressComponent.district ;
    }

    public String getProvince(){
        return mAddressComponent == null?"":mAddressComponent.province ;
    }

    public String getStreet(){
        return mAddressComponent == null?"":mAddressComponent.street ;
    }

    public String getStreeNo(){
        return mAddressComponent == null?"":mAddressComponent.streetNumber ;
    }

    public void clearAndResetReverseCode(LatLng newCentre) {
        // Clearing the result stops the old centre's address from being read for the new centre.
        mLocation = newCentre ;
        mResult = null ;
        mAddressComponent = null ;
    }

    public Address convertAddress() {
        GeoPoint baiduPoint = new GeoPoint(mLocation.latitude, mLocation.longitude) ;
        GeoPoint geoPoint = Utils.convertFromBaiduGeoPoint(baiduPoint) ;
        // The Location carries an empty provider name and only latitude and longitude.
        Location location = new Location("") ;
        location.setLatitude(geoPoint.getLatitude()) ;
        location.setLongitude(geoPoint.getLongitude()) ;

        Address address = new Address(location , getCity(), getDistrict() , getStreet()) ;
        // Detail leaves out the city, which is already passed to the constructor.
        address.setDetail(getDistrict() + getStreet() + getStreeNo()) ;
        return address ;
    }
}
