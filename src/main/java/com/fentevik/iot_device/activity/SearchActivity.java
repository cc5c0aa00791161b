/*
 * Runs one keyword search screen whose behaviour is fixed by the integer search_type extra. Most
 * types post the trimmed keyword and a page number to a server and page the replies into one
 * ListView, while 104, 106, 107, 109 and 110 filter lists passed in through the Intent. initData
 * reads the extras and wires pull-to-refresh and load-more before setupListeners binds the search
 * button for the type. performSearch checks the input and resets paging, then a per-type method
 * sends the request; its callback parses the reply with fastjson, fills a shared list and adapter,
 * and sets a click listener that returns the choice to the caller or opens a detail screen.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.activity.energy.EnergyDetailActivity;
import com.fentevik.iot_device.activity.energy.EnergySystemDetailActivity;
import com.fentevik.iot_device.activity.flowmeter.FlowDetailActivity;
import com.fentevik.iot_device.activity.potential.PotentialDetailActivity;
import com.fentevik.iot_device.activity.station.StationDetailActivity;
import com.fentevik.iot_device.adapter.BusinessItemAdapter;
import com.fentevik.iot_device.adapter.ContactsAdapter;
import com.fentevik.iot_device.adapter.EmployeeAdapter;
import com.fentevik.iot_device.adapter.KnowledgeAdapter;
import com.fentevik.iot_device.adapter.airdevice.AirBrandSearchAdapter;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.adapter.airdevice.AirModelSearchAdapter;
import com.fentevik.iot_device.adapter.energy.EnergyListAdapter;
import com.fentevik.iot_device.adapter.energy.EnergySystemListAdapter;
import com.fentevik.iot_device.adapter.flow.FlowMeterItemAdapter;
import com.fentevik.iot_device.adapter.station.StationListAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.AddAirDeviceBean;
import com.fentevik.iot_device.bean.BusinessBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.ContactsBean;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.bean.KnowLibsBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.bean.airdevice.AirModleBean;
import com.fentevik.iot_device.bean.energy.EnergyListBean;
import com.fentevik.iot_device.bean.energy.EnergySystemListBean;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.bean.station.StationListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.ContactsSelectActivity;
import com.fentevik.iot_device.function.crm.order.adapter.UserManageItemAdapter;
import com.fentevik.iot_device.function.device.dewpoint.activity.DewPointDetailActivity;
import com.fentevik.iot_device.function.device.drymeter.activity.DryerDetailActivity;
import com.fentevik.iot_device.function.device.drymeter.adapter.DryerItemAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityDetailActivity;
import com.fentevik.iot_device.function.device.electricitymeter.adapter.ElectricityBrandSearchAdapter;
import com.fentevik.iot_device.adapter.station.ElectricitySelectAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.adapter.ElectricityModelSearchAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityBrandRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityModelRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;
import com.fentevik.iot_device.function.device.pressuretransmitters.activity.PressureTransmittersDetailActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the plain framework Activity. It registers itself with MyApplication3 in onCreate and
 * reports resume and pause to the MobclickAgent analytics library. All of its state lives in the
 * fields below. searchType stays the same for the life of the screen, so only one group of lists
 * and adapters is ever filled.
 */
