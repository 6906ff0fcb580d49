// Stand-in for AMap's WalkRouteResult (walking routes; nothing in the app asks for one).
package com.amap.api.services.route;

public class WalkRouteResult {

    WalkRouteResult() {
    }
}
