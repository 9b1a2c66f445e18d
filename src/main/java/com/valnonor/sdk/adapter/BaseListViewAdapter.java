/*
 * Base ListView adapter that inflates one named layout per row, binds each item through the
 * abstract convert, and wires item and child click listeners that report the row position. Rows,
 * footer sections and views are found by resource name through MResource. setOnLoadMoreListener
 * inflates a footer and installs a scroll listener. When scrolling stops at the bottom, loadMore
 * shows the footer and asks the listener for more data. The host must then call loadMoreComplete,
 * loadMoreFail or loadMoreEnd to clear the loading flag. setEmptyView and setNewInstance together
 * swap an empty layout into the ListView's parent.
 */
package com.valnonor.sdk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    /**
     * Footer states handed to addFootView and kept in currentStatus; only LOAD_END and LOAD_FAIL
     * pick their own section, and every other value shows the loading section.
     */
    public static final int LOAD_END = 44;
    public static final int LOAD_FAIL = 22;
    public static final int STATUS_DEFAULT = 11;
    public static final int STATUS_LOADING = 33;
    protected List<T> data;
    /**
     * Filled only by addChildClickViewIds; initClickListener iterates it whenever a child click
     * listener is set, so the ids must be added before rows render.
     */
    protected List<String> childClickViewIds;
    /**
     * Set from the parent in getView, so convert in subclasses can use it once any row has been
     * built.
     */
    protected Context mContext;
    /**
     * Layout name resolved through MResource each time getView inflates a row; the List-only
     * constructor keeps it empty.
     */
    private String layoutId = "";
    /**
     * Needed by updateItem, setNewInstance and every footer method; set by bindListView,
     * setEmptyView or setOnLoadMoreListener.
     */
    private ListView listView;
    private View emptyView;
    private View loadMoreView;
    private OnItemChildClickListener mOnItemChildClickListener;
    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    /**
     * Load-more gates read in onScrollStateChanged: openLoadMore is set by setOnLoadMoreListener,
     * loadMoreEnable is cleared only by loadMoreEnd, atBottom is refreshed on each onScroll, and
     * mLoading stays true from loadMore until the host reports a result.
     */
    private boolean openLoadMore = false;
    private boolean loadMoreEnable = true;
    private boolean atBottom = false;
    private boolean mLoading = false;
    private int currentStatus = STATUS_DEFAULT;

    public BaseListViewAdapter(String layoutId) {
        this.data = new ArrayList<>();
        this.layoutId = layoutId;
    }

    public BaseListViewAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public BaseListViewAdapter(List<T> data, String layoutId) {
        this.data = data == null ? new ArrayList<T>() : data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Replaces the item and redraws its row if it is on screen; listView must already be bound for
     * updateItem.
     */
    public void setItem(int position, T item) {
        if (data.get(position) != null) {
            data.set(position, item);
            updateItem(position);

        }
    }

    /**
     * Only visible rows are touched. The child index is offset from the first visible row, e.g.
     * position 12 with first visible 10 gives child 2. getView always inflates a new row, so the
     * on-screen row is bound again in place.
     */
    public void updateItem(int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View view = listView.getChildAt(position - firstVisiblePosition);
            convert(new BaseViewHolder(view, position), getItem(position));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // convertView is ignored and a new row is inflated on every call. inflate with a non-null
        // root attaches the row to that new FrameLayout and returns the FrameLayout, so the
        // returned view is a wrapper holding the item layout.
        View view = inflater.inflate(MResource.getLayoutId(mContext, layoutId), new FrameLayout(mContext));
        BaseViewHolder helper = new BaseViewHolder(view, position);
        convert(helper, getItem(position));
        // The listeners capture this position and are installed only if they were set before the
        // row is built.
        initClickListener(helper, position);
        return view;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    private void initClickListener(BaseViewHolder helper, final int position) {
        if (null != mOnItemClickListener) {
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position);
                }
            });
        }

        if (null != mOnItemChildClickListener) {
            for (String id : childClickViewIds) {
                if (null != helper.getView(id)) {
                    helper.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performItemChildClick(v, position);
                        }
                    });
                }
            }
        }
    }

    private void performItemClick(View v, int position) {
        mOnItemClickListener.onItemClick(this, v, position);
    }

    private void performItemChildClick(View v, int position) {
        mOnItemChildClickListener.onItemChildClick(this, v, position);
    }

    public void bindListView(ListView lv) {
        listView = lv;
    }

    /**
     * Replaces the list, turning null into an empty list. When an empty view exists, an empty list
     * adds it to the ListView's parent; otherwise the ListView is removed and added back as that
     * parent's last child. The parent is read before removal so the re-add targets it.
     */
    public void setNewInstance(List<T> list) {
        data = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
        if (emptyView != null) {
            ViewGroup parent = (ViewGroup) listView.getParent();
            if (data.size() == 0) {
                if (emptyView.getParent() != null) {
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                }
                parent.addView(emptyView);
            } else {
                if (listView.getParent() != null) {
                    ((ViewGroup) listView.getParent()).removeView(listView);
                }
                parent.addView(listView);
            }
        }
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // Unlike setNewInstance, stores the list as given, null included, and does not notify.
        this.data = data;
    }

    public void addData(List<T> data) {
        // A null data field is replaced by a new list before appending, and the view is refreshed
        // afterwards.
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(T data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.add(data);
        notifyDataSetChanged();
    }

    public void addChildClickViewIds(String... viewIds) {
        // Each call replaces any earlier ids rather than adding to them.
        childClickViewIds = new ArrayList<>();
        childClickViewIds.addAll(Arrays.asList(viewIds));
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener mOnItemChildClickListener) {
        this.mOnItemChildClickListener = mOnItemChildClickListener;
    }

    public void setOnLoadMoreListener(ListView listView, RequestLoadMoreListener requestLoadMoreListener) {
        // Replaces any scroll listener already on the ListView and inflates the footer that
        // addFootView needs, so call this before loadMoreFail or loadMoreEnd.
        openLoadMore = true;
        this.listView = listView;
        this.mRequestLoadMoreListener = requestLoadMoreListener;
        initLv();
    }

    public void loadMoreFail() {
        // Re-enables loading and shows the fail section, so the next idle scroll at the bottom
        // sends another request.
        loadMoreEnable = true;
        mLoading = false;
        addFootView(LOAD_FAIL);
        Logger.msg("BaseListViewAdapter loadMoreFail");
    }

    public void loadMoreComplete() {
        loadMoreEnable = true;
        mLoading = false;
        removeFootView();
        Logger.msg("BaseListViewAdapter loadMoreComplete");
        // When the list is at the bottom, checkFull loads again if the rows still do not fill the
        // ListView.
        if (atBottom) {
            checkFull();
        }
    }

    public void loadMoreEnd() {
        // Stops scroll-triggered loads until loadMoreComplete or loadMoreFail re-enables them, and
        // shows the end section.
        loadMoreEnable = false;
        mLoading = false;
        addFootView(LOAD_END);
        Logger.msg("BaseListViewAdapter loadMoreEnd");
    }

    private void addFootView(int STATUS) {
        currentStatus = STATUS;
        if (STATUS == LOAD_END) {
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_loading")).setVisibility(View.GONE);
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_end")).setVisibility(View.VISIBLE);
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_fail")).setVisibility(View.GONE);
        } else if (STATUS == LOAD_FAIL) {
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_loading")).setVisibility(View.GONE);
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_end")).setVisibility(View.GONE);
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_fail")).setVisibility(View.VISIBLE);
        } else {
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_loading")).setVisibility(View.VISIBLE);
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_end")).setVisibility(View.GONE);
            loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "ll_fail")).setVisibility(View.GONE);
        }
        // Removing first keeps the footer attached at most once.
        removeFootView();
        listView.addFooterView(loadMoreView);
    }

    private void removeFootView() {
        listView.removeFooterView(loadMoreView);
    }

    public void setLoadingText(final String s) {
        // The text setters do nothing until setOnLoadMoreListener has inflated the footer.
        if (loadMoreView != null) {
            TextView textView = loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "tv_loading"));
            textView.setText(s);
        }
    }

    public void setEndText(final String s) {
        if (loadMoreView != null) {
            TextView textView = loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "tv_end"));
            textView.setText(s);
        }
    }

    public void setFailText(final String s) {
        if (loadMoreView != null) {
            TextView textView = loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "tv_fail"));
            textView.setText(s);
        }
    }

    public void setDarkLoadMore() {
        // Tints the spinner and all three state labels white.
        if (loadMoreView != null) {
            ProgressBar pb = loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "pb_loading"));
            pb.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
            TextView tvLoading = loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "tv_loading"));
            tvLoading.setTextColor(Color.WHITE);
            TextView tvEnd = loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "tv_end"));
            tvEnd.setTextColor(Color.WHITE);
            TextView tvFail = loadMoreView.findViewById(MResource.getIdByName(loadMoreView.getContext(), "id", "tv_fail"));
            tvFail.setTextColor(Color.WHITE);
        }
    }

    private void initLv() {
        // Inflated against the ListView without attaching, so it gets ListView layout params while
        // addFootView decides when it is shown.
        loadMoreView = LayoutInflater.from(listView.getContext()).
                inflate(MResource.getIdByName(listView.getContext(), "layout", "valnonor_layout_lv_foot"), listView, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling has stopped at the bottom and no request is in flight.
                if (openLoadMore && loadMoreEnable && !mLoading && scrollState == SCROLL_STATE_IDLE && atBottom) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first 10, visible 5 and total 15 gives 15 == 15, so the list is at
                // the bottom; an empty list never counts as the bottom.
                atBottom = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;
            }
        });
    }

    public void setEmptyView(ListView lv, String resId) {
        bindListView(lv);
        // Inflated without attaching; ListView.setEmptyView only toggles its visibility, and
        // setNewInstance is what adds it to the layout.
        emptyView = LayoutInflater.from(listView.getContext()).inflate(MResource.getLayoutId(listView.getContext(), resId), listView, false);
        listView.setEmptyView(emptyView);
    }

    public void setEmptyView(ListView lv) {
        bindListView(lv);
        emptyView = LayoutInflater.from(listView.getContext()).inflate(MResource.getLayoutId(listView.getContext(), "valnonor_layout_empty"), listView, false);
        listView.setEmptyView(emptyView);
    }

    /**
     * Builds a fresh row for every item, so the work grows with the data size. measure(0, 0)
     * passes unspecified specs, so each row reports its natural height. For example, 3 rows of 100
     * px with 2 px dividers total 306, below an 800 px ListView, so another page is requested.
     */
    private void checkFull() {
        int totalHeight = 0;
        for (int i = 0; i < getCount(); i++) { //getCount()返回数据项的数目
            View listItem = getView(i, null, listView);
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight() + listView.getDividerHeight(); //统计所有子项的总高度
        }
        if (totalHeight < listView.getHeight()) {
            Logger.msg("没满屏，自动加载更多");
            loadMore();
        }
    }

    private void loadMore() {
        // Set before posting so later scroll events cannot start a second request.
        mLoading = true;
        // Posted so the footer and selection are applied on the UI thread after the current scroll
        // callback returns.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Shows the footer in currentStatus, the state last passed to addFootView; before
                // any result that is STATUS_DEFAULT, which shows the loading section.
                addFootView(currentStatus);
                // Scrolls to the footer, the list's last position.
                listView.setSelection(listView.getCount() - 1);
                if (mRequestLoadMoreListener != null) {
                    mRequestLoadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }

    /**
     * Called on the UI thread from loadMore; the implementer must answer with loadMoreComplete,
     * loadMoreFail or loadMoreEnd, because only those clear mLoading.
     */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseListViewAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseListViewAdapter adapter, View view, int position);
    }

    /**
     * Wraps one row view and keeps the position it was built with. Each setter looks up its target
     * by id name through MResource on every call and returns this for chaining.
     */
    public static class BaseViewHolder {
        private View convertView;
        private int position;

        public BaseViewHolder(View itemView, int position) {
            this.convertView = itemView;
            this.position = position;
        }

        public BaseViewHolder setText(String viewId, CharSequence value) {
            TextView view = convertView.findViewById(MResource.getIdByName(convertView.getContext(), "id", viewId));
            view.setText(value);
            return this;
        }

        public BaseViewHolder setGone(String viewId, boolean gone) {
            View view = convertView.findViewById(MResource.getIdByName(convertView.getContext(), "id", viewId));
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
            return this;
        }

        public BaseViewHolder setSelected(String viewId, boolean selected) {
            View view = convertView.findViewById(MResource.getIdByName(convertView.getContext(), "id", viewId));
            view.setSelected(selected);
            return this;
        }

        public BaseViewHolder setImageResource(String viewId, String imageResId) {
            // Both the view id and the drawable are resolved by name.
            ImageView view = convertView.findViewById(MResource.getIdByName(convertView.getContext(), "id", viewId));
            view.setImageResource(MResource.getIdByName(convertView.getContext(), "drawable", imageResId));
            return this;
        }

        public BaseViewHolder setBackgroundTint(String viewId, String color) {
            View view = convertView.findViewById(MResource.getIdByName(convertView.getContext(), "id", viewId));
            // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
            // on text it cannot parse.
            view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
            return this;
        }

        public View getConvertView() {
            return convertView;
        }

        public View getView(String viewId) {
            return convertView.findViewById(MResource.getIdByName(convertView.getContext(), "id", viewId));
        }

        public int getPosition() {
            return position;
        }
    }
}
