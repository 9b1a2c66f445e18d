/*
 * Fills strategy rows with tag and title, choosing the picture layout only when built with pic set
 * to true.
 */
package com.valnonor.sdk.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.util.Util;

import java.util.List;

public class StrategyAdapter extends BaseListViewAdapter<StrategyResult.ListsBean> {
    boolean pic = false;

    /**
     * This constructor leaves pic false, so rows use the plain layout and no image is loaded.
     */
    public StrategyAdapter(List<StrategyResult.ListsBean> data) {
        super(data, "valnonor_item_strategy");
    }

    public StrategyAdapter(boolean pic) {
        super(pic ? "valnonor_item_strategy2" : "valnonor_item_strategy");
        this.pic = pic;
    }

    @Override
    protected void convert(BaseViewHolder helper, StrategyResult.ListsBean item) {
        helper
                .setText("tv_tag", item.getTag())
                .setText("tv_title", item.getPost_title());
        if (pic) {
            // The image view is hidden when the picture text is empty, but loadImage is still
            // called for it.
            helper.setGone("iv",TextUtils.isEmpty(item.getPic()));
            Util.loadImage(item.getPic(), (ImageView) helper.getView("iv"),2);
        }
    }
}
