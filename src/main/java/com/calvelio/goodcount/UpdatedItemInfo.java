/*
 * Adds a minute count and a tag to ItemUpdateModel's item, page and before and after values;
 * HistoryTest expects 605 minutes to show as 10:05 and 62 as 1:02.
 */
package com.calvelio.goodcount;

/**
 * A change record with the time of the change in minutes and a tag.
 */
public class UpdatedItemInfo extends ItemUpdateModel {
    int time;
    String tag;

    public UpdatedItemInfo(String item, String page, int b_val, int a_val, int time, String tag) {
        super(item, page, b_val, a_val);
        this.time = time;
        this.tag = tag;
    }

    public int getTime() {
        return time;
    }

    public String getTag() {
        return tag;
    }
}
