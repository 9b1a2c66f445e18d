/*
 * Shows the user's VIP level and rebate rates, with parts of the text colored orange. The
 * constructor stores the home data, then builds both texts. One view keeps its layout text and has
 * a fixed range recolored. The other gets a sentence built from the current grade, its rebate
 * percentage, the next grade and that grade's percentage, and each of those four parts is
 * highlighted.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.domain.HomeDataResult;

public class WindowLevel extends BaseWindow {
    private TextView tv_conten1,tv_conten2;
    private TextView tv_level,tv_fanli;
    private HomeDataResult homeDataResult;
    public WindowLevel(Context context,HomeDataResult homeDataResult) {
        super(context);
        this.homeDataResult = homeDataResult;
        // Must run after the assignment, as the sentence below is built from homeDataResult.
        initView();
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_level";
    }

    @Override
    protected void init() {

    }


    private void initView(){
        findViewById("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tv_conten2 = findViewById("tv_conten2");
        SpannableStringBuilder text = new SpannableStringBuilder(tv_conten2.getText().toString());
        // Colors characters 3 through 13 of the layout's text, since end index 14 is exclusive.
        // The layout text must be at least 14 characters long or setSpan throws.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FB8540")),3,14,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_conten2.setText(text);
        tv_conten1 = findViewById("tv_conten1");

        // The literal pieces here must stay in step with the offset arithmetic below; changing any
        // of this text changes the counts.
        tv_conten1.setText("当前等级V"+homeDataResult.getData().getUser_grade_id()+"可享"+homeDataResult.getData().getProportion()+"%返利，下一级V"+homeDataResult.getData().getLast_grade_id()+"可享"+homeDataResult.getData().getGrade_proportion()+"%返利");
        text = new SpannableStringBuilder(tv_conten1.getText().toString());
        // end offsets of the highlighted parts: "V" + grade, proportion + "%", "V" + next grade, next proportion + "%"
        int offtset1 = (""+ homeDataResult.getData().getUser_grade_id()).length() + 5;
        int offtset2 = offtset1 + 2 + (""+ homeDataResult.getData().getProportion()).length() + 1;
        int offtset3 = offtset2 + 6 + (""+ homeDataResult.getData().getLast_grade_id()).length() + 1;
        int offtset4 = offtset3 + 2 + (""+ homeDataResult.getData().getGrade_proportion()).length() + 1;
        // With grade 2, rate 5, next grade 3 and next rate 8, the text is
        // "当前等级V2可享5%返利，下一级V3可享8%返利". The offsets come to 6, 10, 18 and 22, giving spans 4–6 "V2",
        // 8–10 "5%", 16–18 "V3" and 20–22 "8%". The lengths use the same ""+value conversion as
        // the text, so values of any width stay aligned.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FB8540")),4,offtset1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FB8540")),offtset1+2,offtset2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FB8540")),offtset2+6,offtset3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#FB8540")),offtset3+2,offtset4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_conten1.setText(text);


    }


}
