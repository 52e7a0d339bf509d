// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the result of a DrivingRoute search, which the
// stand-in never performs (MKSearchListener needs the type).
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
