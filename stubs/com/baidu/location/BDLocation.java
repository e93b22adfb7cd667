package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location (not served). Its only user reads the place from
 * Variable.LNG/LAT, so it carries nothing.
 */
public class BDLocation {
}
