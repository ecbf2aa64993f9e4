package com.zenrivik.mpanchang.listener;

import com.zenrivik.mpanchang.model.PanchangInfo;

/**
 * Row actions of the saved-record lists: the adapters call onEdit for the edit button and onSync
 * for a tap that opens the record.
 */
public interface CalendarEntryListener {
    void onEdit(PanchangInfo item);

    void onSync(PanchangInfo item);
}
