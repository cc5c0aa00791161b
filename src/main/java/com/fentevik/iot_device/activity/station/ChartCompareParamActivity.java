/*
 * Lets the user pick one comparison parameter for a chart slot from the parameter list of a single
 * device, which is found in the data bean by a category code (type) and an index (position) passed
 * in the intent. initData copies that device's parameters into chartParams. initSelection then
 * marks the row already held by the slot being edited and gathers the units and descriptions used
 * by the other slots. initAdapter shows the list and handles taps, refusing a parameter already
 * taken on this device or one whose unit would make more than two distinct units. Save writes
 * chartParams back into the bean and returns it with the chosen unit, description and field name.
 */
package com.fentevik.iot_device.activity.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.station.ChartCompareAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.station.AddChartParamBean;
import com.fentevik.iot_device.bean.station.AddChartParamBean.DataBean.DetailBean.ChartParamsBean;
import com.fentevik.iot_device.bean.station.AddChartParamBean.DataBean.DeviceList.ChartParams;
import com.fentevik.iot_device.view.CustomActionBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChartCompareParamActivity extends Activity {
	@ViewInject(R.id.action_bar)
	private CustomActionBar actionBar;
	
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    
    @ViewInject(R.id.chart_params_lv)
    private ListView paramsListView;
    
    @ViewInject(R.id.actionbar_save)
    private TextView saveButton;
    
    /**
     * Parameters of the one device being edited; their isSelected flags drive the list rows and
     * are written back into dataBean on save.
     */
    private List<ChartParams> chartParams;
    
    /**
     * Whole data set passed in and handed back in the result; when null the no-data layout is
     * shown instead of the list.
     */
    private AddChartParamBean.DataBean dataBean;
    
    private ChartCompareAdapter chartAdapter;

    /**
     * Category code: 0 reads the flowmeter list, 1 electricity, 2 compressor, 100 customDetect; -1
     * when the extra is absent.
     */
    private int type;
    
    private int position;
    
    /**
     * Chart slot being edited, matched against the mod_position of each entry in selectedParams.
     */
    private int modPosition;
    
    /**
     * True when any already chosen parameter has a p_id equal to deviceId; the
     * duplicate-description check applies only then.
     */
    private boolean deviceSelected;
    
    /**
     * Kept as a string and parsed with Integer.valueOf for each p_id comparison.
     */
    private String deviceId;
    
    /**
     * Parameters already placed in the chart's slots; initSelection calls size() on it, so it must
     * be non-null whenever the device has parameters.
     */
    private ArrayList<ChartParamsBean> selectedParams;

    /**
     * This field and the next two hold the current pick; they are reset to null when the picked
     * row is tapped again.
     */
    private String selectedUnit;
    
    private String selectedFieldName;

	private String selectedDesc;

	private List<String> selectedDescs = new ArrayList<>();
	
	private List<String> selectedUnits = new ArrayList<>();
	
	/**
	 * Rebuilt on each tap as the other slots' units plus the tapped row's unit, then checked by
	 * isUnitWithinLimit.
	 */
	private List<String> pendingUnits = new ArrayList<>();
	
	/**
	 * Distinct units found in pendingUnits; cleared before each tap and after a rejected one.
	 */
	private List<String> uniqueUnits = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_params);
		MyApplication3.getInstance().addActivity(this);
		// Fills the @ViewInject fields; it must run before actionBar and the other views are
		// touched, since they are null until then.
		ViewUtils.inject(this);
		actionBar.initialize(this);
		actionBar.updateActionBarTitle(getResources().getString(R.string.choose_comparison_params));
		
		initData();
	}
	
	private void initData(){
		
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		type = getIntent().getIntExtra("type",-1);
		deviceId = getIntent().getStringExtra("device_id");
		// An empty id becomes "0" so that Integer.valueOf in initSelection can parse it.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "0";
		}
		position = getIntent().getIntExtra("position",-1);
		modPosition = getIntent().getIntExtra("mod_position",-1);
		selectedParams = (ArrayList<ChartParamsBean>) getIntent().getSerializableExtra("selected_params");
		dataBean= (AddChartParamBean.DataBean) getIntent().getSerializableExtra("data");
		if (dataBean == null) {
			saveButton.setVisibility(View.GONE);
			paramsListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}else {
			if(type == 1){
				chartParams = new ArrayList<>();
				// The list is read only when the category list is non-empty; position must then be
				// a valid index, e.g. position 1 needs at least two devices in the list.
				if (dataBean.list.electricity != null && dataBean.list.electricity.size() != 0) {
					chartParams.addAll(dataBean.list.electricity.get(position).list);
				}
				
			}else if(type == 0){
				chartParams = new ArrayList<>();
				if (dataBean.list.flowmeter != null && dataBean.list.flowmeter.size() != 0) {
					chartParams.addAll(dataBean.list.flowmeter.get(position).list);
				}
				
			}else if (type == 2) {
				chartParams = new ArrayList<>();
				if (dataBean.list.compressor != null && dataBean.list.compressor.size() != 0) {
					chartParams.addAll(dataBean.list.compressor.get(position).list);
				}
			}else if (type == 100) {
				chartParams = new ArrayList<>();
				if (dataBean.list.customDetect != null && dataBean.list.customDetect.size() != 0) {
					chartParams.addAll(dataBean.list.customDetect.get(position).list);
				}
			}
			
			if (chartParams.size() == 0) {
				saveButton.setVisibility(View.GONE);
				paramsListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}else {
				initSelection();
				initAdapter();
			}
			
		}
	}

	private void initSelection() {
		// selectedUnits and selectedDescs leave out the slot being edited, so its param no longer
		// counts and can be picked again. selectedDescs keeps only params of this device.
		for (int i = 0; i < selectedParams.size(); i++) {
			if (selectedParams.get(i).mod_position != modPosition) {
				selectedUnits.add(selectedParams.get(i).show_unit);
				if (Integer.valueOf(deviceId) == selectedParams.get(i).p_id) {
					selectedDescs.add(selectedParams.get(i).field_desc);
				}
			}
		}
		// Finds the first entry whose slot is the edited one and marks the row with the same
		// field_desc; entries before it clear every flag. Example: slots [0, 2] with modPosition 2
		// clear all flags at i=0, then mark the matching row at i=1 and stop; with no match every
		// flag ends false.
		for (int i = 0; i < selectedParams.size(); i++) {
			if (selectedParams.get(i).mod_position == modPosition) {
				for (int j = 0; j < chartParams.size(); j++) {
					if (chartParams.get(j).field_desc.equals(selectedParams.get(i).field_desc)) {
						chartParams.get(j).isSelected = true;
					}else {
						chartParams.get(j).isSelected = false;
					}
				}
				break;
			}else {
				for (int j = 0; j < chartParams.size(); j++) {
					chartParams.get(j).isSelected = false;
				}
			}
		}
		// Stops at the first entry whose p_id matches; with an empty list the flag keeps its
		// default false.
		for (int i = 0; i < selectedParams.size(); i++) {
			if(Integer.valueOf(deviceId) == selectedParams.get(i).p_id){
				deviceSelected = true;
				break;
			}else {
				deviceSelected = false;
			}
		}
	}

	private void initAdapter() {
		chartAdapter = new ChartCompareAdapter(ChartCompareParamActivity.this, chartParams);
		paramsListView.setAdapter(chartAdapter);
		paramsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap starts from the other slots' units, so earlier taps in this screen
				// leave no trace in the limit check.
				uniqueUnits.clear();
				pendingUnits.clear();
				pendingUnits.addAll(selectedUnits);
				if (selectedDescs.contains(chartParams.get(position).field_desc) && deviceSelected) {
					Toast.makeText(ChartCompareParamActivity.this.getApplicationContext(), R.string.params_have_choose, Toast.LENGTH_SHORT).show();
				}else {
					// Tapping the picked row again clears every flag and the result fields, so
					// saving then returns null unit, description and field name.
					if (chartParams.get(position).isSelected) {
						for (int i = 0; i < chartParams.size(); i++) {
							chartParams.get(i).isSelected = false;
						}
						selectedUnit = null;
						selectedDesc = null;
						selectedFieldName = null;
					}else {
						pendingUnits.add(chartParams.get(position).show_unit);
						if (!isUnitWithinLimit()) {
							Toast.makeText(ChartCompareParamActivity.this.getApplicationContext(), R.string.unit_limit, Toast.LENGTH_SHORT).show();
							uniqueUnits.clear();
							// Takes back the unit added above, leaving pendingUnits as it was
							// before this tap.
							pendingUnits.remove(pendingUnits.size()-1);
							return;
						}
						chartParams.get(position).isSelected = true;
						selectedUnit = chartParams.get(position).show_unit;
						selectedDesc = chartParams.get(position).field_desc;
						selectedFieldName = chartParams.get(position).field_name;
						// Keeps the selection single: only the tapped row stays marked.
						for (int i = 0; i < chartParams.size(); i++) {
							if (i != position) {
								chartParams.get(i).isSelected = false;
							}
						}
						
					}
					chartAdapter.update(chartParams);
				}
			}

		});
	}
	
	// Collects the distinct units of the pending selection; at most two are allowed
	private boolean isUnitWithinLimit(){
		// With an empty selectedParams nothing is collected, uniqueUnits stays empty and the
		// method returns true.
		boolean withinLimit = false;
		if (selectedParams.size() > 0) {
			uniqueUnits.add(pendingUnits.get(0));
			for (int i = 0; i < pendingUnits.size(); i++) {
				for (int j = 0; j < uniqueUnits.size(); j++) {
					// A unit is added only when it is not yet present. Example: pending [A, B, A,
					// C] gives [A, B, C], size 3, so the check fails.
					if (!uniqueUnits.contains(pendingUnits.get(i)) && !pendingUnits.get(i).equals(uniqueUnits.get(j))) {
						uniqueUnits.add(pendingUnits.get(i));
					}
				}
			}
		}
		if (uniqueUnits.size() > 2) {
			withinLimit = false;
		}else {
			withinLimit = true;
		}
		return withinLimit;
	}
	
    @OnClick({R.id.actionbar_back,R.id.actionbar_save})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
                
            case R.id.actionbar_save:
            	// Runs before dataBean is put into the intent, so the returned bean carries the
            	// updated isSelected flags.
            	applyParamsToDevice();
            	Intent intent = new Intent();
            	intent.putExtra("data",dataBean);  
            	// The result uses the keys "mUint", "mDesc", "field_name" and "type" exactly as
            	// spelled here.
            	intent.putExtra("mUint", selectedUnit);
            	intent.putExtra("mDesc",selectedDesc);
            	intent.putExtra("field_name", selectedFieldName);
            	intent.putExtra("type", type);
            	setResult(RESULT_OK, intent);
            	finish();
            	break;
            	
            default:
                break;
        }
    }

	/**
	 * Uses the same category mapping as initData, except that any type other than 0, 1 or 100
	 * writes into the compressor list.
	 */
	private void applyParamsToDevice() {
		if (type == 0) {
			dataBean.list.flowmeter.get(position).list = chartParams;
		}else if (type == 1) {
			dataBean.list.electricity.get(position).list = chartParams;
		}else if (type == 100) {
			dataBean.list.customDetect.get(position).list = chartParams;
		}else {
			dataBean.list.compressor.get(position).list = chartParams;
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page session; onPause ends it.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
