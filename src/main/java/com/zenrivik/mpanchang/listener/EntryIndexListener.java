package com.zenrivik.mpanchang.listener;

import com.zenrivik.mpanchang.model.PanchangInfo;

/**
 * A saved record picked in the match lists; index 0 is the boy's side and 1 the girl's.
 */
public interface EntryIndexListener {
    void onEntrySelected(PanchangInfo item, int index);
}
