// Stand-in for AMap's BusRouteResult (bus routes; nothing in the app asks for one).
package com.amap.api.services.route;

public class BusRouteResult {

    BusRouteResult() {
    }
}
