/*
 * Shows match history as an expandable list with two groups and loads more pages on scroll.
 * HomeActivity loads a page by calling addItemA or addItemB for each match and then refresh().
 * refresh() notifies the list, clears the fetching flag and expands every group again. onScroll
 * asks HomeActivity for more once the last row is visible. Groups are rebuilt from the two lists
 * on each call, and an empty list is left out, so positions shift: with no open matches, position
 * 0 is the finished group. Paging stops after a refresh that adds nothing, and clear() restarts
 * it.
 */
package com.elmerio.contest.activities;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elmerio.contest.Constants;
import com.elmerio.contest.Contest;
import com.elmerio.contest.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The history tab's matches in two groups: A holds the ones still open (waiting, fixed), B the
 * finished ones (won, lost, tied). Scrolling to the end asks HomeActivity for the next page, which
 * starts at getSkipCount.
 */
public class HistoryAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
    private final List<GroupItem> mItemsA = new ArrayList<>();
    private final List<GroupItem> mItemsB = new ArrayList<>();
    private ExpandableListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Changed by callers through setFetching; while it is true, onScroll requests no further page.
     */
    private boolean mFetching = false;
    /**
     * Set by refresh() when a page added no matches; it stays true until clear().
     */
    private boolean mEnd = false;
    /**
     * Total number of matches loaded at the previous refresh(), used to tell whether the latest
     * page added anything.
     */
    private int mLastCount = 0;

    public HistoryAdapter(Context context) {
        mContext = context;
        mInflater = ((HomeActivity) context).getLayoutInflater();
    }

    public void setViews(ExpandableListView listView, SwipeRefreshLayout refreshLayout) {
        mListView = listView;
        mListView.setAdapter(this);
        mListView.setOnScrollListener(this);
        mRefreshLayout = refreshLayout;
        // Expands only the groups that exist now; refresh() repeats this so groups that appear
        // later are expanded too.
        expandAll();
    }

    public boolean hasItems() {
        // True once any match is loaded; onScroll checks it, so an empty list never triggers
        // paging.
        return getSkipCount() != 0;
    }

    public boolean isFetching() {
        return mFetching;
    }

    public void setFetching(boolean fetching) {
        mFetching = fetching;
        // Ending a fetch also stops the pull-to-refresh spinner; starting a fetch leaves the
        // spinner as it is.
        if (!fetching && mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
    }

    /** Number of matches already loaded, where the next page starts. */
    public int getSkipCount() {
        return mItemsA.size() + mItemsB.size();
    }

    public void clear() {
        mItemsA.clear();
        mItemsB.clear();
        // Resets paging so the next refresh counts from zero: a first page of 20 matches then
        // gives mLastCount 20 and mEnd false.
        mEnd = false;
        mLastCount = 0;
        notifyDataSetChanged();
    }

    public void addItemA(GroupItem item) {
        mItemsA.add(item);
    }

    public void addItemB(GroupItem item) {
        mItemsB.add(item);
    }

    /** Shows what was added and ends the fetch; a page that added nothing was the last one. */
    public void refresh() {
        // Compares the new total with the total at the last refresh. With 20 loaded, a page that
        // adds 0 keeps the total at 20, so mEnd becomes true and onScroll stops asking. A page of
        // 15 makes the total 35 and paging goes on. A refresh with nothing loaded at all also sets
        // mEnd, since 0 equals 0.
        mEnd = getSkipCount() == mLastCount;
        mLastCount = getSkipCount();
        notifyDataSetChanged();
        setFetching(false);
        expandAll();
    }

    private void expandAll() {
        if (mListView == null) return;
        for (int i = 0; i < getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Fires when the last row is in view: rows 10 to 19 visible out of 20 gives 10 + 10 >= 20.
        // totalCount > 0 skips calls made before any row exists.
        if (totalCount > 0 && firstVisible + visibleCount >= totalCount && hasItems() && !mFetching && !mEnd) {
            ((HomeActivity) mContext).fetchHistory(false);
        }
    }

    /**
     * Builds a new list on every call, so each group lookup reflects the lists' current contents.
     * Group 0 is the open list when it has entries and the finished list otherwise.
     */
    private List<List<GroupItem>> groups() {
        List<List<GroupItem>> groups = new ArrayList<>();
        if (!mItemsA.isEmpty()) groups.add(mItemsA);
        if (!mItemsB.isEmpty()) groups.add(mItemsB);
        return groups;
    }

    @Override
    public int getGroupCount() {
        return groups().size();
    }

    @Override
    public int getChildrenCount(int groupPos) {
        return groups().get(groupPos).size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return groups().get(groupPos);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return groups().get(groupPos).get(childPos);
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View view, ViewGroup parent) {
        // Inflates a new header on every call and ignores the recycled view.
        view = mInflater.inflate(R.layout.header_rank, parent, false);
        // Compares identity with mItemsA instead of using the position, because position 0 can be
        // either list.
        boolean open = getGroup(groupPos) == mItemsA;
        ((TextView) view.findViewById(R.id.title)).setText(open ? R.string.title_history_open : R.string.title_history_finished);
        return view;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean lastChild, View view, ViewGroup parent) {
        // Always inflates a new row and ignores the recycled view.
        view = mInflater.inflate(R.layout.history_list_item, parent, false);
        // For a non-recharge match, fee and reward are cast to int, which drops any fraction: 12.7
        // shows as 12.
        GroupItem item = (GroupItem) getChild(groupPos, childPos);
        // The status value indexes this string array directly, so each status must be a valid
        // index into it.
        String[] status = mContext.getResources().getStringArray(R.array.match_status);

        ((TextView) view.findViewById(R.id.match_name)).setText(item.getMatchName());
        ((TextView) view.findViewById(R.id.text_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.text_time)).setText(mDateFormat.format(item.getTime()));
        // Recharge matches (type 0) are in rupees, practice matches in coins.
        if (item.getType() == Contest.MatchType.RECHARGE) {
            ((TextView) view.findViewById(R.id.match_fee)).setText(Constants.SYMBOL_RUPEE + item.getFee());
            ((TextView) view.findViewById(R.id.match_reward)).setText(Constants.SYMBOL_RUPEE + item.getReward());
        } else {
            ((TextView) view.findViewById(R.id.match_fee)).setText(Integer.toString((int) item.getFee()));
            ((TextView) view.findViewById(R.id.match_reward)).setText(Integer.toString((int) item.getReward()));
        }
        ((TextView) view.findViewById(R.id.text_status)).setText(status[item.getStatus()]);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return false;
    }

    /** One match of the history. */
    public static class GroupItem {
        private int id;
        private String name;
        private Date time;
        private double fee;
        private double reward;
        private int type;
        /**
         * Used as an index into the match_status string array in getChildView.
         */
        private int status;
        private String matchName;

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public Date getTime() { return time; }

        public void setTime(Date time) { this.time = time; }

        public double getFee() { return fee; }

        public void setFee(double fee) { this.fee = fee; }

        public double getReward() { return reward; }

        public void setReward(double reward) { this.reward = reward; }

        public int getType() { return type; }

        public void setType(int type) { this.type = type; }

        public int getStatus() { return status; }

        public void setStatus(int status) { this.status = status; }

        public String getMatchName() { return matchName; }

        public void setMatchName(String matchName) { this.matchName = matchName; }
    }
}
