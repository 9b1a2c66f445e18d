/*
 * Shows a window that lists the accounts returned by NetWork.getTrumpetList, marks the one whose
 * username equals UConstants.USERNAME, and lets the user add, rename or switch to an account, or
 * log out. init wires up the list, its per-row buttons and the two top buttons, then calls
 * getData, which fills the adapter and stretches the ListView to the total height of its rows.
 * Adding or renaming goes through a dialog whose input is capped at four characters, then through
 * a network call; when that call returns code 20000, getData runs again to reload the list. The
 * static UConstants.USERNAME is read to mark the current row and is rewritten when switching.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.TrumpetListResult;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

public class WindowTrumpet extends BaseWindow {
    public WindowTrumpet(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutId() {
        // Layout resource name, resolved by name rather than by generated id.
        return "valnonor_window_trumpet";
    }


    private TextView add_trumpet;
    private ListView list;
    private ListAdapter adapter;
    private TextView now_trumpet;

    @Override
    protected void init() {
        add_trumpet = (TextView) findViewById("add_trumpet");
        list = (ListView) findViewById("list");
        // The adapter starts with null data, so the list stays empty until getData succeeds.
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        now_trumpet = (TextView) findViewById("now_trumpet");


        // Only views registered here by id name reach the child-click listener below, which tells
        // them apart by resolving the same names through MResource.
        adapter.addChildClickViewIds("change_name", "switch1");
        adapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseListViewAdapter baseAdapter, View view, int position) {
                // The rename dialog receives the row's numeric id converted to a string.
                if (view.getId() == MResource.getViewId(mContext, "change_name")) {
                    showRenameDialog(adapter.getItem(position).getId() + "");
                }
                // Switching copies the tapped row's username, id, uuid and sign into a
                // LoginCallback for the logout listener.
                if (view.getId() == MResource.getViewId(mContext, "switch1")) {
                    LoginCallback callBack = new LoginCallback();
                    callBack.username = adapter.getItem(position).getUsername();
                    callBack.id = adapter.getItem(position).getId();
                    callBack.uuid = adapter.getItem(position).getUuid();
                    callBack.sign = adapter.getItem(position).getSign();
                    // The globals are updated before the listener runs, so anything it triggers,
                    // including convert on a later redraw, sees the new account as current.
                    UConstants.USERID = callBack.id + "";
                    UConstants.USERNAME = callBack.username;
                    ValnonorSDKManager.getInstance().getLogoutListener().switchuser(callBack);
                    // All windows are closed after the switch, this one included.
                    UConstants.removeAllWindows();
                }
            }

        });
        this.findViewById("add_trumpet").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
        this.findViewById("re_logout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Windows are removed before logout is called, using the immediate variant rather
                // than removeAllWindows.
                UConstants.removeAllWindowsAtOnce();
                ValnonorSDKManager.getInstance().logout();
            }
        });
        // The label reads UConstants.USERNAME once, at init; it does not change while this window
        // stays open.
        now_trumpet.setText("当前登录:" + UConstants.USERNAME);
        getData();
    }

    private void getData() {
        NetWork.getInstance().getTrumpetList(new ValnonorCallback<TrumpetListResult>() {
            @Override
            public void onSuccess(TrumpetListResult response) {
                // Any other code leaves the previous list and height untouched, and a network
                // failure below is ignored.
                if (response.getCode() == 20000) {
                    adapter.setNewInstance(response.getData());
                    // Resizing must follow setNewInstance, because the height is measured from the
                    // adapter's current rows.
                    setListViewHeightBasedOnChildren(list);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    private void addTrumpet(String name) {
        NetWork.getInstance().AddTrumpet(name, new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(Result response) {
                toast(response.getB());
                // Success toasts whatever getB returns whatever the code is, but only code 20000
                // reloads the list.
                if (response.getZ() == 20000) {
                    getData();
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("网络异常");
            }
        });
    }

    private void ChangeTrumpetName(String id, String name) {
        NetWork.getInstance().ChangeTrumpetName(id, name, new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(Result response) {
                toast(response.getB());
                if (response.getZ() == 20000) {
                    getData();
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("网络异常");

            }
        });
    }

    /**
     * Binds each account row to the item_window_trumpet layout.
     */
    class ListAdapter extends BaseListViewAdapter<TrumpetListResult.DataDTO> {

        public ListAdapter(List<TrumpetListResult.DataDTO> dataDTOS) {
            super(dataDTOS, "item_window_trumpet");
        }

        @Override
        protected void convert(BaseViewHolder helper, TrumpetListResult.DataDTO item) {
            helper.setText("trumpet_name", item.getUsername());
            // Exactly the row whose username matches the current global shows the now marker;
            // every other row hides it, so a recycled row does not keep a stale marker.
            if (UConstants.USERNAME.equals(item.getUsername())) {
                helper.setGone("now", false);
            } else {
                helper.setGone("now", true);
            }
        }
    }

    private void showAddDialog() {
        BaseDialog dialog = new BaseDialog(mContext)
                .setIrrevocable()
                .setContentView("dialog_addtrumpet")
                .setClickListener("tv_cancle", new BaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View v) {
                        dialog.dismiss();

                    }
                })
                .setClickListener("tv_sure", new BaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View v) {
                        EditText et_add = (EditText) dialog.findViewById("et_add");
                        // An empty field keeps the dialog open and shows a toast; any non-empty
                        // text, even spaces only, is sent.
                        if (et_add.getText().toString().equals("")) {
                            toast("请输入小号名");
                        } else {
                            addTrumpet(et_add.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show();
        // The watcher is attached after show, since the dialog's views are looked up from its
        // inflated content.
        EditText editText = (EditText) dialog.findViewById("et_add");
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a fifth character truncates to four, for example "abcde" becomes "abcd".
                if (editText.getText().toString().length() > 4) {
                    Toast.makeText(mContext, "输入已至上限", Toast.LENGTH_SHORT).show();
                    // This setText re-enters afterTextChanged, but the new length is 4, so the
                    // check fails and the recursion stops.
                    editText.setText(editText.getText().toString().substring(0, 4));
                    // The cursor is moved to the end, since setText would otherwise leave it at
                    // the start.
                    editText.setSelection(4);
                }
            }
        });
    }

    /**
     * Same as showAddDialog() but renames the trumpet with the given id, sent as a string.
     */
    private void showRenameDialog(String id) {
        // Uses its own layout and the ids cancle, sure and edit, and it passes the id captured
        // when the row was tapped.
        BaseDialog dialog = new BaseDialog(mContext)
                .setIrrevocable()
                .setContentView("dialog_trumpet_change_name")
                .setClickListener("cancle", new BaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View v) {
                        dialog.dismiss();

                    }
                })
                .setClickListener("sure", new BaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View v) {
                        EditText et_add = (EditText) dialog.findViewById("edit");
                        if (et_add.getText().toString().equals("")) {
                            toast("请输入小号名");
                        } else {
                            // The id comes from the tapped row, so the rename applies to that
                            // account even if the list reloads meanwhile.
                            ChangeTrumpetName(id, et_add.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show();
        EditText editText = (EditText) dialog.findViewById("edit");
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().length() > 4) {
                    Toast.makeText(mContext, "输入已至上限", Toast.LENGTH_SHORT).show();
                    editText.setText(editText.getText().toString().substring(0, 4));
                    editText.setSelection(4);
                }
            }
        });
    }

    /**
     * Gives the ListView a fixed height equal to the sum of its rows, so it shows every row
     * without scrolling inside its parent.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            // 获取listview的adapter
            ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
            // With no adapter set, the layout params are left unchanged.
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                // Each row is inflated fresh with no convertView, so measuring does not disturb
                // the views on screen.
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows: 3 rows of 50px with a 2px divider give 150 + 2 × 2 =
            // 154; with 0 rows, Math.max keeps the divider term at 0, so the height is 0.
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }
}
