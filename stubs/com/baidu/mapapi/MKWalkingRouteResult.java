// Stand-in for the Baidu map SDK's MKWalkingRouteResult: the result of a WalkingRoute search, which the
// stand-in never performs (MKSearchListener needs the type).
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
