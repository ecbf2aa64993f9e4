package com.zenrivik.mpanchang.listener;

/**
 * The dasha list asks for the current drill-down level and reports the tapped position.
 */
public interface IndexListener {
    int getIndex();

    void onIndexChanged(int index);
}
