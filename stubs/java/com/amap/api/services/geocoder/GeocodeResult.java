// Stand-in for the AMap search SDK (com.amap.api:search, not served here):
// the answer to a geocoding request.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
