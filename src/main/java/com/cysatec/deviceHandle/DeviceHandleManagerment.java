package com.cysatec.deviceHandle;

/**
 * Sensor (stream) indexes of a multi-sensor camera: 0 is the main (front) sensor.
 */
public class DeviceHandleManagerment {
    public static final int SENSOR_INDEX_0 = 0;
    public static final int SENSOR_INDEX_1 = 1;
    public static final int SENSOR_INDEX_2 = 2;
    public static final int SENSOR_INDEX_3 = 3;
}
