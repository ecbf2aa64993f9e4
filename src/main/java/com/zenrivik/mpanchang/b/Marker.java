package com.zenrivik.mpanchang.b;

/**
 * Marks the fragment that shows the day panchang; it declares no methods.
 */
public interface Marker {
}
