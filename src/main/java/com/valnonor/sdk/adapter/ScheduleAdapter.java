/*
 * Fills schedule rows in the valnonor_item_schedule layout with each item's day, hour and server
 * name, one setText call per field.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.ScheduleResult;

public class ScheduleAdapter extends BaseListViewAdapter<ScheduleResult.ListsBean> {

    public ScheduleAdapter() {
        super("valnonor_item_schedule");
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleResult.ListsBean item) {
        helper.setText("tv_day", item.getDay())
                .setText("tv_time", item.getHour())
                .setText("tv_name", item.getServername());
    }
}
