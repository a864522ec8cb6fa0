/*
 * Shows a Baidu map where the user pans to put a spot under the centre marker, sees its
 * reverse-geocoded address and confirms it with OK. onCreate makes the GeoCoder and onCreateView
 * binds the views. onActivityCreated then runs init, which sets up and centres the map and sends
 * the first lookup, so the activity's map fragment must exist by then. Each finished move resets
 * the shared ReverseResult and sends a new request, and mPendingReverseCount lets only the answer
 * to the newest request reach the panel. OK hands the ReverseResult to the activity when it
 * implements OnGetMapLocationResultListener.
 */
package com.draronia.abbus.map.imp;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.RealLocationCityManager;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.POIProviderActivity;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Utils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/** 带有回到定位位置的地图*/
public class SelfMapFragment extends BaseFragment implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, POIProviderActivity.OnEntryTab {

    /**
     * Argument key for a Location that replaces the computed initial centre.
     */
    public static final String ARGUEMENT_TARGET_LOCATION                   = "ARGUEMENT_TARGET_LOCATION";

    private FragmentActivity mActivity ;

    private MapView          mMapView;

    private Button           mOkButton;

    private TextView         mAddressView;

    private ReverseResult    mReverseResult;

    protected MapHelper       mMapHelper;

    private View             mLoadingView;

    private BaiduMap         mBaiMap;

    private View             mAddressPanel;

    private RealLocationCityManager mRealLocationCityManager;

    /**
     * Requests the GeoCoder accepted that have not yet been answered.
     */
    private int              mPendingReverseCount;

    public SelfMapFragment(){
        // Reads the manager at construction, so the application instance must already exist.
        mRealLocationCityManager = AbbusApplication.getInstance().getRealLocationCityManager() ;
    }

    /**
     * Arguments are set only for a non-null bundle; besides the target location they may carry an
     * "id" drawable for the centre marker.
     */
    public static BaseFragment newInstance(Bundle extra) {
        BaseFragment fragment = new SelfMapFragment();
        if(extra != null){
            fragment.setArguments(extra);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_map, container, false) ;
        initView(view) ;
        return view;
    }

