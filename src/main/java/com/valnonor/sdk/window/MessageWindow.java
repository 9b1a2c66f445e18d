/*
 * Shows a summary of four message categories and lets the user open each one. The constructor
 * looks up the four row containers and their tag images, sends row taps to onClick and starts
 * getdata(). getdata() asks NetWork for the summary and, on code 20000, stores it in
 * messageSumResult and fills each row's name, time, remark and unread marker. onClick reads the
 * stored summary to open a MessageClassWindow for the tapped row. Each of those windows calls
 * getdata() again when it reports back, so the rows refresh after the user has been into a
 * category.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnonor.sdk.domain.MessageSumResult;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class  MessageWindow extends BaseWindow implements View.OnClickListener{

    private RelativeLayout re1;
    private RelativeLayout re2;
    private RelativeLayout re3;
    private RelativeLayout re4;
    private MessageSumResult messageSumResult;
    private ImageView tag1;
    private ImageView tag2;
    private ImageView tag3;
    private ImageView tag4;
    private WindowMessage windowMessage;
    public MessageWindow(Context context, WindowMessage windowMessage) {
        super(context,windowMessage);
        // The empty listener makes this view clickable, so taps on it are consumed here and do not
        // pass through to whatever lies beneath it.
        findViewById("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        this.windowMessage = windowMessage;
        // Row i of the layout (re_i, tag i, view i, time i, content i, text i) is paired with
        // entry i-1 of the summary data list, both here and in onClick.
        re1 = (RelativeLayout) findViewById("re_1");
        re2 = (RelativeLayout) findViewById("re_2");
        re3 = (RelativeLayout) findViewById("re_3");
        re4 = (RelativeLayout) findViewById("re_4");
        tag1 = (ImageView) findViewById("tag1");
        tag2 = (ImageView) findViewById("tag2");
        tag3 = (ImageView) findViewById("tag3");
        tag4 = (ImageView) findViewById("tag4");
        re1.setOnClickListener(this);
        re2.setOnClickListener(this);
        re3.setOnClickListener(this);
        re4.setOnClickListener(this);
        getdata();
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_message_sum";
    }

    @Override
    protected void init() {

    }

    /**
     * Runs more than once: once from the constructor and again each time a child window sends a
     * message. Each success overwrites messageSumResult and every row's text, so repeated calls
     * just redraw. A failure, or any code other than 20000, leaves the previous summary and views
     * as they were.
     */
    protected void getdata() {
        NetWork.getInstance().getSumMessage(new ValnonorCallback<MessageSumResult>() {
            @Override
            public void onSuccess(MessageSumResult response) {
                if (response != null && response.getCode() == 20000){
                    messageSumResult = response;
                    // Reads entries 0 to 3 by index, so the response must hold at least four
                    // entries. A reading of 1 hides the view marker for that row; any other value,
                    // such as 0, shows it.
                    findViewById("view1").setVisibility(response.getData().get(0).getReading() == 1 ? View.GONE : View.VISIBLE);
                    findViewById("view2").setVisibility(response.getData().get(1).getReading() == 1 ? View.GONE : View.VISIBLE);
                    findViewById("view3").setVisibility(response.getData().get(2).getReading() == 1 ? View.GONE : View.VISIBLE);
                    findViewById("view4").setVisibility(response.getData().get(3).getReading() == 1 ? View.GONE : View.VISIBLE);
                    setText("time1",response.getData().get(0).getCreatetime());
                    setText("time2",response.getData().get(1).getCreatetime());
                    setText("time3",response.getData().get(2).getCreatetime());
                    setText("time4",response.getData().get(3).getCreatetime());
                    setText("content1",response.getData().get(0).getRemark());
                    setText("content2",response.getData().get(1).getRemark());
                    setText("content3",response.getData().get(2).getRemark());
                    setText("content4",response.getData().get(3).getRemark());
                    setText("text1",response.getData().get(0).getName());
                    setText("text2",response.getData().get(1).getName());
                    setText("text3",response.getData().get(2).getName());
                    setText("text4",response.getData().get(3).getName());
                }


            }

            // Nothing is shown on failure. Because messageSumResult stays null until a first
            // success, the rows do nothing until a later reload works.
            @Override
            public void onFail(Exception e) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Rows 1 to 4 pass -1, 0, 1 and 2 as the second argument. Each child window triggers a
        // reload of this summary whenever it sends any message back. Until a summary has loaded,
        // a tap does nothing.
        if (messageSumResult == null) {
            return;
        }
        if (v.getId() == re1.getId()){
            new MessageClassWindow(messageSumResult.getData().get(0).getName(),-1,mContext,new WindowMessage() {
                @Override
                public void sendmessage(String message) {
                    getdata();
                }
            });
        }
        if (v.getId() == re2.getId()){
            new MessageClassWindow(messageSumResult.getData().get(1).getName(),0,mContext,new WindowMessage() {
                @Override
                public void sendmessage(String message) {
                    getdata();
                }
            });
        }
        if (v.getId() == re3.getId()){
            new MessageClassWindow(messageSumResult.getData().get(2).getName(),1,mContext,new WindowMessage() {
                @Override
                public void sendmessage(String message) {
                    getdata();
                }
            });
        }
        if (v.getId() == re4.getId()){
            new MessageClassWindow(messageSumResult.getData().get(3).getName(),2,mContext,new WindowMessage() {
                @Override
                public void sendmessage(String message) {
                    getdata();
                }
            });
        }
    }
}
