/*
 * Lets the user pick an address from places near a map point or from keyword suggestions, and
 * returns it to the calling Activity. onCreate centers the map on coordinates from the intent or
 * saved preferences; a reverse geocode of that point, repeated after every finished map move,
 * fills the first list with nearby places. Text typed in the first box is copied into the second
 * box, whose watcher sends suggestion searches that fill the second list and set isSearchPoi. The
 * confirm button returns the selected row of the list that isSearchPoi picks, and onDestroy
 * releases the search objects and the map view.
 */
package com.fentevik.iot_device.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.PoiInfoSt;
import com.fentevik.iot_device.location.adapter.PoiSearchResultAdapter;
import com.fentevik.iot_device.location.adapter.SuggestionSearchResultAdapter;
import com.fentevik.iot_device.location.bean.SuggestionResultBean;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class LocationDemo extends AppCompatActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
    public static final int RESULT_CODE=2;//返回码
    private TextView locationTitleTv;
    /**
     * Start point, set once in onCreate and used for the first map center and the first reverse
     * geocode.
     */
    private double mLatitude;
    private double mLongitude;
    private ListPopupWindow mPopupWindow;
    //地图占位
    MapView mMapView;
    BaiduMap mBaiduMap;
    // UI相关
    @ViewInject(R.id.tv_right)
    TextView tv_right;

    private LinearLayout ll_search_next;

    /**
     * Cleared by MyLocationListenner on its first fix, so only that fix moves the camera.
     */
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * Created in onCreate before initPoiSearch uses it; the start point and each map-move center
     * are reverse geocoded through it, with results going to MyOnGetGeoCoderResultListener.
     */
    GeoCoder mSearch = null;//地理编码、反地理编码

    private PoiSearch mPoiSearch = null;

    private SuggestionSearch mSuggestionSearch = null;

    private PoiSearchResultAdapter poiSearchResultAdapter;
    private SuggestionSearchResultAdapter suggestionSearchResultAdapter;
    /**
     * Shared by reverse geocode results and POI search results: each handler clears and refills
     * this same list, so the latest response of either kind replaces the other's entries.
     */
    private List<PoiInfoSt> poiInfos = new ArrayList<>();
    /**
     * Holds only suggestions that carry coordinates; it is rebuilt on each suggestion response and
     * emptied when the second box is cleared.
     */
    private List<SuggestionResultBean> suggestionResultBeanList = new ArrayList<>();

    private EditText keyWorldsView;
    /**
     * Holds POI search results while isSearchPoi is true and is attached to the second list; the
     * confirm button never reads it.
     */
    private PoiSearchResultAdapter sugAdapter;
    private EditText keyWorldsView_next;
    private ListView poi_listView;
    private ListView poi_listView_next;
    private ImageView iv_clear;

    private ImageView iv_clear_next;

    private int loadIndex = 0;

    private List<String> suggest;

    /**
     * Selects which adapter the confirm button reads; it is set true on any change in the second
     * box and never set back to false in this class.
     */
    private boolean isSearchPoi=false;

    private String user_name;

    /**
     * Saved city name used to scope suggestion searches.
     */
    private String locationCity;


    /**
     * Views must be found and injected before the listeners below use them, and mSearch must exist
     * before initPoiSearch runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Fills the @ViewInject fields such as tv_right, which stays null until this call.
        ViewUtils.inject(this);
        locationTitleTv = (TextView) findViewById(R.id.tv_title);
        keyWorldsView = (EditText) findViewById(R.id.et_search_location);
        mMapView = (MapView) findViewById(R.id.bmapView);
        poi_listView=(ListView) findViewById(R.id.poi_listView);
        iv_clear=(ImageView)findViewById(R.id.iv_clear);

        ll_search_next=(LinearLayout)findViewById(R.id.ll_search_next);
        keyWorldsView_next=(EditText)findViewById(R.id.et_search_location_next);

        poi_listView_next=(ListView) findViewById(R.id.poi_listView_next);
        iv_clear_next=(ImageView)findViewById(R.id.iv_clear_next);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_OK with an empty Intent, so the caller gets no address
                // extras on this path.
                setResult(RESULT_OK,new Intent());
                finish();
            }
        });
        // A missing preference becomes "", and the suggestion search then falls back to a
        // nationwide scope.
        locationCity=PrefsUtils.getValue(getApplicationContext(), "location_city","")==null?"":(String)PrefsUtils.getValue(getApplicationContext(), "location_city","");
        locationTitleTv.setText(getString(R.string.search_address));
        tv_right.setText(getString(R.string.sure));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a selected row in the active list, only a toast is shown and the
                // Activity stays open.
                if (isSearchPoi){
                    if (suggestionSearchResultAdapter!=null&&suggestionSearchResultAdapter.getSelectPoiInfoSt()!=null){
                        Intent intent=new Intent();
                        // city_name joins city and district with no separator, for example city
                        // "X" and district "Y" give "XY"; address_detail is the suggestion's key.
                        intent.putExtra("city_name",suggestionSearchResultAdapter.getSelectPoiInfoSt().suggestionInfo.city+suggestionSearchResultAdapter.getSelectPoiInfoSt().suggestionInfo.district);
                        intent.putExtra("address_detail",suggestionSearchResultAdapter.getSelectPoiInfoSt().suggestionInfo.key);
                        intent.putExtra("latitude",suggestionSearchResultAdapter.getSelectPoiInfoSt().suggestionInfo.pt.latitude);
                        intent.putExtra("longitude",suggestionSearchResultAdapter.getSelectPoiInfoSt().suggestionInfo.pt.longitude);
                        // Both branches finish with the same result code and the same four extras,
                        // so the caller reads one format whichever list was used.
                        setResult(2009,intent);
                        finish();
                    }else {
                        Toast.makeText(getApplicationContext(), R.string.pls_choose_address, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (poiSearchResultAdapter!=null&&poiSearchResultAdapter.getSelectPoiInfoSt()!=null){
                        Intent intent=new Intent();
                        // In this branch the place's address goes into city_name and its name into
                        // address_detail.
                        intent.putExtra("city_name",poiSearchResultAdapter.getSelectPoiInfoSt().poiInfo.address);
                        intent.putExtra("address_detail",poiSearchResultAdapter.getSelectPoiInfoSt().poiInfo.name);
                        intent.putExtra("latitude",poiSearchResultAdapter.getSelectPoiInfoSt().poiInfo.location.latitude);
                        intent.putExtra("longitude",poiSearchResultAdapter.getSelectPoiInfoSt().poiInfo.location.longitude);
                        setResult(2009,intent);
                        finish();
                    }else {
                        Toast.makeText(getApplicationContext(), R.string.pls_choose_address, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        user_name=getIntent().getStringExtra("user_name");

        //初始化经纬度
        mLatitude=getIntent().getDoubleExtra("lat",0D)!=0?getIntent().getDoubleExtra("lat",0D):Double.valueOf((String)PrefsUtils.getValue(getApplicationContext(), "location_latitude", "0"));
        // Each coordinate takes the intent extra when it is nonzero and otherwise parses the saved
        // preference string, whose default "0" gives 0.0; for example a missing lat extra with a
        // saved "31.2" gives 31.2.
        mLongitude=getIntent().getDoubleExtra("lon",0D)!=0?getIntent().getDoubleExtra("lon",0D):Double.valueOf((String)PrefsUtils.getValue(getApplicationContext(), "location_longitude","0"));

        // The passed user name is only shown as the first box's hint.
        if (!TextUtils.isEmpty(user_name)){
            keyWorldsView.setHint(user_name);
        }

        LatLng llA = new LatLng(mLatitude, mLongitude);
        // Clears overlays, then zooms to level 18 and centers on the start point.
        mBaiduMap.clear();
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(18);    //设定地图zoom大小
        mBaiduMap.animateMapStatus(update);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(llA));

        poi_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                if (poiInfos!=null){
                    // Marks the tapped row as the selection that the confirm button later reads
                    // through getSelectPoiInfoSt.
                    poiSearchResultAdapter.resetState(position);
                }
            }
        });

        poi_listView_next.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                if (poiInfos!=null){
                    // Same selection step for the suggestion list in the second panel.
                    suggestionSearchResultAdapter.resetState(position);
                }
            }
        });

        // Each finished map move reverse geocodes the new center, refilling the first list.
        mBaiduMap.setOnMapStatusChangeListener(new MyOnMapStatusChangeListener());
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new MyOnGetGeoCoderResultListener());

        iv_clear_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyWorldsView_next.setText("");
            }
        });
        // Must follow the GeoCoder setup above, since initPoiSearch sends the first reverse
        // geocode through mSearch.
        initPoiSearch();


    }

    /**
     * Rebuilds the suggestion list, dropping entries without coordinates because the confirm
     * button reads pt; for example five suggestions of which two lack pt give three rows, the
     * first preselected. A null or empty response clears the list so old suggestions vanish.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        if (suggestionResult != null&&suggestionResult.getAllSuggestions()!=null&&suggestionResult.getAllSuggestions().size()!=0) {
            suggestionResultBeanList.clear();
            for (int i = 0; i < suggestionResult.getAllSuggestions().size(); i++) {
                if (suggestionResult.getAllSuggestions().get(i).pt!=null){
                    SuggestionResultBean suggestionResultBean=new SuggestionResultBean();
                    suggestionResultBean.suggestionInfo=suggestionResult.getAllSuggestions().get(i);
                    suggestionResultBeanList.add(suggestionResultBean);
                }

            }
            // Preselecting the first row lets the confirm button succeed without a tap.
            if (suggestionResultBeanList!=null&&suggestionResultBeanList.size()!=0){
                suggestionResultBeanList.get(0).isSelect=true;
            }
            // The adapter is created on the first response and attached to the second list; later
            // responses go through setData.
            if (suggestionSearchResultAdapter == null) {
                suggestionSearchResultAdapter = new SuggestionSearchResultAdapter(LocationDemo.this, suggestionResultBeanList);
                poi_listView_next.setAdapter(suggestionSearchResultAdapter);
            } else {
                suggestionSearchResultAdapter.setData(suggestionResultBeanList);
            }
        }else {
            suggestionResultBeanList.clear();
            if (suggestionSearchResultAdapter == null) {
                suggestionSearchResultAdapter = new SuggestionSearchResultAdapter(LocationDemo.this, suggestionResultBeanList);
                poi_listView_next.setAdapter(suggestionSearchResultAdapter);
            } else {
                suggestionSearchResultAdapter.setData(suggestionResultBeanList);
            }
        }

    }

    /**
     * Creates the POI and suggestion search objects with this Activity as listener, sends the
     * reverse geocode for the start point, and adds the watchers that link the two search boxes.
     */
    private void initPoiSearch() {
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // 初始化建议搜索模块，注册建议搜索事件监听

        /**
         * 当输入关键字变化时，动态更新建议列表
         */
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        LatLng currentPost = new LatLng(mLatitude, mLongitude);
        // This first reply fills the first list before any map move.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentPost));
        keyWorldsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text in the first box is copied into the second box, which fires that
            // box's watcher and so a suggestion search, and the second panel is made visible;
            // empty text only hides the clear icon.
            if (s.length()<=0){
                iv_clear.setVisibility(View.GONE);
            }else {
                keyWorldsView_next.setText(s);
                ll_search_next.setVisibility(View.VISIBLE);
            }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        keyWorldsView_next.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including clearing: an empty box hides its clear icon and
                // empties the list, then still sets isSearchPoi and sends a request with an empty
                // keyword.
                if (s.length() <= 0) {
                    iv_clear_next.setVisibility(View.GONE);
                    suggestionResultBeanList.clear();
                    if (suggestionSearchResultAdapter == null) {
                        suggestionSearchResultAdapter = new SuggestionSearchResultAdapter(LocationDemo.this, suggestionResultBeanList);
                        poi_listView_next.setAdapter(suggestionSearchResultAdapter);
                    } else {
                        suggestionSearchResultAdapter.setData(suggestionResultBeanList);
                    }
                }else {
                    if (!iv_clear_next.isShown()){
                        iv_clear_next.setVisibility(View.VISIBLE);
                    }
                }
                isSearchPoi=true;
                searchButtonProcess(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * With no network a toast is shown and no request is sent. Otherwise the search is scoped by
     * the saved city, or nationwide when none is saved.
     */
    public void searchButtonProcess(String name) {
        if (!NetworkUtils.isNetworkAvailable(LocationDemo.this)) {
            Toast.makeText(LocationDemo.this,R.string.net_wrong,Toast.LENGTH_SHORT).show();
            return;
        }
        // Results arrive asynchronously in onGetSuggestionResult.
        mSuggestionSearch
                .requestSuggestion((new SuggestionSearchOption())
                        .keyword(name).city(TextUtils.isEmpty(locationCity)?"全国":locationCity));
    }

    /**
     * A null or not-found result shows a toast and leaves both lists unchanged; error codes other
     * than no-error and ambiguous keyword fall through and do nothing.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {

            Toast.makeText(LocationDemo.this, R.string.no_result, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            Log.i("poi result:", "poi result:" + poiResult.getAllPoi().get(0).address);
            Log.i("poi result:", "poi result:" + poiResult.getAllPoi().get(0).name);
            Log.i("poi result:", "poi result:" + poiResult.getAllPoi().get(0).city);

            // Rebuilds the shared list with every returned place, the first preselected.
            poiInfos.clear();
            if (poiResult.getAllPoi() != null&&poiResult.getAllPoi().size()!=0) {
                for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                    PoiInfoSt poiInfoSt=new PoiInfoSt();
                    poiInfoSt.poiInfo=poiResult.getAllPoi().get(i);
                    if (i==0){
                        poiInfoSt.isSelect=true;
                    }
                    poiInfos.add(poiInfoSt);
                }
            }


            // While isSearchPoi is true the results go to sugAdapter on the second list, otherwise
            // to the first list's adapter.
            if (isSearchPoi){
                if (sugAdapter==null){
                    sugAdapter = new PoiSearchResultAdapter(LocationDemo.this, poiInfos);
                    poi_listView_next.setAdapter(sugAdapter);
                }else {
                    sugAdapter.setData(poiInfos);
                }
            }else {
                if (poiSearchResultAdapter == null) {
                    poiSearchResultAdapter = new PoiSearchResultAdapter(LocationDemo.this, poiInfos);
                    poi_listView.setAdapter(poiSearchResultAdapter);
                } else {
                    poiSearchResultAdapter.setData(poiInfos);
                }
            }

            return;
        }
        // Builds the zai text, each suggested city followed by a comma, then find_result; for
        // example cities A and B give zai + "A,B," + find_result. The text is only logged, never
        // shown.
        if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = getString(R.string.zai);
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += getString(R.string.find_result);
            Log.i("location","location result:"+strInfo);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        // Shows the place's name and address on success, otherwise the no_result toast.
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(LocationDemo.this, R.string.no_result, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(LocationDemo.this, poiDetailResult.getName() + ": "
                    + poiDetailResult.getAddress(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * On each location fix, sets the map's own-location data from the fix's accuracy radius and
     * coordinates; the first fix also animates the camera to that point at zoom 18.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不再处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            mBaiduMap.setMyLocationData(locData);


            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

  /**
   * Handles only reverse geocode results: the nearby place list replaces the shared poiInfos,
   * first entry preselected, and is shown in the first list; a missing or empty place list leaves
   * that list empty.
   */
  class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            Log.i("result","result:"+result);
            poiInfos.clear();
            if (result.getPoiList() != null&&result.getPoiList().size()!=0) {
                for (int i = 0; i < result.getPoiList().size(); i++) {
                    PoiInfoSt poiInfo = new PoiInfoSt();
                    poiInfo.poiInfo = result.getPoiList().get(i);
                    if (i == 0) {
                        poiInfo.isSelect = true;
                    }
                    poiInfos.add(poiInfo);
                }
            }
            // Always targets the first list's adapter, whatever isSearchPoi holds.
            if (poiSearchResultAdapter == null) {
                poiSearchResultAdapter = new PoiSearchResultAdapter(LocationDemo.this, poiInfos);
                poi_listView.setAdapter(poiSearchResultAdapter);
            } else {
                poiSearchResultAdapter.setData(poiInfos);
            }
    }

}

    /**
     * 地图移动监听器
     */
    class MyOnMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            //移动开始调用

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            //移动过程中调用
        }

        /**
         * Reverse geocodes the map center each time a move ends; the reply reaches
         * MyOnGetGeoCoderResultListener and replaces the first list.
         */
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            //移动结束调用
            final LatLng centerLatLng = mapStatus.target;
            // runOnUiThread runs the request on the UI thread, directly when already on it and
            // posted otherwise.
            LocationDemo.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String cameraInfo = "地图中心点坐标: ("
                            + centerLatLng.latitude + ","
                            + centerLatLng.longitude + ")";
                    Log.i("地图中心点坐标", cameraInfo + " " + centerLatLng.describeContents());
                    LatLng currentPost = new LatLng(centerLatLng.latitude, centerLatLng.longitude);
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentPost));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {
        // Forwards the Activity lifecycle to the map view, which needs these calls.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Releases the three search objects created in onCreate and initPoiSearch, then the map view.
     */
    @Override
    protected void onDestroy() {
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mSearch.destroy();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
}
