/*
 * Checks the engineering calculators reached from the tools screen: the flow conversion in both
 * directions, then vortex and thermal flow meter selection by pipe diameter. Each calculator is
 * opened from the same tools screen, and every result is compared as text.
 */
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
        // Submitting with no pressure is refused first.
        assertEquals(app.getString(R.string.pls_input_press), toast());
        type(convert, R.id.etPress, "0.7");
        choose(convert, R.id.tvPipeDiameter, "DN50");
        assertEquals("DN50", text(convert, R.id.tvPipeDiameter));
        type(convert, R.id.etInputContent, "5");
        click(convert, R.id.btnSubmit);
        // DN50: π × 0.05² / 4 m² × 5 m/s × 60 = 0.589 m³/min, × (0.7 + 0.101325) / 0.101325 = 4.658 Nm³/min
        assertEquals("4.658", text(convert, R.id.tvResult));
        // The title is stored before ivCalculate flips the direction; flipping twice must give the
        // same title back.
        String resultTitle = text(convert, R.id.tvResultTitle);
        click(convert, R.id.ivCalculate);
        type(convert, R.id.etInputContent, "4.658");
        click(convert, R.id.btnSubmit);
        // back: 4.658 Nm³/min ÷ 7.908 ÷ (0.00196 m² × 60) = 4.999 m/s
        assertEquals("4.999", text(convert, R.id.tvResult));
        click(convert, R.id.ivCalculate);
        assertEquals(resultTitle, text(convert, R.id.tvResultTitle));

        click(tools, R.id.rlVortexParameterSelection);
        Activity vortex = open(tools, VortexFlowMeterParameterSelectionActivity.class);
        type(vortex, R.id.etPress, "0.7");
        choose(vortex, R.id.tvPipeDiameter, "DN80");
        click(vortex, R.id.btnSubmit);
        // the data file's 2-40 m/s of a vortex meter through π × 0.08² / 4 m², at 0.7 MPa
        assertEquals("2——40 m/s", text(vortex, R.id.tvWorkingConditionRate));
        // 2 m/s × 0.0050265 m² × 60 = 0.603 m³/min, and 40 m/s gives 12.064. Times 7.908 for 0.7
        // MPa these become 4.77 and 95.405 Nm³/min, or 286.216 and 5724.327 per hour.
        assertEquals("0.603——12.064 m³/min", text(vortex, R.id.tvWorkingConditionFlow));
        assertEquals("286.216——5724.327 Nm³/h\n4.77——95.405 Nm³/min", text(vortex, R.id.tvStandardFlow));

        click(tools, R.id.rlThermalParameterSelection);
        Activity thermal = open(tools, ThermalFlowMeterParameterSelectionActivity.class);
        choose(thermal, R.id.tvPipeDiameter, "DN25");
        click(thermal, R.id.btnSubmit);
        // the standard thermal meter's 1-40 m/s through π × 0.025² / 4 m², no pressure given
        assertEquals("1.767——70.686 Nm³/h\n0.029——1.178 Nm³/min", text(thermal, R.id.tvStandardFlow));
    }
}