public class SearchActivity extends Activity {
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.search_tv)
    private TextView searchButton;
    @ViewInject(R.id.search_lv)
    private ListView resultList;
    /**
     * Drives both pull-to-refresh and load-more. The search callbacks switch load-more on or off
     * from each reply's total or count, and the local filters switch both refresh and load-more
     * off.
     */
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    /**
     * Source of every keyword. Each search trims its text first, so a keyword never has leading or
     * trailing spaces, and a blank box is refused before any search runs.
     */
    @ViewInject(R.id.search_et)
    private EditText searchInput;
    /**
     * Overlay shown while a request is pending. The search callbacks hide it again on success,
     * error and failure, and the local filters hide it at once because they finish without
     * waiting.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    /**
     * Empty-result view that replaces the list when a first page or a local filter yields nothing.
     * searchElectricity also sets this view's image and text, so the same view can show either no
     * data or a network failure.
     */
    @ViewInject(R.id.search_nodata_rl)
    private RelativeLayout noDataLayout;
    /**
     * Package-private rather than private, but still filled by injection like the others. Only
     * searchElectricity changes this image and the text below it.
     */
    @ViewInject(R.id.search_nodata_iv)
    ImageView noDataImage;
    @ViewInject(R.id.search_nodata_tv)
    TextView noDataText;
    /**
     * Panel shown when performSearch finds no network, or when some error callbacks get a zero
     * exception code. retryButton inside it reruns performSearch for the current searchType.
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.net_try)
    private Button retryButton;
    /**
     * Read from preferences under "uid" and "token" in initData, with an empty string as the
     * default.
     */
    private String userId;
    private String token;
    /**
     * Chooses the search flavour. It comes from the search_type extra and is 0 when that extra is
     * absent. The button and the three switch statements handle values 100 to 118, so 0 or any
     * other value leaves the search button with no listener.
     */
    private int searchType;
    /**
     * Read from the business_type extra. It is sent as businessType with business searches and
     * passed on to BusinessDetaiActivity when a row is opened.
     */
    private int businessType;
    /**
     * Read from the add_user_type extra. When it is non-zero it overrides userLevel in initData: 1
     * gives level 2 and any other non-zero value gives level 3.
     */
    private int addUserType;
    /**
     * Sent as userlevel by searchUsers. A value of 4 makes a tapped row open
     * PotentialDetailActivity; any other level opens CustomerDetailActivity.
     */
    private int userLevel;
    /**
     * Read from the business_id extra. When it is non-zero, searchContacts adds it as bid to
     * narrow the contact search.
     */
    private int businessId;
    /**
     * Read from the for_sel extra. When true, tapping a row returns the choice through setResult
     * and finishes the screen instead of opening a detail screen. Compressor, dryer and dew-point
     * rows do this only when fromCustomer is false.
     */
    private boolean forSelect;
    /**
     * Read from the from_customer extra. It only matters together with forSelect: when both are
     * true, device rows open their detail screen instead of being returned.
     */
    private boolean fromCustomer;
    /**
     * Read from the user_id extra. When it is non-zero it is sent as cid, which narrows device,
     * electricity and contact searches to that one customer.
     */
    private int customerId;
    /**
     * Set to true by the refresh listener and to false by load-more and performSearch.
     */
    private boolean isRefreshing;
    /**
     * True only during a load-more cycle. The callbacks then append the reply to the current list
     * instead of clearing it. An empty page past the first then shows a no_more_data toast instead
     * of the empty view.
     */
    private boolean isLoadingMore;
    /**
     * The 1-based page number sent with paged requests. performSearch and refresh reset it to 1,
     * and load-more raises it before each request, so successive scrolls send 1, 2, 3. It is never
     * lowered after an empty page.
     */
    private int currentPage = 1;
    /**
     * Holds the results for types 105 and 112, which both use searchUsers. It is cleared and
     * refilled in place and the adapter is only notified, so the adapter must read from this same
     * list object.
     */
    private List<UserListBean.UserList.UserListDetail> userList = new ArrayList<>();
    /**
     * Holds the business results for type 103. Like the other result lists it is mutated in place,
     * because businessAdapter is built on it once and afterwards only notified.
     */
    private List<BusinessBean.Business.BusinessList> businessList = new ArrayList<>();
    /**
     * Shared by compressor (100), dryer (115) and dew-point (117) results. The click listeners
     * index into it by row position, so its order must match what the adapter shows.
     */
    private List<AirListBean.AirList.AirListDetail> airList = new ArrayList<>();
    /**
     * Shared by flow meter (101) and pressure transmitter (116) results, both shown through
     * flowMeterAdapter.
     */
    private List<FlowListBean.FlowList.FlowListDetail> flowList = new ArrayList<>();
    /**
     * Holds the contact results for type 102, appended page by page while isLoadingMore is true.
     */
    private List<ContactsBean.ContactsList.ContactsInfo> contactsList = new ArrayList<>();
    // 配机成员列表
    private ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> employeeList;
    // 压缩机品牌列表
    private ArrayList<AddAirDeviceBean.AddFlowDevice.Brands> airBrandList;
    // 压缩机型号列表
    private ArrayList<AirModleBean.AirModle> airModelList;
    // 电能表品牌列表
    private ArrayList<ElectricityBrandRespBean.DataBean> electricityBrandList;
    // 电能表型号列表
    private ArrayList<ElectricityModelRespBean.DataBean> electricityModelList;
    // 筛选结果：配机成员列表
    private ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> filteredEmployees;
    // 筛选结果：压缩机品牌列表
    private ArrayList<AddAirDeviceBean.AddFlowDevice.Brands> filteredAirBrands;
    // 筛选结果：压缩机型号列表
    private ArrayList<AirModleBean.AirModle> filteredAirModels;
    // 筛选结果：电能表品牌列表
    private ArrayList<ElectricityBrandRespBean.DataBean> filteredElectricityBrands;
    // 筛选结果：电能表型号列表
    private ArrayList<ElectricityModelRespBean.DataBean> filteredElectricityModels;
    /**
     * Each list adapter is created on the first non-empty reply, with the matching list field, and
     * reused after that. Later pages only call notifyDataSetChanged or update, which relies on the
     * shared list having been changed in place.
     */
    private UserManageItemAdapter userAdapter;
    private BusinessItemAdapter businessAdapter;
    private AirItemAdapter airAdapter;
    private FlowMeterItemAdapter flowMeterAdapter;
    private ContactsAdapter contactsAdapter;
    /**
     * Unlike the other adapters, this one is built on the reply's own list rather than on a field.
     * searchElectricity appends to it and reads rows back through getLists().
     */
    private ElectricitySelectAdapter electricityAdapter;
    // 能源标准
    private ArrayList<EnergyListBean.DataBean.ListBean> energyList = new ArrayList<>();
    /**
     * The last parsed energy reply. handleEnergyResult reads its count and list right after
     * parsing.
     */
    private EnergyListBean energyBean;
    /**
     * Created on the first non-empty energy page. After that it is refreshed with
     * update(energyList).
     */
    private EnergyListAdapter energyAdapter;
    // 能源体系
    private EnergySystemListBean energySystemBean;
    /**
     * Created on the first non-empty energy system page. After that it is refreshed with
     * update(energySystemList).
     */
    private EnergySystemListAdapter energySystemAdapter;
    /**
     * Filled from the reply's item field rather than a list field. handleEnergySystemResult clears
     * it itself when the reply is not a load-more page.
     */
    private ArrayList<EnergySystemListBean.DataBean.ItemBean> energySystemList = new ArrayList<>();
    // 能源站
    private ArrayList<StationListBean.StationData.StationList> stationList = new ArrayList<>();
    /**
     * The last parsed station reply, read right after parsing for count and list.
     */
    private StationListBean stationBean;
    /**
     * Created on the first non-empty station page. After that it is refreshed with
     * update(stationList).
     */
    private StationListAdapter stationAdapter;
    // 知识库
    private List<KnowLibsBean.KnowLibsData.KnowLibsList> knowledgeList = new ArrayList<>();
    /**
     * Created on the first non-empty knowledge page over knowledgeList, and only notified after
     * that.
     */
    private KnowledgeAdapter knowledgeAdapter;

    // 除湿机ADAPTER
    private DryerItemAdapter dryerAdapter;

    /**
     * The order of steps matters here. setContentView and ViewUtils.inject must come before any
     * injected view is used, and initData must set searchType before setupListeners reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Fills every @ViewInject field from the layout that was just set.
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        // The loading overlay contains an animated view, which gets its gif resource here before
        // any search can show the overlay.
        CustomGifView loadingGif = (CustomGifView) loadingLayout
                .findViewById(R.id.home_loading_gif);
        loadingGif.setMovieResource(R.drawable.loading_gif);
        // The custom action bar is initialised with this activity and given the search title from
        // resources.
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.search));
        // It may start a search at once if a keyWords extra was passed. That search runs before
        // the button listeners exist, which is fine because performSearch does not depend on them.
        initData();
        setupListeners();
    }

    /**
     * Paired with the MobclickAgent.onPause call below, so the analytics library sees when this
     * screen becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Closes the analytics session opened in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Binds the search button for the current searchType. Every branch except 104 simply calls
     * performSearch with that same value; 104 filters employees directly. It also binds the retry
     * button. Nothing is bound when searchType is outside 100 to 118.
     */
    private void setupListeners() {
        // Each branch passes its own constant, which equals the searchType field at this point, so
        // performSearch receives the same value that the refresh and load-more switches use later.
        if (searchType == 100) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performSearch(100);
                }
            });
        } else if (searchType == 101) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performSearch(101);
                }
            });
        } else if (searchType == 102) {
            // 联系人搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(102);
                }
            });
        } else if (searchType == 103) {
            // 商机搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(103);
                }
            });
        } else if (searchType == 104) {
            // 配机成员搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Empty or whitespace-only input is refused with a search_hint toast, and no
                    // filtering happens.
                    if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                        Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                    } else {
                        // Hides the soft keyboard so the filtered list is not covered.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        // The overlay is shown here and then hidden again at the start of
                        // filterEmployees. The filter runs synchronously, so the overlay has no
                        // time to appear.
                        loadingLayout.setVisibility(View.VISIBLE);
                        filterEmployees(searchInput.getText().toString().trim());
                    }
                }

            });
        } else if (searchType == 105) {
            // 用户管理搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(105);
                }
            });
        } else if (searchType == 106) {
            // 压缩机品牌搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(106);
                }
            });
        } else if (searchType == 107) {
            // 压缩机型号搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(107);
                }
            });
        } else if (searchType == 108) {
            // 电力仪表搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(108);
                }
            });
        } else if (searchType == 109) {
            // 电能表品牌搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(109);
                }
            });
        } else if (searchType == 110) {
            // 电能表型号搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(110);
                }
            });
        } else if (searchType == 111) {
            // 能源搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(111);
                }
            });
        } else if (searchType == 112) {
            // 潜在用户的客户列表搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(112);
                }
            });
        } else if (searchType == 113) {
            // 能源站列表搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(113);
                }
            });
        } else if(searchType == 114){
            //知识库搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(114);
                }
            });
        }else if (searchType == 115) {
            // 除湿机搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(115);
                }
            });
        } else if (searchType == 116) {
            // 压力变送器搜索
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    performSearch(116);
                }
            });
        } else if (searchType == 117) {
            // 露点仪表搜索
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performSearch(117);
                }
            });
        } else if (searchType == 118) {
            // 能源体系列表搜索
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performSearch(118);
                }
            });
        }
        // Retry reruns performSearch for the current type, which checks the network again. There
        // is no case for 104, so for that type, or for any unknown type, tapping retry does
        // nothing.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (searchType) {
                    case 100:
                        performSearch(100);
                        break;
                    case 101:
                        performSearch(101);
                        break;
                    case 102:
                        performSearch(102);
                        break;
                    case 103:
                        performSearch(103);
                        break;
                    case 105:
                        performSearch(105);
                        break;
                    case 106:
                        performSearch(106);
                        break;
                    case 107:
                        performSearch(107);
                        break;
                    case 108:
                        performSearch(108);
                        break;
                    case 109:
                        performSearch(109);
                        break;
                    case 110:
                        performSearch(110);
                        break;
                    case 111:
                        performSearch(111);
                        break;
                    case 112:
                        performSearch(112);
                        break;
                    case 113:
                        performSearch(113);
                        break;
                    case 114:
                        performSearch(114);
                        break;
                    case 115:
                        performSearch(115);
                        break;
                    case 116:
                        performSearch(116);
                        break;
                    case 117:
                        performSearch(117);
                        break;
                    case 118:
                        performSearch(118);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Common entry point for the search button, the retry button and an initial keyword. It
     * refuses blank input, hides the keyboard, checks the network, resets currentPage and usually
     * the type's list, and then calls the per-type search. The parameter hides the field of the
     * same name, but callers always pass the field's current value.
     */
    private void performSearch(int searchType) {
        // Clearing both flags marks a fresh search. The callback then replaces the list instead of
        // appending to it, and an empty reply shows the empty view rather than the no_more_data
        // toast.
        isLoadingMore = false;
        isRefreshing = false;

        // There is no case for 104 here, so an initial keyWords extra with search_type 104 fills
        // the box but does not filter until the button is tapped.
        switch (searchType) {

            // 搜索知识库
            case 114:
                // The same guard opens every case: a blank trimmed keyword only shows a
                // search_hint toast and leaves the current results on screen.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                }else{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // The network is checked before any request. If there is none, the no-network
                    // panel with its retry button replaces the loading overlay and nothing is
                    // sent.
                    if(NetworkUtils.isNetworkAvailable(SearchActivity.this)){
                        currentPage = 1;
                        knowledgeList.clear();
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        searchKnowledge(searchInput.getText().toString().trim());
                    }else{
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // The local filters 106, 107, 109 and 110 also go through the network check. Without a
            // connection they show the no-network panel even though the filter itself needs no
            // request.
            case 110:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        // Resetting the page has no effect on the local filters, because they
                        // never read currentPage.
                        currentPage = 1;
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        filterElectricityModels(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 109:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        filterElectricityBrands(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Electricity searches do not clear a list here. searchElectricity decides from
            // currentPage whether to replace or append the adapter's rows.
            case 108:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        searchElectricity(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 107:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        filterAirModels(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 106:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        filterAirBrands(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // 压缩机搜索
            case 100:
                // A compressor search clears airList before the request, so the previous results
                // are gone even if the reply later fails. The callback clears the list again when
                // the reply is not a load-more page.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        noNetLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        currentPage = 1;
                        airList.clear();
                        searchAirDevices(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // 流量计搜索
            case 101:
                // Here the page and the list are reset before the network check, so flowList is
                // emptied even when the request is not sent.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    currentPage = 1;
                    flowList.clear();
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        noNetLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        searchFlowMeters(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // 联系人搜索
            case 102:
                // A contact search resets the page and contactsList only after the network check
                // has passed.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        currentPage = 1;
                        contactsList.clear();
                        searchContacts(searchInput.getText().toString()
                                .trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // 商机搜索
            case 103:
                // A business search hides the no-network panel before showing the overlay, then
                // clears businessList and starts again from page 1.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        noNetLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        currentPage = 1;
                        businessList.clear();
                        searchBusiness(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // 用户管理搜索
            case 105:
                // A user search sends userLevel together with the keyword. userLevel was set once
                // in initData from user_level or add_user_type.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        userList.clear();
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        searchUsers(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // 能源搜索
            case 111:
                // An energy search clears energyList and shows the overlay before the request.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        energyList.clear();
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        searchEnergy(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // 潜在用户搜索
            case 112:
                // Same path as 105: both call searchUsers. Only the userLevel and the click
                // behaviour chosen from it differ between them.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        userList.clear();
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        searchUsers(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            //能源站列表
            case 113:
                // A station search clears stationList before the request. handleStationResult also
                // clears it unless isLoadingMore is set.
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        stationList.clear();
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        searchStations(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Dryer results share airList with compressors and dew points, so that list is cleared
            // here too.
            case 115:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        noNetLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        currentPage = 1;
                        airList.clear();
                        searchDryers(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Pressure transmitter results share flowList with flow meters, so that list is
            // cleared before the request.
            case 116:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        noNetLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        currentPage = 1;
                        flowList.clear();
                        searchPressureTransmitters(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Dew-point results use airList and dryerAdapter, the same pair as dryers.
            case 117:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        noNetLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        currentPage = 1;
                        airList.clear();
                        searchDewPoints(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // This case clears energyList, while handleEnergySystemResult clears energySystemList
            // on its own when the reply is not a load-more page.
            case 118:
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        currentPage = 1;
                        energyList.clear();
                        loadingLayout.setVisibility(View.VISIBLE);
                        noNetLayout.setVisibility(View.GONE);
                        searchEnergySystems(searchInput.getText().toString().trim());
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        noNetLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts page and kw to the library list endpoint through HttpHelper.postRequest and handles
     * the reply inline. Unlike most searches, the page parameter is named page here. A null common
     * header is ignored, and codes other than 0 and 404 only hide the overlay.
     */
    private void searchKnowledge(String keyword){
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("page", String.valueOf(currentPage));
        bodyParams.put("kw", String.valueOf(keyword));
        HttpHelper.postRequest(SearchActivity.this, ApiEndpoints.baseUrl + ApiEndpoints.libraryList, bodyParams, 0, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                // The overlay is hidden before parsing, so it goes away even if the reply carries
                // an error code.
                loadingLayout.setVisibility(View.GONE);
                CommonRespBean checkResult = JSON.parseObject(response, CommonRespBean.class);
                if (checkResult != null) {
                    // 成功获取知识库列表 业务处理
                    if (checkResult.code == 0) {
                        // The reply is parsed twice: first into CommonRespBean to read the code,
                        // then into KnowLibsBean only when the code is 0.
                        KnowLibsBean libsBean = JSON.parseObject(response, KnowLibsBean.class);
                        // 有下一页数据
                        if (libsBean.data.total > 10) {
                            // More than 10 matches switches load-more on. For example, a total of
                            // 25 enables it and a total of 10 disables it.
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        // A first page or a refresh replaces the visible rows; a load-more page is
                        // added after the rows already shown.
                        if (!isLoadingMore) {
                            knowledgeList.clear();
                        }
                        // 没有数据可加载
                        if (libsBean.data.list.size() > 0) {
                            // The list is shown and the empty view hidden before the rows are
                            // added, so a search that follows an empty one shows its results.
                            resultList.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            knowledgeList.addAll(libsBean.data.list);
                            // The adapter is built once on knowledgeList. Later pages only notify
                            // it, because the same list object was changed.
                            if (knowledgeAdapter == null) {
                                knowledgeAdapter = new KnowledgeAdapter(SearchActivity.this, knowledgeList);
                                resultList.setAdapter(knowledgeAdapter);
                            } else {
                                knowledgeAdapter.notifyDataSetChanged();
                            }
                            // The listener is set again on every non-empty page. It reads
                            // knowledgeList by row position and passes that row's id as lib_id to
                            // LibraryDetailActivity.
                            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(SearchActivity.this, LibraryDetailActivity.class);
                                    intent.putExtra("lib_id", knowledgeList.get(position).id);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // An empty load-more page past page 1 means the results are used up:
                            // it shows a toast, closes the footer and stops further load-more. An
                            // empty first page shows the empty view instead.
                            if (isLoadingMore && currentPage > 1) {
                                Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                refreshLayout.finishLoadmore();
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                resultList.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (checkResult.code == 404) {
                        // Code 404 shows the server's msg, clears the stored mobile value, opens
                        // LoginActivity and finishes this screen, so the search stack is left.
                        Toast.makeText(SearchActivity.this,
                                checkResult.msg,
                                Toast.LENGTH_SHORT).show();
                        // 退出登录
                        PrefsUtils.putValue(
                                SearchActivity.this, "mobile", "");
                        Intent loginIntent = new Intent(
                                SearchActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                }
            }

            @Override
            public void error(int errorCode) {
                // Both error and failure only hide the overlay. The list keeps whatever it showed
                // before, and no no-network panel appears.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * 搜索能源站
     *
     * @param keyword
     */
    private void searchStations(String keyword) {
        // Posts currentPage and kw to the station/list endpoint through postRequestWithCallback2.
        // All parsing and list handling happen in handleStationResult.
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("kw", keyword);

        HttpHelper.postRequestWithCallback2(SearchActivity.this,
                ApiEndpoints.baseUrl + "station/list?",
                bodyParams, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int requestCode, String response) {
                        loadingLayout.setVisibility(View.GONE);
                        // A successful reply shows the connection works, so a no-network panel
                        // left from an earlier attempt is hidden.
                        if (noNetLayout.getVisibility() == View.VISIBLE) {
                            noNetLayout.setVisibility(View.GONE);
                        }
                        handleStationResult(response);
                    }

                    @Override
                    public void error(HttpException e) {
                        loadingLayout.setVisibility(View.GONE);
                        // A zero exception code hides the list and shows the no-network panel with
                        // retry. Any other code only shows a net_wrong toast and keeps the current
                        // list.
                        if (e.getExceptionCode() == 0) {
                            resultList.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Parses the common header first to branch on the code, and parses the full StationListBean
     * only when the code is 0. Code 10 shows the empty view, 404 logs out, and any other code
     * shows the server's msg as a toast. It assumes the reply parses to a non-null header.
     */
    private void handleStationResult(String response) {
        CommonRespBean checkResult = JSON.parseObject(response, CommonRespBean.class);
        // 成功获取能源站列表 业务处理
        if (checkResult.code == 0) {
            // The parsed bean is kept in stationBean, and this reply's count and list are read
            // from it immediately.
            stationBean = JSON.parseObject(response, StationListBean.class);
            // 有下一页数据
            if (stationBean.data.count > 10) {
                // A count above 10 switches load-more on. For example, a count of 12 enables it
                // and a count of 7 disables it.
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
            if (!isLoadingMore) {
                stationList.clear();
            }
            // 没有数据可加载
            if (stationBean.data.list.size() > 0) {
                // Visibility is only changed when needed, so the empty view is hidden and the list
                // shown again after an earlier empty search.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (resultList.getVisibility() == View.GONE) {
                    resultList.setVisibility(View.VISIBLE);
                }
                stationList.addAll(stationBean.data.list);
                // The first page builds the adapter on stationList. Later pages pass the same list
                // instance to update.
                if (stationAdapter == null) {
                    stationAdapter = new StationListAdapter(this, stationList);
                    resultList.setAdapter(stationAdapter);
                } else {
                    stationAdapter.update(stationList);
                }
                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(SearchActivity.this, StationDetailActivity.class);
                        // The id is converted with Integer.valueOf before being sent under
                        // flow_detai_id. The fixed from and is_detect values are passed on
                        // unchanged.
                        intent.putExtra("flow_detai_id", Integer.valueOf(stationList.get(position).id));
                        intent.putExtra("from", 3);
                        intent.putExtra("is_detect", 1);
                        startActivity(intent);
                    }
                });
            } else {
                // Same end-of-results rule as the other searches: an empty page past page 1 during
                // load-more shows a toast and stops load-more.
                if (isLoadingMore && currentPage > 1) {
                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    resultList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (checkResult.code == 10) {
            // Code 10 is treated as an empty result. The list and the no-network panel are hidden
            // and the empty view is shown.
            resultList.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (checkResult.code == 404) {
            // Code 404 clears the stored mobile value and returns to LoginActivity, finishing this
            // screen.
            Toast.makeText(SearchActivity.this,
                    checkResult.msg,
                    Toast.LENGTH_SHORT).show();
            // 退出登录
            PrefsUtils.putValue(
                    SearchActivity.this, "mobile", "");
            Intent loginIntent = new Intent(
                    SearchActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        } else {
            // Any other non-zero code shows the server's msg and leaves the current views
            // unchanged.
            Toast.makeText(SearchActivity.this,
                    checkResult.msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 搜索能源标准
     *
     * @param keyword
     */
    private void searchEnergy(String keyword) {
        // Posts currentPage and kw to the Energyefficiency/list endpoint. The reply goes to
        // handleEnergyResult, and errors are handled as in searchStations.
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("kw", keyword);

        HttpHelper.postRequestWithCallback2(SearchActivity.this,
                ApiEndpoints.baseUrl + "Energyefficiency/list?",
                bodyParams, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int requestCode, String response) {
                        loadingLayout.setVisibility(View.GONE);
                        // A no-network panel left from an earlier failed attempt is hidden once a
                        // reply arrives.
                        if (noNetLayout.getVisibility() == View.VISIBLE) {
                            noNetLayout.setVisibility(View.GONE);
                        }
                        handleEnergyResult(response);
                    }

                    @Override
                    public void error(HttpException e) {
                        loadingLayout.setVisibility(View.GONE);
                        // A zero exception code shows the no-network panel; other codes only show
                        // a net_wrong toast.
                        if (e.getExceptionCode() == 0) {
                            resultList.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Works like handleStationResult but for energy standards. It branches on the common code,
     * appends or replaces energyList, and opens EnergyDetailActivity with the tapped row's id.
     */
    private void handleEnergyResult(String response) {
        CommonRespBean checkResult = JSON.parseObject(response, CommonRespBean.class);
        // 成功获取能源列表 业务处理
        if (checkResult.code == 0) {
            // Kept in energyBean; only its count and list are read below.
            energyBean = JSON.parseObject(response, EnergyListBean.class);
            // 有下一页数据
            if (energyBean.data.count > 10) {
                // A count above 10 means there is more than one page. A count of 11 enables
                // load-more.
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
            if (!isLoadingMore) {
                // When the reply is not a load-more page, the list is cleared here as well as in
                // performSearch, because a refresh reaches this point without going through
                // performSearch.
                energyList.clear();
            }
            // 没有数据可加载
            if (energyBean.data.list.size() > 0) {
                // The empty view and the list swap visibility only when they are in the wrong
                // state.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (resultList.getVisibility() == View.GONE) {
                    resultList.setVisibility(View.VISIBLE);
                }
                energyList.addAll(energyBean.data.list);
                // The adapter is built on energyList once. Later replies call update with the same
                // list.
                if (energyAdapter == null) {
                    energyAdapter = new EnergyListAdapter(this, energyList);
                    resultList.setAdapter(energyAdapter);
                } else {
                    energyAdapter.update(energyList);
                }
                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(SearchActivity.this, EnergyDetailActivity.class);
                        // Passes only the row's id as energy_id. Rows are found by position in
                        // energyList.
                        intent.putExtra("energy_id", energyList.get(position).id);
                        startActivity(intent);
                    }
                });
            } else {
                // During load-more past page 1, an empty reply ends paging with a no_more_data
                // toast.
                if (isLoadingMore && currentPage > 1) {
                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    resultList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (checkResult.code == 10) {
            // Code 10 shows the empty view and hides the list and the no-network panel.
            resultList.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (checkResult.code == 404) {
            // Code 404 logs out by clearing the stored mobile value and opening LoginActivity.
            Toast.makeText(SearchActivity.this,
                    checkResult.msg,
                    Toast.LENGTH_SHORT).show();
            // 退出登录
            PrefsUtils.putValue(
                    SearchActivity.this, "mobile", "");
            Intent loginIntent = new Intent(
                    SearchActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        } else {
            // Any other code shows the server's message without changing the views.
            Toast.makeText(SearchActivity.this,
                    checkResult.msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 搜索客户信息
     *
     * @param keyword
     */
    private void searchUsers(String keyword) {
        // Sends userlevel, kw and currentPage to the user list endpoint and handles the reply
        // inline. Types 105 and 112 both call it, so the click behaviour depends on the
        // is_to_select extra and on userLevel rather than on searchType.
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("userlevel", String.valueOf(userLevel));
        bodyParams.put("kw", keyword);
        bodyParams.put("currentPage", String.valueOf(currentPage));

        HttpHelper.postRequestWithCallback2(SearchActivity.this,
                ApiEndpoints.baseUrl + ApiEndpoints.userList,
                bodyParams, 0, new HttpCallBackListener2() {

                    @Override
                    public void success(int requestCode, String response) {
                        // The overlay is hidden before the code check, so every reply clears it.
                        loadingLayout.setVisibility(View.GONE);
                        CommonRespBean checkResult = JSON
                                .parseObject(response, CommonRespBean.class);
                        // Code 0 goes on to full parsing, 404 logs out, and any other code shows
                        // msg.
                        if (checkResult.code == 0) {
                            // 成功获取用户列表 业务处理
                            UserListBean userListBean = JSON.parseObject(response,
                                    UserListBean.class);
                            // 有下一页数据
                            if (userListBean.data.total > 10) {
                                // A total above 10 enables load-more. For example, a total of 30
                                // enables it and a total of 9 disables it.
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            if (!isLoadingMore) {
                                // A refresh or a new search drops the old rows before the reply's
                                // rows are added.
                                userList.clear();
                            }
                            // 没有数据可加载
                            if (userListBean.data.list.size() > 0) {
                                // Shows the list before adding the rows, so results appear after
                                // an earlier empty view.
                                resultList.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                                userList.addAll(userListBean.data.list);
                                // The adapter is built on userList once and only notified after
                                // that, because userList changes in place.
                                if (userAdapter == null) {
                                    userAdapter = new UserManageItemAdapter(SearchActivity.this, userList);
                                    resultList.setAdapter(userAdapter);
                                } else {
                                    userAdapter.notifyDataSetChanged();
                                }
                                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Reads is_to_select directly from the Intent, separately
                                        // from forSelect. When it is set, the chosen id and
                                        // username go back with result code 100 and the screen
                                        // finishes.
                                        if (getIntent().getBooleanExtra("is_to_select", false)) {
                                            Intent intent = new Intent();
                                            intent.putExtra("user_id", userList.get(position).id);
                                            intent.putExtra("user_name", userList.get(position).username);
                                            setResult(100, intent);
                                            finish();
                                        } else {
                                            // Level 4 rows open PotentialDetailActivity with the
                                            // id and username. All other levels open
                                            // CustomerDetailActivity with just the id.
                                            if (userLevel == 4) {
                                                // 跳转潜在用户详情
                                                Intent intent = new Intent(SearchActivity.this, PotentialDetailActivity.class);
                                                intent.putExtra("potential_id", userList.get(position).id);
                                                intent.putExtra("potential_name", userList.get(position).username);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(SearchActivity.this, CustomerDetailActivity.class);
                                                intent.putExtra("user_id", userList.get(position).id);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // An empty page during load-more past page 1 closes the footer and
                                // turns load-more off.
                                if (isLoadingMore && currentPage > 1) {
                                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    resultList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (checkResult.code == 404) {
                            // Code 404 shows msg, clears the stored mobile value and returns to
                            // LoginActivity.
                            Toast.makeText(SearchActivity.this,
                                    checkResult.msg,
                                    Toast.LENGTH_SHORT).show();
                            // 退出登录
                            PrefsUtils.putValue(
                                    SearchActivity.this, "mobile", "");
                            Intent loginIntent = new Intent(
                                    SearchActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        } else {
                            // Any other non-zero code shows the server's message only.
                            Toast.makeText(SearchActivity.this,
                                    checkResult.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException e) {
                        // Unlike the station and energy searches, a zero exception code here hides
                        // the list but does not show the no-network panel. Other codes show a
                        // net_wrong toast.
                        if (e.getExceptionCode() == 0) {
                            resultList.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 搜索配机成员信息
     *
     * @param keyword
     */
    private void filterEmployees(String keyword) {
        // Filters the employees passed in through the Intent with a case-sensitive substring match
        // on name. For example, keyword "ab" matches "xaby" but not "AB". Refresh and load-more
        // are switched off because there is no page to fetch. The result list is rebuilt from
        // scratch on every call.
        filteredEmployees = new ArrayList<>();
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        // employeeList must be non-null, and so must each name, because size and contains are
        // called on them.
        for (int i = 0; i < employeeList.size(); i++) {
            if (employeeList.get(i).name.contains(keyword)) {
                filteredEmployees.add(employeeList.get(i));
            }
        }

        // An empty match shows the empty view; any match shows the list.
        if (filteredEmployees.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            // A new adapter is built for every filter and replaces whatever adapter the list had
            // before.
            EmployeeAdapter adapter = new EmployeeAdapter(this, filteredEmployees);
            resultList.setAdapter(adapter);
            // The listener reads filteredEmployees by position, so it always refers to the rows of
            // the adapter built just above.
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // With forSelect set, the chosen staff entry is returned under "staff" with
                    // RESULT_OK and the screen finishes. Without it, the entry is passed to
                    // EmployeeDetailActivity.
                    if (forSelect) {
                        Intent intent = new Intent(SearchActivity.this,
                                ModBusinessActivity.class);
                        Bundle bundle = new Bundle();
                        // The cast holds because the list was read with
                        // getParcelableArrayListExtra, which requires its element type to be
                        // Parcelable.
                        bundle.putParcelable("staff", (Parcelable) filteredEmployees.get(position));
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SearchActivity.this,
                                EmployeeDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("staff", (Parcelable) filteredEmployees.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            });
        } else {
            resultList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 搜索商机列表
     *
     * @param keyword
     */
    private void searchBusiness(String keyword) {
        // Sends page, businessType and kw to the business list endpoint. The reply's total decides
        // load-more, and the list is replaced or appended according to isLoadingMore.
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("page", String.valueOf(currentPage));
        bodyParams.put("businessType", String.valueOf(businessType));
        bodyParams.put("kw", keyword);

        HttpHelper.postRequestWithCallback2(SearchActivity.this,
                ApiEndpoints.baseUrl + ApiEndpoints.businessList,
                bodyParams, 0, new HttpCallBackListener2() {

                    @Override
                    public void success(int requestCode, String response) {
                        // The overlay is hidden as soon as any reply arrives.
                        loadingLayout.setVisibility(View.GONE);
                        CommonRespBean checkResult = JSON
                                .parseObject(response, CommonRespBean.class);
                        if (checkResult.code == 0) {
                            // 成功获取商机列表 业务处理
                            BusinessBean businessBean = JSON.parseObject(response,
                                    BusinessBean.class);
                            // 有下一页数据
                            if (businessBean.data.total > 10) {
                                // A total above 10 enables load-more. For example, a total of 14
                                // enables it and a total of 10 disables it.
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            if (!isLoadingMore) {
                                // Old rows are dropped unless this reply is a load-more page.
                                businessList.clear();
                            }
                            // 没有数据可加载
                            if (businessBean.data.list.size() > 0) {
                                // The empty view is hidden and the list shown before the new rows
                                // are added.
                                noDataLayout.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                businessList.addAll(businessBean.data.list);
                                // The adapter is built once on businessList and only notified
                                // after that.
                                if (businessAdapter == null) {
                                    businessAdapter = new BusinessItemAdapter(SearchActivity.this, businessList);
                                    resultList.setAdapter(businessAdapter);
                                } else {
                                    businessAdapter.notifyDataSetChanged();
                                }
                                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Passes the row's id, customer id (cid), company name and
                                        // the screen's businessType on to BusinessDetaiActivity.
                                        Intent intent = new Intent(SearchActivity.this, BusinessDetaiActivity.class);
                                        intent.putExtra("business_id", businessList.get(position).id);
                                        intent.putExtra("customer_id", businessList.get(position).cid);
                                        intent.putExtra("business_cName", businessList.get(position).companyName);
                                        intent.putExtra("business_type", businessType);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // An empty page during load-more past page 1 ends paging with a
                                // toast.
                                if (isLoadingMore && currentPage > 1) {
                                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    resultList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Any non-zero code, 404 included, only shows the server's msg; this
                            // method has no logout branch.
                            Toast.makeText(SearchActivity.this,
                                    checkResult.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException e) {
                        // A zero exception code is silent here. Other codes show a net_wrong
                        // toast, and the overlay is hidden in both cases.
                        if (e.getExceptionCode() != 0) {
                            Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 筛选压缩机品牌
     *
     * @param keyword
     */
    private void filterAirBrands(String keyword) {
        // Filters the compressor brands passed in through the Intent with a case-sensitive
        // substring match on brand_name. Refresh and load-more are disabled because everything is
        // already in memory. airBrandList and each brand_name must be non-null.
        filteredAirBrands = new ArrayList<>();
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        for (int i = 0; i < airBrandList.size(); i++) {
            if (airBrandList.get(i).brand_name.contains(keyword)) {
                filteredAirBrands.add(airBrandList.get(i));
            }
        }

        // No match shows the empty view; otherwise a new AirBrandSearchAdapter replaces the list's
        // adapter.
        if (filteredAirBrands.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            AirBrandSearchAdapter adapter = new AirBrandSearchAdapter(this, filteredAirBrands);
            resultList.setAdapter(adapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent();
                    // Returns the whole brand object as a Serializable under "brand" with
                    // RESULT_OK and finishes. The cast relies on the elements having been
                    // serialized with the list they arrived in.
                    intent.putExtra("brand", (Serializable) filteredAirBrands.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            resultList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 筛选压缩机型号
     *
     * @param keyword
     */
    private void filterAirModels(String keyword) {
        // Same synchronous filter over the compressor models passed in through the Intent,
        // matching model_name case-sensitively. For example, keyword "75" matches "GA75" and
        // "75-P".
        filteredAirModels = new ArrayList<>();
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        for (int i = 0; i < airModelList.size(); i++) {
            if (airModelList.get(i).model_name.contains(keyword)) {
                filteredAirModels.add(airModelList.get(i));
            }
        }

        // No match shows the empty view; otherwise a fresh AirModelSearchAdapter is set.
        if (filteredAirModels.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            AirModelSearchAdapter adapter = new AirModelSearchAdapter(this, filteredAirModels);
            resultList.setAdapter(adapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent();
                    // Returns the chosen model as a Serializable under "airModel" with RESULT_OK
                    // and closes the screen.
                    intent.putExtra("airModel", (Serializable) filteredAirModels.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            resultList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化参数与加载更多刷新数据
     */
    private void initData() {
        // Reads every option from the Intent and from preferences, may start a search for a passed
        // keyword, and configures refresh, load-more and the back button. It must run before
        // setupListeners, which branches on the searchType set here.
        backButton.setVisibility(View.VISIBLE);
        userId = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        // Any missing int extra defaults to 0. A searchType of 0 matches no branch anywhere, so
        // the screen then only shows the input box.
        searchType = getIntent().getIntExtra("search_type", 0);
        businessType = getIntent().getIntExtra("business_type", 0);
        addUserType = getIntent().getIntExtra("add_user_type", 0);
        userLevel = getIntent().getIntExtra("user_level", 0);
        // Example: add_user_type 1 forces userLevel to 2, add_user_type 5 forces it to 3, and
        // add_user_type 0 keeps the user_level extra.
        if (addUserType != 0) {
            if (addUserType == 1) {
                userLevel = 2;
            } else {
                userLevel = 3;
            }
        }
        businessId = getIntent().getIntExtra("business_id", 0);
        forSelect = getIntent().getBooleanExtra("for_sel", false);
        fromCustomer = getIntent().getBooleanExtra("from_customer", false);
        customerId = getIntent().getIntExtra("user_id", 0);
        // These list extras may be null when the caller did not pass them. Only the filter for the
        // matching type reads them, so each type needs only its own list.
        employeeList = getIntent().getParcelableArrayListExtra("employee_list");
        airBrandList = (ArrayList<AddAirDeviceBean.AddFlowDevice.Brands>) getIntent().getSerializableExtra("airBrandList");
        airModelList = (ArrayList<AirModleBean.AirModle>) getIntent().getSerializableExtra("airModelList");
        electricityBrandList = (ArrayList<ElectricityBrandRespBean.DataBean>) getIntent().getSerializableExtra("electricityBrandList");
        electricityModelList = (ArrayList<ElectricityModelRespBean.DataBean>) getIntent().getSerializableExtra("electricityModelList");
        // 关键字搜索
        if (!TextUtils.isEmpty(getIntent().getStringExtra("keyWords"))) {
            // A keyWords extra fills the box, puts the cursor after the last character (a
            // five-letter keyword sets it at 5) and runs the search at once.
            searchInput.setText(getIntent()
                    .getStringExtra("keyWords"));
            // 定义光标位置
            searchInput.setSelection(getIntent().getStringExtra("keyWords")
                    .length());
            // Runs before the refresh header, footer and listeners below are set up.
            performSearch(searchType);
        } else {
            // Without a keyword, the box takes focus and the window asks for the soft keyboard to
            // stay visible, so the user can type straight away.
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            // 默认显示键盘
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // The classic header draws pull-to-refresh. setEnableAutoLoadmore lets the layout start a
        // load-more when the list is scrolled to its end.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new FalsifyFooter(this));
        refreshLayout.setEnableAutoLoadmore(true);
        // Pull-to-refresh reruns the current type from page 1 without going through performSearch.
        // The input is not checked for blank text, and the list is not cleared first; the callback
        // clears it because isLoadingMore is false.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                isLoadingMore = false;
                // Without a network, only a net_wrong toast appears, and currentPage keeps its old
                // value.
                if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                    currentPage = 1;
                    switch (searchType) {
                        case 100:
                            searchAirDevices(searchInput.getText().toString().trim());
                            break;
                        case 101:
                            searchFlowMeters(searchInput.getText().toString().trim());
                            break;
                        case 102:
                            searchContacts(searchInput.getText().toString().trim());
                            break;
                        case 103:
                            searchBusiness(searchInput.getText().toString().trim());
                            break;
                        case 105:
                            searchUsers(searchInput.getText().toString().trim());
                            break;
                        case 106:
                            filterAirBrands(searchInput.getText().toString().trim());
                            break;
                        case 107:
                            filterAirModels(searchInput.getText().toString().trim());
                            break;
                        case 108:
                            searchElectricity(searchInput.getText().toString().trim());
                            break;
                        case 109:
                            filterElectricityBrands(searchInput.getText().toString().trim());
                            break;
                        case 110:
                            filterElectricityModels(searchInput.getText().toString().trim());
                            break;
                        case 111:
                            searchEnergy(searchInput.getText().toString().trim());
                            break;
                        case 112:
                            searchUsers(searchInput.getText().toString().trim());
                            break;
                        case 113:
                            searchStations(searchInput.getText().toString().trim());
                            break;
                        case 114:
                            searchKnowledge(searchInput.getText().toString().trim());
                            break;
                        case 115:
                            searchDryers(searchInput.getText().toString().trim());
                            break;
                        case 116:
                            searchPressureTransmitters(searchInput.getText().toString().trim());
                            break;
                        case 117:
                            searchDewPoints(searchInput.getText().toString().trim());
                            break;
                        case 118:
                            searchEnergySystems(searchInput.getText().toString().trim());
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The header is closed after a fixed 1300 ms rather than when the reply arrives,
                // so a slow reply can land after the spinner has gone.
                resultList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });

        // Load-more raises currentPage before the request, for example from 2 to 3, and sets
        // isLoadingMore so the reply is appended. Without a network the page is not raised.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                    currentPage += 1;
                    switch (searchType) {
                        case 100:
                            searchAirDevices(searchInput.getText().toString().trim());
                            break;
                        case 101:
                            searchFlowMeters(searchInput.getText().toString().trim());
                            break;
                        case 102:
                            searchContacts(searchInput.getText().toString().trim());
                            break;
                        case 103:
                            searchBusiness(searchInput.getText().toString().trim());
                            break;
                        case 105:
                            searchUsers(searchInput.getText().toString().trim());
                            break;
                        case 106:
                            filterAirBrands(searchInput.getText().toString().trim());
                            break;
                        case 107:
                            filterAirModels(searchInput.getText().toString().trim());
                            break;
                        case 108:
                            searchElectricity(searchInput.getText().toString().trim());
                            break;
                        case 109:
                            filterElectricityBrands(searchInput.getText().toString().trim());
                            break;
                        case 110:
                            filterElectricityModels(searchInput.getText().toString().trim());
                            break;
                        case 111:
                            searchEnergy(searchInput.getText().toString().trim());
                            break;
                        case 112:
                            searchUsers(searchInput.getText().toString().trim());
                            break;
                        case 113:
                            searchStations(searchInput.getText().toString().trim());
                            break;
                        case 114:
                            searchKnowledge(searchInput.getText().toString().trim());
                            break;
                        case 115:
                            searchDryers(searchInput.getText().toString().trim());
                            break;
                        case 116:
                            searchPressureTransmitters(searchInput.getText().toString().trim());
                            break;
                        case 117:
                            searchDewPoints(searchInput.getText().toString().trim());
                            break;
                        case 118:
                            searchEnergySystems(searchInput.getText().toString().trim());
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // As with refresh, the footer is closed after a fixed 1300 ms. The callbacks also
                // close it themselves on an empty page.
                resultList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });

        // The back arrow only finishes this screen; no result is set.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });


    }

    /**
     * Posts currentPage and kw to the compressor list endpoint with the tag getAirDataByKeyWords.
     * cid is added only for a non-zero customerId. It uses HttpCallBackListener, whose error and
     * failure callbacks carry no exception and only hide the overlay.
     */
    private void searchAirDevices(String keyword) {
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("kw", keyword);
        if (customerId != 0) {
            bodyParams.put("cid", String.valueOf(customerId));
        }
        HttpHelper.postRequestWithTag(getApplicationContext(), "getAirDataByKeyWords", ApiEndpoints.baseUrl + ApiEndpoints.compressorList, bodyParams, 1, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                // The overlay is hidden first, so it disappears whatever the code turns out to be.
                loadingLayout.setVisibility(View.GONE);
                CommonRespBean checkResult = JSON
                        .parseObject(response, CommonRespBean.class);
                if (checkResult.code == 0) {
                    // 成功获取设备列表 业务处理
                    AirListBean airListBean = JSON.parseObject(response, AirListBean.class);
                    // 有下一页数据
                    if (airListBean.data.total > 10) {
                        // A total above 10 enables load-more. For example, a total of 11 enables
                        // it and a total of 10 disables it.
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                    // Old compressor rows are dropped unless this reply is a load-more page.
                    if (!isLoadingMore) {
                        airList.clear();
                    }
                    // 没有数据可加载
                    if (airListBean.data.list.size() > 0) {
                        // The empty view is hidden and the list shown before the rows are added.
                        noDataLayout.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        airList.addAll(airListBean.data.list);
                        // The adapter is built once on airList. Later pages only notify it, since
                        // airList changes in place.
                        if (airAdapter == null) {
                            airAdapter = new AirItemAdapter(SearchActivity.this, airList);
                            resultList.setAdapter(airAdapter);
                        } else {
                            airAdapter.notifyDataSetChanged();
                        }
                        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Returns device_id and device_name with RESULT_OK only when
                                // selecting for a caller that is not a customer screen. Otherwise
                                // the row opens AirDetailActivity.
                                if(forSelect && !fromCustomer){
                                    Intent intent = new Intent();
                                    intent.putExtra("device_id", airList.get(position).id);
                                    intent.putExtra("device_name", airList.get(position).name);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else{
                                    Intent intent = new Intent(SearchActivity.this, AirDetailActivity.class);
                                    intent.putExtra("air_id", airList.get(position).id);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // An empty load-more page past page 1 shows no_more_data and disables
                        // further load-more.
                        if (isLoadingMore && currentPage > 1) {
                            Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            refreshLayout.finishLoadmore();
                            refreshLayout.setEnableLoadmore(false);
                        } else {
                            resultList.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A non-zero code shows the server's msg. There is no separate logout branch
                    // here.
                    Toast.makeText(SearchActivity.this,
                            checkResult.msg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int errorCode) {
                // Error and failure only hide the overlay and leave the list as it was.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 搜索设备列表
     *
     * @param keyword
     */
    private void searchFlowMeters(String keyword) {
        // Posts currentPage and kw, plus cid when customerId is non-zero, to the flow list
        // endpoint. The reply's count rather than a total field decides load-more.
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("kw", keyword);
        if (customerId != 0) {
            bodyParams.put("cid", String.valueOf(customerId));
        }

        HttpHelper.postRequestWithCallback2(SearchActivity.this,
                ApiEndpoints.baseUrl + ApiEndpoints.flowList,
                bodyParams, 6, new HttpCallBackListener2() {

                    @Override
                    public void success(int requestCode, String response) {
                        // The overlay is hidden on any reply, before the code check.
                        loadingLayout.setVisibility(View.GONE);
                        CommonRespBean checkResult = JSON
                                .parseObject(response, CommonRespBean.class);
                        if (checkResult.code == 0) {
                            // 成功获取设备列表 业务处理
                            FlowListBean flowMeterList = JSON.parseObject(response,
                                    FlowListBean.class);
                            // 有下一页数据
                            if (flowMeterList.data.count > 10) {
                                // A count above 10 enables load-more. For example, a count of 20
                                // enables it.
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            if (!isLoadingMore) {
                                // Unless the user is loading more, the reply replaces the old
                                // rows.
                                flowList.clear();
                            }
                            // 没有数据可加载
                            if (flowMeterList.data.list.size() > 0) {
                                // Shows the list and hides the empty view before adding rows.
                                noDataLayout.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                flowList.addAll(flowMeterList.data.list);
                                // flowMeterAdapter is shared with pressure transmitter results and
                                // is built once on flowList.
                                if (flowMeterAdapter == null) {
                                    flowMeterAdapter = new FlowMeterItemAdapter(SearchActivity.this, flowList);
                                    resultList.setAdapter(flowMeterAdapter);
                                } else {
                                    flowMeterAdapter.notifyDataSetChanged();
                                }
                                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // In selection mode, flow_id and flow_name (taken from
                                        // p_name) go back with result code 200. Otherwise the id
                                        // and sn are passed to FlowDetailActivity with from set to
                                        // 0.
                                        if (forSelect) {
                                            Intent intent = new Intent();
                                            intent.putExtra("flow_id", flowList.get(position).id);
                                            intent.putExtra("flow_name", flowList.get(position).p_name);
                                            setResult(200, intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(SearchActivity.this, FlowDetailActivity.class);
                                            intent.putExtra("flow_detai_id", flowList.get(position).id);
                                            intent.putExtra("flow_detai_sn", flowList.get(position).sn);
                                            intent.putExtra("from", 0);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                // An empty load-more page past page 1 closes the footer and
                                // disables load-more.
                                if (isLoadingMore && currentPage > 1) {
                                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    resultList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A non-zero code only shows msg.
                            Toast.makeText(SearchActivity.this,
                                    checkResult.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException e) {
                        // A zero exception code is silent; other codes show a net_wrong toast.
                        if (e.getExceptionCode() != 0) {
                            Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 搜索联系人
     *
     * @param keyword
     */
    private void searchContacts(String keyword) {
        // Narrows the contact search by bid when businessId is non-zero and by cid when customerId
        // is non-zero. Either, both or neither may be sent. The page parameter is named page for
        // this endpoint.
        HashMap<String, String> bodyParams = new HashMap<>();
        if (businessId != 0) {
            bodyParams.put("bid", String.valueOf(businessId));
        }
        if (customerId != 0) {
            bodyParams.put("cid", String.valueOf(customerId));
        }
        bodyParams.put("page", String.valueOf(currentPage));
        bodyParams.put("kw", keyword);

        HttpHelper.postRequestWithCallback2(SearchActivity.this, ApiEndpoints.baseUrl + ApiEndpoints.contactsList,
                bodyParams, 3, new HttpCallBackListener2() {

                    @Override
                    public void success(int requestCode, String response) {
                        // The overlay is hidden on every reply.
                        loadingLayout.setVisibility(View.GONE);
                        CommonRespBean checkResult = JSON
                                .parseObject(response, CommonRespBean.class);
                        if (checkResult.code == 0) {
                            // 成功获取联系人列表 业务处理
                            ContactsBean contactsBean = JSON.parseObject(response,
                                    ContactsBean.class);
                            // A count above 10 enables load-more.
                            if (contactsBean.data.count > 10) {
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            // A fresh search or a refresh replaces the contact rows; load-more
                            // appends to them.
                            if (!isLoadingMore) {
                                contactsList.clear();
                            }
                            // With rows, the empty view is hidden and the list filled. The list is
                            // made visible both before and after the adapter step.
                            if (contactsBean.data.list.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                                contactsList.addAll(contactsBean.data.list);
                                resultList.setVisibility(View.VISIBLE);
                                // The adapter is built once on contactsList and only notified
                                // after that.
                                if (contactsAdapter == null) {
                                    contactsAdapter = new ContactsAdapter(SearchActivity.this, contactsList);
                                    resultList.setAdapter(contactsAdapter);
                                } else {
                                    contactsAdapter.notifyDataSetChanged();
                                }
                                resultList.setVisibility(View.VISIBLE);
                                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // In selection mode, contacts_id and contacts_name are
                                        // returned with result code 300 and the screen finishes.
                                        // Otherwise ContactsDetailActivity opens with the id.
                                        if (forSelect) {
                                            Intent intent = new Intent(SearchActivity.this, ContactsSelectActivity.class);
                                            intent.putExtra("contacts_id", contactsList.get(position).id);
                                            intent.putExtra("contacts_name", contactsList.get(position).name);
                                            setResult(300, intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(SearchActivity.this, ContactsDetailActivity.class);
                                            intent.putExtra("contacts_id", contactsList.get(position).id);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                // An empty load-more page past page 1 ends paging with a toast.
                                if (isLoadingMore && currentPage > 1) {
                                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    resultList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A non-zero code only shows the server's msg.
                            Toast.makeText(SearchActivity.this,
                                    checkResult.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException e) {
                        // A zero exception code is silent; any other code shows a net_wrong toast.
                        if (e.getExceptionCode() != 0) {
                            Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Sends a fixed status value with currentPage and kw to electricity/list, plus cid for a
     * non-zero customerId. It parses straight into ElectricityRespBean without the common code
     * check, and keeps its rows inside electricityAdapter rather than in a list field.
     */
    private void searchElectricity(String keyword) {
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("status", "2");
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("kw", keyword);
        if (customerId != 0) {
            bodyParams.put("cid", String.valueOf(customerId));
        }
        HttpHelper.postRequestWithTag(getApplicationContext(), "getElectricityList", ApiEndpoints.baseUrl + "electricity/list?", bodyParams, 1, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                loadingLayout.setVisibility(View.GONE);
                ElectricityRespBean electricityResp = JSON.parseObject(response, ElectricityRespBean.class);
                // A null reply, null data or a count of 0 all show the empty view with the
                // no-order image and the no_data text, and hide the list.
                if (electricityResp == null || electricityResp.data == null || electricityResp.data.count == 0) {
                    noDataImage.setImageResource(R.mipmap.icon_no_order_data);
                    noDataText.setText(getResources().getString(R.string.no_data));
                    noDataLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    // A count above 10 enables load-more at first. The size check further down may
                    // switch it off again.
                    if (electricityResp.data.count > 10) {
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                    // The first reply builds the adapter on the reply's own list. After that a
                    // page-1 reply replaces the rows through update, and any later page is
                    // appended to getLists().
                    if (electricityAdapter == null) {
                        electricityAdapter = new ElectricitySelectAdapter(getApplicationContext(), electricityResp.data.list);
                        resultList.setAdapter(electricityAdapter);
                    } else {
                        // Here currentPage, not isLoadingMore, decides between replacing and
                        // appending. A refresh therefore replaces the rows because it resets the
                        // page to 1.
                        if (currentPage == 1) {
                            electricityAdapter.update(electricityResp.data.list);
                        } else {
                            electricityAdapter.getLists().addAll(electricityResp.data.list);
                            electricityAdapter.notifyDataSetChanged();
                        }
                    }
                    resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // In selection mode, ele_id and ele_name are returned with result code
                            // 108. Otherwise ElectricityDetailActivity opens with the id, sn and
                            // from set to 1.
                            if (forSelect) {
                                Intent intent = new Intent();
                                intent.putExtra("ele_id", electricityAdapter.getLists().get(position).id);
                                intent.putExtra("ele_name", electricityAdapter.getLists().get(position).p_name);
                                setResult(108, intent);
                                finish();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), ElectricityDetailActivity.class);
                                intent.putExtra("id", electricityAdapter.getLists().get(position).id);
                                intent.putExtra("sn", electricityAdapter.getLists().get(position).sn);
                                intent.putExtra("from", 1);
                                startActivity(intent);
                            }
                        }
                    });
                    // Closes the footer on every non-empty reply. Load-more is then turned off
                    // once all rows are held; for example, a count of 23 stops it when the third
                    // page brings the adapter to 23 rows.
                    refreshLayout.finishLoadmore();
                    if (electricityAdapter.getLists().size() >= electricityResp.data.count) {
                        refreshLayout.setEnableLoadmore(false);
                    }

                }
            }

            @Override
            public void error(int errorCode) {
                // Error shows the empty view with the no-order image and no_data text, the same as
                // an empty reply.
                loadingLayout.setVisibility(View.GONE);
                noDataImage.setImageResource(R.mipmap.icon_no_order_data);
                noDataText.setText(getResources().getString(R.string.no_data));
                noDataLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }

            @Override
            public void failure() {
                // Failure reuses the empty view but switches it to the no-network image and
                // net_wrong text. The separate no-network panel is not shown here.
                loadingLayout.setVisibility(View.GONE);
                noDataImage.setImageResource(R.mipmap.icon_no_net);
                noDataText.setText(getResources().getString(R.string.net_wrong));
                noDataLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 筛选电能表品牌
     *
     * @param keyword
     */
    private void filterElectricityBrands(String keyword) {
        // Filters the meter brands passed in through the Intent with a case-sensitive substring
        // match on brand_name. Refresh and load-more are disabled and a new list is built on every
        // call. electricityBrandList and each brand_name must be non-null.
        filteredElectricityBrands = new ArrayList<>();
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        for (int i = 0; i < electricityBrandList.size(); i++) {
            if (electricityBrandList.get(i).brand_name.contains(keyword)) {
                filteredElectricityBrands.add(electricityBrandList.get(i));
            }
        }

        // No match shows the empty view; otherwise a new ElectricityBrandSearchAdapter replaces
        // the list's adapter.
        if (filteredElectricityBrands.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            ElectricityBrandSearchAdapter adapter = new ElectricityBrandSearchAdapter(this, filteredElectricityBrands);
            resultList.setAdapter(adapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent();
                    // type 1 marks the result as a brand, so a caller receiving either brand or
                    // model with RESULT_OK can tell them apart.
                    intent.putExtra("type", 1);
                    intent.putExtra("brand", (Serializable) filteredElectricityBrands.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            resultList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 筛选电能表型号
     *
     * @param keyword
     */
    private void filterElectricityModels(String keyword) {
        // Same synchronous filter over the meter models passed in through the Intent, matching
        // model_name case-sensitively. Refresh and load-more are disabled.
        filteredElectricityModels = new ArrayList<>();
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        for (int i = 0; i < electricityModelList.size(); i++) {
            if (electricityModelList.get(i).model_name.contains(keyword)) {
                filteredElectricityModels.add(electricityModelList.get(i));
            }
        }

        // No match shows the empty view; otherwise a new ElectricityModelSearchAdapter is set.
        if (filteredElectricityModels.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            ElectricityModelSearchAdapter adapter = new ElectricityModelSearchAdapter(this, filteredElectricityModels);
            resultList.setAdapter(adapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent();
                    // type 2 marks the result as a model; the object goes under "model" with
                    // RESULT_OK.
                    intent.putExtra("type", 2);
                    intent.putExtra("model", (Serializable) filteredElectricityModels.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            resultList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the compressor list endpoint with a fixed device_type of 6 and parses the reply into
     * AirListBean. Its rows go into airList, shown through dryerAdapter. cid is added only for a
     * non-zero customerId.
     */
    private void searchDryers(String keyword) {
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("device_type", "6");
        bodyParams.put("kw", keyword);
        if (customerId != 0) {
            bodyParams.put("cid", String.valueOf(customerId));
        }
        HttpHelper.postRequestWithTag(getApplicationContext(), "getDryerDataByKeyWords", ApiEndpoints.baseUrl + ApiEndpoints.compressorList
                , bodyParams, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int requestCode, String response) {
                        // The overlay is hidden before the code check.
                        loadingLayout.setVisibility(View.GONE);
                        CommonRespBean checkResult = JSON
                                .parseObject(response, CommonRespBean.class);
                        if (checkResult.code == 0) {
                            // 成功获取设备列表 业务处理
                            AirListBean airListBean = JSON.parseObject(response, AirListBean.class);
                            // 有下一页数据
                            if (airListBean.data.total > 10) {
                                // A total above 10 enables load-more. For example, a total of 15
                                // enables it.
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            if (!isLoadingMore) {
                                // Unless the user is loading more, the dryer reply replaces the
                                // shared airList.
                                airList.clear();
                            }
                            // 没有数据可加载
                            if (airListBean.data.list.size() > 0) {
                                // The empty view is hidden and the list shown before rows are
                                // added.
                                noDataLayout.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                airList.addAll(airListBean.data.list);
                                // dryerAdapter is built once on airList and is shared with the
                                // dew-point search.
                                if (dryerAdapter == null) {
                                    dryerAdapter = new DryerItemAdapter(SearchActivity.this, airList);
                                    resultList.setAdapter(dryerAdapter);
                                } else {
                                    dryerAdapter.notifyDataSetChanged();
                                }
                                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Selection for a non-customer caller returns device_id
                                        // and device_name with RESULT_OK. Otherwise
                                        // DryerDetailActivity opens with the id.
                                        if (forSelect && !fromCustomer) {
                                            Intent intent = new Intent();
                                            intent.putExtra("device_id", airList.get(position).id);
                                            intent.putExtra("device_name", airList.get(position).name);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(SearchActivity.this, DryerDetailActivity.class);
                                            intent.putExtra("id", airList.get(position).id);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                // An empty load-more page past page 1 ends paging with a toast.
                                if (isLoadingMore && currentPage > 1) {
                                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    resultList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A non-zero code only shows msg.
                            Toast.makeText(SearchActivity.this,
                                    checkResult.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(int errorCode) {
                        // Error and failure only hide the overlay.
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure() {
                        loadingLayout.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * Same request and list handling as searchDryers, but with device_type 7 and the same request
     * tag. Tapped rows open DewPointDetailActivity with both the id and the device name.
     */
    private void searchDewPoints(String keyword){
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("device_type", "7");
        bodyParams.put("kw", keyword);
        if (customerId != 0) {
            bodyParams.put("cid", String.valueOf(customerId));
        }
        HttpHelper.postRequestWithTag(getApplicationContext(), "getDryerDataByKeyWords", ApiEndpoints.baseUrl + ApiEndpoints.compressorList
                , bodyParams, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int requestCode, String response) {
                        // The overlay is hidden on any reply.
                        loadingLayout.setVisibility(View.GONE);
                        CommonRespBean checkResult = JSON
                                .parseObject(response, CommonRespBean.class);
                        if (checkResult.code == 0) {
                            // 成功获取设备列表 业务处理
                            AirListBean airListBean = JSON.parseObject(response, AirListBean.class);
                            // 有下一页数据
                            if (airListBean.data.total > 10) {
                                // A total above 10 enables load-more.
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            if (!isLoadingMore) {
                                // The shared airList is replaced unless this is a load-more page.
                                airList.clear();
                            }
                            // 没有数据可加载
                            if (airListBean.data.list.size() > 0) {
                                // Shows the list and hides the empty view before appending.
                                noDataLayout.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                airList.addAll(airListBean.data.list);
                                // Reuses dryerAdapter for dew-point rows, since both read from
                                // airList.
                                if (dryerAdapter == null) {
                                    dryerAdapter = new DryerItemAdapter(SearchActivity.this, airList);
                                    resultList.setAdapter(dryerAdapter);
                                } else {
                                    dryerAdapter.notifyDataSetChanged();
                                }
                                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Selection works as for dryers; otherwise the id and name
                                        // are passed to DewPointDetailActivity.
                                        if (forSelect && !fromCustomer) {
                                            Intent intent = new Intent();
                                            intent.putExtra("device_id", airList.get(position).id);
                                            intent.putExtra("device_name", airList.get(position).name);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(SearchActivity.this, DewPointDetailActivity.class);
                                            intent.putExtra("id", airList.get(position).id);
                                            intent.putExtra("device_name",airList.get(position).name);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                // An empty load-more page past page 1 shows no_more_data and stops
                                // paging.
                                if (isLoadingMore && currentPage > 1) {
                                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    resultList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A non-zero code only shows msg.
                            Toast.makeText(SearchActivity.this,
                                    checkResult.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(int errorCode) {
                        // Error and failure only hide the overlay.
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure() {
                        loadingLayout.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * 搜索压力变送器列表
     *
     * @param keyword
     */
    private void searchPressureTransmitters(String keyword) {
        // Reuses the flow list endpoint with a fixed device_type of 31, plus cid for a non-zero
        // customerId. Its rows share flowList and flowMeterAdapter with flow meter results.
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("kw", keyword);
        bodyParams.put("device_type", "31");
        if (customerId != 0) {
            bodyParams.put("cid", String.valueOf(customerId));
        }

        HttpHelper.postRequestWithCallback2(SearchActivity.this,
                ApiEndpoints.baseUrl + ApiEndpoints.flowList,
                bodyParams, 6, new HttpCallBackListener2() {

                    @Override
                    public void success(int requestCode, String response) {
                        // The overlay is hidden on every reply.
                        loadingLayout.setVisibility(View.GONE);
                        CommonRespBean checkResult = JSON
                                .parseObject(response, CommonRespBean.class);
                        if (checkResult.code == 0) {
                            // 成功获取设备列表 业务处理
                            FlowListBean flowMeterList = JSON.parseObject(response,
                                    FlowListBean.class);
                            // 有下一页数据
                            if (flowMeterList.data.count > 10) {
                                // A count above 10 enables load-more.
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            if (!isLoadingMore) {
                                // The reply replaces flowList unless the user is loading more.
                                flowList.clear();
                            }
                            // 没有数据可加载
                            if (flowMeterList.data.list.size() > 0) {
                                // The empty view is hidden and the list shown before adding rows.
                                noDataLayout.setVisibility(View.GONE);
                                resultList.setVisibility(View.VISIBLE);
                                flowList.addAll(flowMeterList.data.list);
                                // Shares flowMeterAdapter with searchFlowMeters. Only one of the
                                // two runs in a screen, since searchType is fixed.
                                if (flowMeterAdapter == null) {
                                    flowMeterAdapter = new FlowMeterItemAdapter(SearchActivity.this, flowList);
                                    resultList.setAdapter(flowMeterAdapter);
                                } else {
                                    flowMeterAdapter.notifyDataSetChanged();
                                }
                                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Selection returns flow_id and flow_name with result code
                                        // 200, the same keys and code as flow meters. Otherwise
                                        // the id, sn, p_name and from set to 0 go to
                                        // PressureTransmittersDetailActivity.
                                        if (forSelect) {
                                            Intent intent = new Intent();
                                            intent.putExtra("flow_id", flowList.get(position).id);
                                            intent.putExtra("flow_name", flowList.get(position).p_name);
                                            setResult(200, intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(SearchActivity.this, PressureTransmittersDetailActivity.class);
                                            intent.putExtra("id", flowList.get(position).id);
                                            intent.putExtra("sn", flowList.get(position).sn);
                                            intent.putExtra("device_name", flowList.get(position).p_name);
                                            intent.putExtra("from", 0);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                // An empty load-more page past page 1 closes the footer and
                                // disables load-more.
                                if (isLoadingMore && currentPage > 1) {
                                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    refreshLayout.finishLoadmore();
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    resultList.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A non-zero code only shows the server's msg.
                            Toast.makeText(SearchActivity.this,
                                    checkResult.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException e) {
                        // A zero exception code is silent; other codes show a net_wrong toast.
                        if (e.getExceptionCode() != 0) {
                            Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 搜索能源体系
     *
     * @param keyword
     */
    private void searchEnergySystems(String keyword) {
        // Posts currentPage and kw to energyefficiency/multList. The reply is handled by
        // handleEnergySystemResult, and errors are handled as in searchStations.
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("currentPage", String.valueOf(currentPage));
        bodyParams.put("kw", keyword);

        HttpHelper.postRequestWithCallback2(SearchActivity.this,
                ApiEndpoints.baseUrl + "energyefficiency/multList?",
                bodyParams, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int requestCode, String response) {
                        loadingLayout.setVisibility(View.GONE);
                        // A no-network panel left from an earlier attempt is hidden once a reply
                        // arrives.
                        if (noNetLayout.getVisibility() == View.VISIBLE) {
                            noNetLayout.setVisibility(View.GONE);
                        }
                        handleEnergySystemResult(response);
                    }

                    @Override
                    public void error(HttpException e) {
                        loadingLayout.setVisibility(View.GONE);
                        // A zero exception code shows the no-network panel; other codes show a
                        // net_wrong toast.
                        if (e.getExceptionCode() == 0) {
                            resultList.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(SearchActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Works like handleEnergyResult but reads rows from data.item into energySystemList. Tapped
     * rows open EnergySystemDetailActivity with the id, device_name and the incoming for_report
     * flag.
     */
    private void handleEnergySystemResult(String response) {
        CommonRespBean checkResult = JSON.parseObject(response, CommonRespBean.class);
        // 成功获取能源体系列表 业务处理
        if (checkResult.code == 0) {
            // Kept in energySystemBean; its count and item list are read immediately below.
            energySystemBean = JSON.parseObject(response, EnergySystemListBean.class);
            // 有下一页数据
            if (energySystemBean.data.count > 10) {
                // A count above 10 enables load-more. For example, a count of 40 enables it.
                refreshLayout.setEnableLoadmore(true);
            } else {
                refreshLayout.setEnableLoadmore(false);
            }
            if (!isLoadingMore) {
                // The list is cleared here because performSearch clears energyList, not this one.
                energySystemList.clear();
            }
            // 没有数据可加载
            if (energySystemBean.data.item.size() > 0) {
                // Visibility is only changed when the views are in the wrong state.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (resultList.getVisibility() == View.GONE) {
                    resultList.setVisibility(View.VISIBLE);
                }
                energySystemList.addAll(energySystemBean.data.item);
                // The adapter is built on energySystemList once. Later replies call update with
                // the same list.
                if (energySystemAdapter == null) {
                    energySystemAdapter = new EnergySystemListAdapter(this, energySystemList);
                    resultList.setAdapter(energySystemAdapter);
                } else {
                    energySystemAdapter.update(energySystemList);
                }
                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Skips a tap at position size(), which has no matching element, so
                        // get(position) is never called out of range.
                        if (position != energySystemList.size()) {
                            Intent intent = new Intent(getApplicationContext(), EnergySystemDetailActivity.class);
                            intent.putExtra("energy_id", energySystemList.get(position).id);
                            intent.putExtra("energy_name", energySystemList.get(position).device_name);
                            // Passes on the for_report extra this screen received, defaulting to
                            // false.
                            intent.putExtra("for_report", getIntent().getBooleanExtra("for_report", false));
                            startActivity(intent);
                        }

                    }
                });
            } else {
                // An empty load-more page past page 1 shows no_more_data and disables load-more.
                if (isLoadingMore && currentPage > 1) {
                    Toast.makeText(SearchActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadmore();
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    resultList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (checkResult.code == 10) {
            // Code 10 hides the list and the no-network panel and shows the empty view.
            resultList.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else if (checkResult.code == 404) {
            // Code 404 shows msg, clears the stored mobile value, opens LoginActivity and finishes
            // this screen.
            Toast.makeText(SearchActivity.this,
                    checkResult.msg,
                    Toast.LENGTH_SHORT).show();
            // 退出登录
            PrefsUtils.putValue(
                    SearchActivity.this, "mobile", "");
            Intent loginIntent = new Intent(
                    SearchActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        } else {
            // Any other code shows the server's msg without changing the views.
            Toast.makeText(SearchActivity.this,
                    checkResult.msg,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
