/*
 * Fills gift rows with name, excerpt and a coloured code line; the getstatus value decides which
 * line and which button label show.
 */
package com.valnonor.sdk.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.MResource;

public class GiftAdapter extends BaseListViewAdapter<GiftResult.ListsBean> {

    public GiftAdapter() {
        super("valnonor_item_gift");
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftResult.ListsBean item) {
        // The span starts at 4, the length of the prefix, so only the code is coloured; for
        // example, code ABC gives a 7-character string with the span covering 4 to 7.
        SpannableString code = new SpannableString("礼包码：" + item.getCode());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(MResource.getColor(mContext, "valnonorPrimary"));
        code.setSpan(colorSpan, 4, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper
                .setText("tv_name", item.getName())
                .setText("tv_desc", item.getExcerpt())
                .setText("tv_code", code)
                .setGone("tv_code", item.getGetstatus() != 1)
                .setText("tv_tip", "已有" + item.getPart_num() + "人领取" + "\t" + "剩余" + item.getPercentage() + "%")
                .setGone("tv_tip", item.getGetstatus() == 1)
                .setText("btn", item.getGetstatus() == 1 ? "复制" : "领取");
    }
}
