// Stand-in for the Baidu map SDK's MKPoiResult: the result of a Poi search, which the
// stand-in never performs (MKSearchListener needs the type).
package com.baidu.mapapi;

public class MKPoiResult {
}
