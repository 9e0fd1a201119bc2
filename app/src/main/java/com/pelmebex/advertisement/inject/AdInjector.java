package com.pelmebex.advertisement.inject;

import com.pelmebex.advertisement.AdHelper;
import com.pelmebex.common.util.CollectionUtils;
import com.pelmebex.core.util.Logger;

import java.util.List;

/**
 * Keeps an ad list, shared by subclasses, and inserts its items into a caller's list at fixed
 * steps. It remembers where a walk stopped, so a later call on a longer list can carry on from
 * there.
 */
public abstract class AdInjector {
    private int resumeIndex = 0;
    private int cursor = 0;
    List ads;
    private int shownCount = 0;

    public void insertAds(List list, int addedCount) {
        try {
            if (CollectionUtils.isEmpty(list)) return;
            // A list no longer than addedCount drops any saved position, so the walk starts again from
            // the first step.
            if (list.size() <= addedCount) resumeIndex = 0;
            int i = -6;
            // Each insert is followed by i++ so that i skips past the item just added and later
            // positions keep their spacing.
            while (i < list.size()) {
                if (resumeIndex == 0) {
                    i += AdHelper.adInterval;
                } else {
                    i = resumeIndex;
                    if (resumeIndex + addedCount == list.size()) i += AdHelper.adInterval;
                    resumeIndex = 0;
                }
                // Inserting at i == size appends. A step beyond the end is saved for the next call
                // instead of being inserted.
                if (i > list.size()) {
                    resumeIndex = i;
                    return;
                }

                if (!CollectionUtils.isEmpty(ads)) {
                    if (cursor >= ads.size()) cursor = 0;  //reset cursor
                    list.add(i, ads.get(cursor));    //do the insertion
                    cursor++;

                    // With 4 ads the cursor takes 0, 1, 2, 3 before it resets and a refresh is
                    // asked for.
                    if (cursor >= ads.size()) {
                        refresh(); //refresh ad list
                        cursor = 0;
                    }
                    i++;
                } else {
                    // With no ads nothing is inserted. i still moves on by one step on the next
                    // pass.
                    refresh();
                }

                if (i == list.size()) {
                    resumeIndex = i;
                }
            }
        } catch (Exception e) {
            Logger.error("Community ", "OMG the this code is bad for run ");
        }
    }

    public void clear() {
        // Counters reset only when ads holds items. A null or empty list leaves them as they were.
        if (!CollectionUtils.isEmpty(ads)) {
            ads.clear();
            ads = null;
            resumeIndex = 0;
            cursor = 0;
            shownCount = 0;
        }
    }

    public abstract void refresh();
}