    // 获取地址信息的类
    GeoCoder                mSearch                 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before init sends the first lookup from onActivityCreated, and released in
        // onDestroy.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener( this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity() ;
        init();
    }

    @Override
    public void onEntry() {

    }

    public void init() {
        initMap() ;
        // initMap must come first because getMapCentre reads mBaiMap, and the ReverseResult must
        // exist before doOnMapMoved resets it.
        mReverseResult = new ReverseResult(getMapCentre());
        doOnMapMoved(getMapCentre());
    }


    @Override
    public void onDestroy() {
        // Null checks allow destruction when init never ran.
        if(mMapHelper != null)
            mMapHelper.onDestory() ;
        if(mSearch != null)
            mSearch.destroy();
        super.onDestroy();
    }

    /**
     * 初始化百度地图
     */
    private void initMap(){

        // Expects the hosting activity to be a FragmentActivity holding a SupportMapFragment under
        // R.id.map; otherwise the cast or getMapView fails.
        SupportMapFragment mapFragment = (SupportMapFragment) (getActivity())
                .getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mMapView = mapFragment.getMapView();//获取地图对象
        mMapHelper = new MapHelper(mMapView);
        mMapHelper.setMyLocationEnabled(true);
        // Quick locating is turned on only when the selected city is the city the device is really
        // in.
        boolean locateQuickly = AbbusApplication.getInstance().getRealLocationCityManager().currentCityIsRealLocationCity() ;
        mMapHelper.setLocateQuicklyEnabled(locateQuickly) ;

        mMapHelper.setZoomEnable(true);
        mBaiMap = mapFragment.getBaiduMap();//访问到百度地图对象
        mBaiMap.setOnMapStatusChangeListener(this);

        setMapCentre() ;
        // Hook for subclasses, called after the map has been centred.
        onMapInitFinish();

    }

    protected void onMapInitFinish(){
    }

    protected void setZoom(int zoom){
        mMapHelper.setZoom(zoom);
    }

    protected void setCentre(GeoPoint baiduCentre){

        // A null centre leaves the map where it is.
        if(baiduCentre != null){
            LatLng latLngCentre = new LatLng(baiduCentre.getLatitude() , baiduCentre.getLongitude()) ;
            MapStatus mapStatus = new MapStatus.Builder()
                                               .target(latLngCentre)
                                               .build() ;
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus) ;
            mBaiMap.setMapStatus(mapStatusUpdate);
        }
    }

    private void setMapCentre() {

        Location mapCentreLocation = getMapCentreForInit() ;

        //fragment 替换方式传递
        if (getArguments() != null && getArguments().containsKey(SelfMapFragment.ARGUEMENT_TARGET_LOCATION)){
            Parcelable parcelable = getArguments().getParcelable(SelfMapFragment.ARGUEMENT_TARGET_LOCATION);
            mapCentreLocation = (Location)parcelable ;
        }

        if(mapCentreLocation != null){
            GeoPoint baiduCentre = Utils.convertToBaiduGeoPoint1(mapCentreLocation) ;
            setCentre(baiduCentre);
        }
    }

    /** 当前城市为定位城市时用定位位置，否则用所选城市的中心*/
    private Location getMapCentreForInit(){

        Location location = null ;

        // In the real location city the device position is used; otherwise the configured city's
        // centre, or null when the city manager knows no centre.
        if(mRealLocationCityManager.currentCityIsRealLocationCity()){

            location = mRealLocationCityManager.getAddress().getLocation() ;
        }else{

            String city = AbbusApplication.getInstance().getSettingsManager().getCity() ;
            GeoPoint centrePoint = AbbusApplication.getInstance().getCityManager().getCityCenter(city) ;
            if(centrePoint != null){
                location = new Location("") ;
                location.setLatitude(centrePoint.getLatitude());
                location.setLongitude(centrePoint.getLongitude());
            }
        }

        return  location ;
    }

    private LatLng getMapCentre(){
        return mBaiMap.getMapStatus().target ;
    }

    private void initView(View view){

        mAddressPanel = view.findViewById(R.id.address_panel);
        mAddressView = (TextView)view.findViewById(R.id.address_view);

        mLoadingView = view.findViewById(R.id.process_bar);

        mOkButton   = (Button)view.findViewById(R.id.ok);
        mOkButton.setOnClickListener(this);

        // When arguments exist, the int under "id" is used as the centre marker image.
        if(getArguments() != null){
            int pointId = getArguments().getInt("id") ;
            ImageView iv = (ImageView)view.findViewById(R.id.centre_mark) ;
            iv.setImageResource(pointId);
        }

    }



    private void doOnMapMoved(LatLng newCentre) {
        // OK is enabled again once the map settles, and the result is cleared so its getters
        // return empty strings until the new answer arrives.
        mOkButton.setEnabled(true);
        mReverseResult.clearAndResetReverseCode(newCentre) ;

        // 异步反地址
        reverseGeoCode(newCentre) ;
    }

    private void doOnMapMoveStart() {
        // Disabled during a drag so a centre still moving cannot be confirmed.
        mOkButton.setEnabled(false);
    }

    private void doOnGetReverseResult(ReverseGeoCodeResult result){

        P.p("地址解析code = " + result.error);
        P.p(result.getAddress());

        ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();

        if(addressDetail != null){
            P.p(addressDetail.province + ","
                         + addressDetail.city + ","
                         + addressDetail.district + ","
                         + addressDetail.street + ","
                         + addressDetail.streetNumber );
        }

        // Stored before refreshing so refreshBottomView reads the new address.
        mReverseResult.setResult(result);

        setBottomViewLoading(false);
        refreshBottomView(mReverseResult);
        // The activity check skips the toast once the fragment is detached.
        if ( mReverseResult.isFailed() && getActivity() != null) {
             UIUtils.showShortToast(getActivity(), R.string.check_net_work);
        }
    }

    private void doOnGetReverseGeoCodeResultStart() {
        setBottomViewLoading(true);
    }

    private void refreshBottomView(ReverseResult reverseResult) {

        String addressName = reverseResult.getAddressText() ;
        mAddressView.setText(addressName);
    }

    private void setBottomViewLoading(boolean loading) {
        if (loading) {
            mLoadingView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the address view's space in the layout while the loader shows.
            mAddressView.setVisibility(View.INVISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mAddressView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View v) {

        // Passes the current ReverseResult even if its lookup failed or is still pending.
        if(mActivity instanceof OnGetMapLocationResultListener){
            OnGetMapLocationResultListener listener = (OnGetMapLocationResultListener)mActivity ;
            listener.onGetMapResult(mReverseResult) ;
        }
    }





    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        Log.d("temp7" , "onMapStatusChange") ;
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        Log.d("temp7" , "onMapStatusChangeFinish") ;
        // target is the final centre, which becomes the next lookup position.
        doOnMapMoved(mapStatus.target);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        Log.d("temp7" , "onMapStatusChangeStart") ;
        doOnMapMoveStart() ;
    }

    /** 地址反查(解析)*/
    private void reverseGeoCode( LatLng pos ){
        // The count grows only when the GeoCoder accepts the request, but the loading state is
        // shown either way.
        if (mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(pos)))
            mPendingReverseCount++;
        onGetReverseGeoCodeResultStart() ;
    }

    /** 地址反查(解析)开始*/
    public void onGetReverseGeoCodeResultStart() {
        doOnGetReverseGeoCodeResultStart() ;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Example: two quick moves raise the count to 2; the first answer brings it to 1 and is
        // dropped, the second brings it to 0 and is shown. The guard keeps the count from going
        // negative.
        if (mPendingReverseCount > 0)
            mPendingReverseCount--;
        // Only the result of the latest request is applied.
        if (mPendingReverseCount > 0)
            return;
        doOnGetReverseResult(result) ;
    }

}
