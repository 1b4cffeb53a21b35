/*
 * Stand-in for the Baidu location SDK's fix type. LocationUtil reads the fix from Android's
 * LocationManager and Geocoder instead, and its listeners read Variable.LAT, LNG and
 * LOCATION_ADDRESS, so this type carries nothing.
 */
package com.baidu.location;

public class BDLocation {
}
