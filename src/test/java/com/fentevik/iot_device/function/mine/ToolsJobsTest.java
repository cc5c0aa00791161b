package com.fentevik.iot_device.function.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.fentevik.iot_device.AppTestBase;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.function.mine.activity.PracticalGadgetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ToolsJobsTest extends AppTestBase {

    /** Opens the pipe-diameter picker of a form and picks the row at index. */
    private static void pickDiameter(Activity form, int index) {
        click(form, R.id.tvPipeDiameter);
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_lv);
        rows.performItemClick(null, index, 0);
    }

    @Test
    public void engineeringCalculatorsAnswerFromTheServer() {
        login();
        PracticalGadgetActivity tools = start(PracticalGadgetActivity.class);
        click(tools, R.id.rlConversion);
        Activity convert = open(nextStarted(tools));
        click(convert, R.id.btnSubmit);
        assertEquals(app.getString(R.string.pls_input_press), toast());
        type(convert, R.id.etPress, "0.7");
        pickDiameter(convert, 1);
        assertEquals("DN50", text(convert, R.id.tvPipeDiameter));
        type(convert, R.id.etInputContent, "5");
        click(convert, R.id.btnSubmit);
        assertEquals("6.35", text(convert, R.id.tvResult));

        click(tools, R.id.rlVortexParameterSelection);
        Activity vortex = open(nextStarted(tools));
        type(vortex, R.id.etPress, "0.7");
        pickDiameter(vortex, 2);
        click(vortex, R.id.btnSubmit);
        assertEquals("2——40 m/s", text(vortex, R.id.tvWorkingConditionRate));
        assertEquals("30.0——720.0 m³/h\n0.5——12.0 m³/min", text(vortex, R.id.tvStandardFlow));

        click(tools, R.id.rlThermalParameterSelection);
        Activity thermal = open(nextStarted(tools));
        pickDiameter(thermal, 0);
        click(thermal, R.id.btnSubmit);
        assertEquals("30.0——720.0 m³/h\n0.5——12.0 m³/min", text(thermal, R.id.tvStandardFlow));
    }
}
