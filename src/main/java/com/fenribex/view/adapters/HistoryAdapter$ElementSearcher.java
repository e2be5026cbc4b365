package com.fenribex.view.adapters;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps a flat list position to the batch, day and entry it stands for. The flat list holds, for
 * every batch in dayMaps and every day in that batch's order, one label row followed by the day's
 * entries. A position that is not an entry row is not found: getDataIndex() then stays -1.
 */
class HistoryAdapter$ElementSearcher {
    private final List dayMaps;
    private final int position;

    private int dataIndex = -1;
    private Object entryKey;
    private int localElementIndex = -1;
    private int globalLabelIndex = -1;

    HistoryAdapter$ElementSearcher(List dayMaps, int position) {
        this.dayMaps = dayMaps;
        this.position = position;
    }

    public void find() {
        int labelIndex = 0;
        for (int i = 0; i < dayMaps.size(); i++) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) dayMaps.get(i)).entrySet()) {
                int size = ((List) entry.getValue()).size();
                // Entries of this day occupy labelIndex + 1 .. labelIndex + size.
                if (position > labelIndex && position <= labelIndex + size) {
                    dataIndex = i;
                    entryKey = entry.getKey();
                    localElementIndex = position - labelIndex - 1;
                    globalLabelIndex = labelIndex;
                    return;
                }
                labelIndex += size + 1;
            }
        }
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public Object getEntryKey() {
        return entryKey;
    }

    public int getLocalElementIndex() {
        return localElementIndex;
    }

    public int getGlobalLabelIndex() {
        return globalLabelIndex;
    }
}
