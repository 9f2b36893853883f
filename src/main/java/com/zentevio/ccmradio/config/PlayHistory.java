/*
 * Keeps the recent list as slots 0 to count-1 in AppSettings. add puts seq in slot 0 and writes
 * each older id it keeps one slot further down, skipping seq's earlier slot.
 */
package com.zentevio.ccmradio.config;

import android.content.Context;

/**
 * The recently played station ids, newest first and without repeats, in AppSettings'
 * RecentRadioCount and RecentRadioNo_NN.
 */
public class PlayHistory
{
    static final int MAX_COUNT = 20;

    public static void add(Context context, int seq)
    {
        int count = AppSettings.getRecentRadioCount(context);
        int next = seq;
        int kept = 1;
        // Shifts the older ids down one slot, dropping seq's earlier place and the oldest past
        // MAX_COUNT.
        for (int i = 0; i < count && kept < MAX_COUNT; i++) {
            int id = AppSettings.getRecentRadioNo(context, i);
            if (id == seq) continue;
            AppSettings.setRecentRadioNo(context, kept - 1, next);
            next = id;
            kept++;
        }
        // Whatever is left in next goes into the last slot: the last kept id, or seq itself on an
        // empty list. Example: with [5, 7, 9], add(7) writes 7, then 5, skips 7 and ends with 9,
        // giving [7, 5, 9] with a count of 3.
        AppSettings.setRecentRadioNo(context, kept - 1, next);
        AppSettings.setRecentRadioCount(context, kept);
    }
}
