package com.zenrivik.mpanchang.listener;

/**
 * Marks the fragment that shows the day panchang; it declares no methods.
 */
public interface Marker {
}
