/*
 * Empty Serializable parent, so any subclass can go into a Bundle as Serializable.
 */
package com.fentevik.iot_device.function.device.electricitymeter.bean;

import java.io.Serializable;

public class ElectricitySelectionsPagerBaseBean implements Serializable {
}
