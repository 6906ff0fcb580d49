// Stand-in for AMap's GeocodeResult (name-to-point search; nothing in the app asks for one).
package com.amap.api.services.geocoder;

/**
 * Holds nothing here; the library's GeocodeResult carries the found addresses.
 */
public class GeocodeResult {

    GeocodeResult() {
    }
}
