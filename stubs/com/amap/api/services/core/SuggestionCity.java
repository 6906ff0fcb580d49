// Stand-in for AMap's SuggestionCity: a city where a search may find what it did not find elsewhere.
package com.amap.api.services.core;

/**
 * Holds nothing here, unlike the library's, which names the city.
 */
public class SuggestionCity {
}
