/*
 * Backs an ExpandableListView with titled groups of rank rows. mGroups keeps group order, and
 * mItems maps each title to its row list. Callers bind the list with setListView, add lists with
 * addItems, then call refresh. refresh notifies the view, stops the swipe spinner and expands
 * group 0. When exactly two groups exist, opening one collapses the other. Each child row is
 * either a RankHeader or a RankItem, and getChildView picks the layout by its class.
 */
package com.elmerio.contest.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmerio.contest.Constants;
import com.elmerio.contest.Contest;
import com.elmerio.contest.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RanksAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<GroupHeader> mGroups;
    private Map<String, List<RankBase>> mItems;
    private LayoutInflater mInflater;
    private ExpandableListView mListView;

    private SwipeRefreshLayout mRefreshLayout;

    private LinearLayout mHeaderLayout;
    private View mProgressView;


    public RanksAdapter(Context context) {
        super();
        mContext = context;
        mGroups = new ArrayList<GroupHeader>();
        mItems = new LinkedHashMap<String, List<RankBase>>();
        // The context must be an Activity; any other Context makes this cast throw.
        mInflater = ((Activity)mContext).getLayoutInflater();
    }

    public void setListView(ExpandableListView listView) {
        mListView = listView;
        mListView.setAdapter(this);
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Only with exactly two groups does 1-groupPosition name the other group; for
                // example, expanding 1 collapses 0. With any other count, several groups may stay
                // open.
                if (getGroupCount() == 2) {
                    mListView.collapseGroup(1-groupPosition);
                }

            }
        });
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    public void setProgressView(View progressView) { mProgressView = progressView;}

    public void showProgress() {
        if(mListView != null)
            mListView.setVisibility(View.GONE);

        if(mProgressView != null)
            mProgressView.setVisibility(View.VISIBLE);
    }

    public void dismissProgress() {
        if(mProgressView != null)
            mProgressView.setVisibility(View.GONE);

        if(mListView != null)
            mListView.setVisibility(View.VISIBLE);
    }

    public void clear() {
        mGroups.clear();
        mItems.clear();
        // Invalidated rather than changed, so the list drops its current views after both
        // collections are emptied.
        notifyDataSetInvalidated();
    }

    public void refresh() {
        notifyDataSetChanged();
        if(mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }

        // The header shows only when at least one group exists.
        if(mHeaderLayout != null)
            mHeaderLayout.setVisibility(getGroupCount() != 0 ? View.VISIBLE : View.GONE);

        expand(0);
    }

    public void expand(int pos) {
        // The bounds check makes expand(0) do nothing on an empty adapter.
        if(mListView != null && mGroups.size() > pos)
            mListView.expandGroup(pos);
    }


    public void addItems(String title, List<RankBase> rankList) {
        // Empty lists are skipped, so no group ever has zero children. A repeated title replaces
        // the map entry but adds a second header, and both headers then show the newest list.
        if(rankList.size() == 0)
            return;

        mItems.put(title, rankList);
        mGroups.add(new GroupHeader(title));
    }

    public List<RankBase> getItems(String title) {
        // Returns null for a title that was never added or was skipped as empty.
        return mItems.get(title);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // Children are found by the group's title, so mGroups and mItems must stay in step;
        // addItems and clear keep them so.
        String grpName = mGroups.get(groupPos).getTitle();
        return mItems.get(grpName).size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return mGroups.get(groupPos);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        String key = mGroups.get(groupPos).getTitle();
        return mItems.get(key).get(childPos);
    }

    @Override
    public long getGroupId(int groupPos) {
        // Ids are plain positions, and hasStableIds reports them as stable.
        return groupPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        GroupHolder holder;

        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.header_rank, null);
            holder = new GroupHolder();
            holder.title = (TextView) rowView.findViewById(R.id.title);

            rowView.setTag(holder);
        } else {
            // A recycled group row carries its holder in its tag, so the title view is not looked
            // up again.
            holder = (GroupHolder) rowView.getTag();
        }

        GroupHeader header = (GroupHeader) this.getGroup(groupPos);
        holder.title.setText(header.getTitle());

        return rowView;
    }


    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {

        // convertView is ignored; every call inflates a fresh child row.
        View rowView = null;

        RankBase rb = (RankBase) getChild(groupPos, childPos);
        if (rb instanceof RankHeader) {
            RankHeader ch = (RankHeader) rb;

            // Recharge groups use header layout 0; every other type uses header layout 1.
            if (ch.getType() == Contest.MatchType.RECHARGE) {
                rowView = mInflater.inflate(R.layout.rank_header_0, null);
            } else {
                rowView = mInflater.inflate(R.layout.rank_header_1, null);
            }

        } else {
            // Any row that is not a RankHeader is assumed to be a RankItem.
            RankItem ri = (RankItem) rb;
            // Rows in the first group use item layout 0; rows in all later groups use item layout
            // 1.
            rowView = mInflater.inflate((groupPos == 0) ? R.layout.rank_list_item_0 : R.layout.rank_list_item_1, null);

            TextView tvRank = (TextView) rowView.findViewById(R.id.text_rank);
            TextView tvName = (TextView) rowView.findViewById(R.id.text_name);
            TextView tvAmount = (TextView) rowView.findViewById(R.id.text_amount);
            ImageView imgUser = (ImageView) rowView.findViewById(R.id.image_user);

            tvRank.setText(String.valueOf(ri.getRank()));
            tvName.setText(ri.getName());
            // Recharge amounts print the full double after the rupee symbol; other types cast to
            // int, so 12.7 shows as "12".
            if(ri.getType() == Contest.MatchType.RECHARGE)
                tvAmount.setText(Constants.SYMBOL_RUPEE + ri.getAmount());
            else
                tvAmount.setText(Integer.toString((int)ri.getAmount()));

            try {
                // A picture failure only prints a message, and the row is still returned without
                // the image.
                Picasso.with(mContext).load(ri.getPicURL()).into(imgUser);
            }catch (Exception e) {System.out.print("Player picture is not available");}

        }

        return rowView;
    }


    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }


    /**
     * Common type for child rows; getChildView tells them apart with instanceof rather than
     * isHeader.
     */
    public static interface  RankBase {
        boolean isHeader();
    }


    /**
     * Plain data holder for one ranked player; picURL starts as an empty string rather than null.
     */
    public static class RankItem implements RankBase{
        private int rank;
        private int type;
        private String name;
        private  double amount;
        private String picURL = "";

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getPicURL() {
            return picURL;
        }

        public void setPicURL(String picURL) {
            this.picURL = picURL;
        }

        @Override
        public boolean isHeader() {
            return false;
        }
    }

    /**
     * Marks a header row inside a group; its type picks which header layout is inflated.
     */
    public static class RankHeader implements RankBase{

        int type;

        @Override
        public boolean isHeader() {
            return true;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Its title is also the key into mItems.
     */
    private static class GroupHeader {

        private String title;


        public GroupHeader(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }
    }

    /**
     * Cached on each group row through setTag.
     */
    private static class GroupHolder {
        public TextView title;
    }


    // Orders items by amount, highest first
    class RankComparator implements Comparator {
        /**
         * Returns -1 when item1 has the larger amount, 1 when it has the smaller, and 0 when they
         * are equal; for example, 50 against 20 gives -1, so 50 sorts first. Non-RankItem
         * arguments throw on the cast.
         */
        public int compare(Object obj1, Object obj2) {

            RankItem item1 = (RankItem)obj1;
            RankItem item2 = (RankItem)obj2;
            int r = -1;
            if (item1.getAmount() == item2.getAmount()){
                r = 0;
            } else if (item1.getAmount() < item2.getAmount()){
                r =  1;
            }
            return r;
        }
    }
}
