/* Stand-in for the host platform: status records owned by a sensor device. */
package com.ixnotor.semsources.sources.base.status;

public class SensorDeviceStatusOwnerType extends StatusOwnerType {
	public SensorDeviceStatusOwnerType() { super("sensordevice", "status_id"); }
}
