// Stand-in for the Baidu map SDK's MKTransitRouteResult: the result of a TransitRoute search, which the
// stand-in never performs (MKSearchListener needs the type).
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
