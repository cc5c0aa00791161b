package com.fentevik.iot_device.function.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.mine.activity.ParamsCalculateActivity;
import com.fentevik.iot_device.function.mine.activity.PracticalGadgetActivity;
import com.fentevik.iot_device.function.mine.activity.ThermalFlowMeterParameterSelectionActivity;
import com.fentevik.iot_device.function.mine.activity.VortexFlowMeterParameterSelectionActivity;

import org.junit.Test;

public class ToolsJobsTest extends AppTestBase {

    @Test
    public void engineeringCalculatorsAnswerFromTheServer() {
        login();
        PracticalGadgetActivity tools = start(PracticalGadgetActivity.class);
        click(tools, R.id.rlConversion);
        ParamsCalculateActivity convert = open(tools, ParamsCalculateActivity.class);
        click(convert, R.id.btnSubmit);
        assertEquals(app.getString(R.string.pls_input_press), toast());
        type(convert, R.id.etPress, "0.7");
        choose(convert, R.id.tvPipeDiameter, "DN50");
        assertEquals("DN50", text(convert, R.id.tvPipeDiameter));
        type(convert, R.id.etInputContent, "5");
        click(convert, R.id.btnSubmit);
        assertEquals("6.35", text(convert, R.id.tvResult));

        click(tools, R.id.rlVortexParameterSelection);
        Activity vortex = open(tools, VortexFlowMeterParameterSelectionActivity.class);
        type(vortex, R.id.etPress, "0.7");
        choose(vortex, R.id.tvPipeDiameter, "DN80");
        click(vortex, R.id.btnSubmit);
        assertEquals("2——40 m/s", text(vortex, R.id.tvWorkingConditionRate));
        assertEquals("30.0——720.0 m³/h\n0.5——12.0 m³/min", text(vortex, R.id.tvStandardFlow));

        click(tools, R.id.rlThermalParameterSelection);
        Activity thermal = open(tools, ThermalFlowMeterParameterSelectionActivity.class);
        choose(thermal, R.id.tvPipeDiameter, "DN25");
        click(thermal, R.id.btnSubmit);
        assertEquals("30.0——720.0 m³/h\n0.5——12.0 m³/min", text(thermal, R.id.tvStandardFlow));
    }
}
