/*
 * Reads the coordinates and address once in onCreate and keeps them in fields. Both the map
 * centring and the geo URI built on confirm use those fields. The map view is driven through the
 * activity's resume, pause and destroy callbacks.
 */
package com.fentevik.iot_device.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fentevik.iot_device.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 导航到客户：地图以 lat、lon 为中心并显示 navi_address，确定后交给手机上的地图应用导航。
 */
public class LocationNaviActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.et_search_location)
    private EditText addressView;
    @ViewInject(R.id.bmapView)
    private MapView mMapView;

    private double mLatitude;
    private double mLongitude;
    private String mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        ViewUtils.inject(this);
        // Missing extras give 0, so the map would centre on latitude 0, longitude 0.
        mLatitude = getIntent().getDoubleExtra("lat", 0D);
        mLongitude = getIntent().getDoubleExtra("lon", 0D);
        mAddress = getIntent().getStringExtra("navi_address");

        titleView.setText(R.string.gps_to_customer);
        addressView.setText(mAddress);
        // The address is shown read-only. The navigation reads mAddress, not this view.
        addressView.setEnabled(false);
        BaiduMap baiduMap = mMapView.getMap();
        // Zoom and centre are applied as two separate status updates on the same map.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLatitude, mLongitude)));
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // For lat 31.2, lon 121.5 and address "Gate 1" this gives
                // geo:31.2,121.5?q=31.2,121.5(Gate%201). A null address gives empty parentheses.
                Uri uri = Uri.parse("geo:" + mLatitude + "," + mLongitude + "?q=" + mLatitude + "," + mLongitude
                        + "(" + Uri.encode(mAddress == null ? "" : mAddress) + ")");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Checks for a handling app first, because startActivity with no matching activity
                // throws ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_map_app, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // The map view gets the activity's lifecycle calls so it can pause and release its
        // rendering along with the screen.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
