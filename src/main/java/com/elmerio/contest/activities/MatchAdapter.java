/*
 * Expandable list adapter that groups match items under titled headers for recharge matches,
 * practice matches and promoted games. Callers fill it with addItems once per type, then call
 * refresh to redraw, stop the swipe spinner and expand every group. setViews must run first for
 * expansion and the spinner to take effect. Headers sit in mGroups in insertion order, and each
 * title keys its item list in mItems. The promoted group exposes one promo at a time from
 * mPromoItems, and setNextPromoItem rotates it. Match clicks go to HomeActivity.onPlayClick, and
 * promo clicks open the promo link.
 */
package com.elmerio.contest.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmerio.contest.BaseItem;
import com.elmerio.contest.Constants;
import com.elmerio.contest.Contest;
import com.elmerio.contest.MatchItem;
import com.elmerio.contest.PromoItem;
import com.elmerio.contest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MatchAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ExpandableListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Index into mPromoItems of the promo currently shown; clear resets it to 0.
     */
    private int mPromoItemId = 0;
    /**
     * Headers in display order, so entry i is group position i in the list.
     */
    private List<GroupHeader> mGroups = new ArrayList<>();
    /**
     * Every promo from the last PROMOTED addItems call, while mItems holds only the one currently
     * shown.
     */
    private List<BaseItem> mPromoItems = new ArrayList<>();
    /**
     * Item lists keyed by group title, with LinkedHashMap keeping insertion order. Titles come
     * from string resources, so two groups with the same title share one entry.
     */
    private Map<String, List<BaseItem>> mItems = new LinkedHashMap<>();

    public MatchAdapter(Context context) {
        mContext = context;
        // The context must be a HomeActivity, because this cast and the click handlers in
        // getChildView both depend on it.
        mInflater = ((HomeActivity)context).getLayoutInflater();
    }

    public void setViews(ExpandableListView listView, SwipeRefreshLayout refreshLayout){
        mListView = listView;
        // Until this runs, both views are null, and expand and refresh skip them.
        mListView.setAdapter(this);
        mRefreshLayout = refreshLayout;
    }

    /**
     * Clear all group data, promo items included.
     */
    public void clear() {
        mGroups.clear();
        mItems.clear();
        mPromoItems.clear();
        mPromoItemId = 0;
        this.notifyDataSetChanged();
    }

    /**
     * Notify changes and expand all groups.
     */
    public void refresh() {
        this.notifyDataSetChanged();
        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
        // Expands every group from the last down to 0, and expand ignores any position past the
        // group count.
        for (int i = mGroups.size(); --i >= 0; ) {
            expand(i);
        }
    }

    /**
     * Expand matches with the given adapter position.
     *
     * @param pos Item position.
     */
    public void expand(int pos) {
        // Does nothing when the position has no group or setViews has not been called.
        if (mGroups.size() > pos && mListView != null) mListView.expandGroup(pos);
    }

    /**
     * @param type  Type of items.
     * @param items Match items to add
     */
    public void addItems(int type, List<BaseItem> items) {
        // An empty list adds no header, so a type with no items gets no group.
        if (items.size() == 0) return;
        int resId = 0;
        switch (type) {
            case Contest.MatchType.RECHARGE:
                resId = R.string.title_recharge;
                break;
            case Contest.MatchType.PRACTICE:
                resId = R.string.title_practice;
                break;
            case Contest.MatchType.PROMOTED:
                resId = R.string.more_games;
                break;
        }
        String key = mContext.getString(resId);
        // The caller's list is emptied and reused to hold only the first promo; for example, five
        // promos leave five in mPromoItems and one in the group.
        if (type == Contest.MatchType.PROMOTED) {
            // Store all promo items into PromoItems
            mPromoItems.clear();
            for (BaseItem item : items)
                mPromoItems.add(item);

            // Put only first promo item in the items
            items.clear();
            if (mPromoItems.size() != 0) {
                items.add(mPromoItems.get(0));
                mItems.put(key, items);
                mGroups.add(new GroupHeader(key, type));
            }
        } else {
            // Calling again with the same type replaces the list under that title and appends
            // another header that points at it.
            mItems.put(key, items);
            mGroups.add(new GroupHeader(key, type));
        }
    }

    /**
     * Get items with the group key.
     *
     * @param title Group key title.
     * @return Items in the group.
     */
    public List<BaseItem> getItems(String title) {
        // Returns null for a title that has no group.
        return mItems.get(title);
    }

    /** Move to next promotion item. */
    public void setNextPromoItem() {
        // Needs at least two promos; with one or none, nothing changes.
        if (mPromoItems.size() > 1) {
            // Wraps around, so with three promos the index runs 0, 1, 2, 0.
            if (++mPromoItemId >= mPromoItems.size()) mPromoItemId = 0;
            String key = mContext.getString(R.string.more_games);
            mItems.remove(key);
            // Drops the last header, which relies on the promoted group being added after the
            // other types.
            mGroups.remove(mGroups.size() - 1);
            // Uses a fresh, mutable one-item list holding the next promo.
            mItems.put(key, new ArrayList<>(Arrays.asList(mPromoItems.get(mPromoItemId))));
            mGroups.add(new GroupHeader(key, Contest.MatchType.PROMOTED));
            refresh();
        }
    }

    /**
     * Check whether promotional items exist.
     *
     * @return True if promotion exist.
     */
    public boolean hasPromoItems() {
        return mPromoItems.size() != 0;
    }


    //==============================================================================================
    //                            Implementation of the ExpandableListAdapter
    //==============================================================================================

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Positions past the group count report zero children instead of failing.
        return i < mGroups.size() ? mItems.get(mGroups.get(i).getTitle()).size() : 0;
    }

    @Override
    public Object getGroup(int i) {
        return mGroups.get(i);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return mItems.get(mGroups.get(groupPos).getTitle()).get(childPos);
    }

    @Override
    public long getGroupId(int groupPos) {
        // Group and child ids are just positions within the current lists.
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
    public View getGroupView(int groupPos, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHeader groupHeader = (GroupHeader) getGroup(groupPos);
        int layoutId = 0;
        switch (groupHeader.getType()) {
            case Contest.MatchType.RECHARGE:
                layoutId = R.layout.header_match_0;
                break;
            case Contest.MatchType.PRACTICE:
                layoutId = R.layout.header_match_1;
                break;
            case Contest.MatchType.PROMOTED:
                layoutId = R.layout.header_match_2;
                break;
        }
        // A new view is inflated on every call, and the recycled view passed in is ignored.
        view = mInflater.inflate(layoutId, viewGroup, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(groupHeader.getTitle());
        // The first group hides its spacer view when its layout has one.
        if (groupPos == 0) {
            View v = view.findViewById(R.id.spacer);
            if (v != null) v.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPos, int childPos, boolean lastChild, View view, ViewGroup viewGroup) {
        final BaseItem baseItem = (BaseItem) getChild(groupPos, childPos);
        // Match items get a layout chosen by their type, and any other item is cast to PromoItem.
        if (baseItem instanceof MatchItem) {
            final MatchItem matchItem = (MatchItem) baseItem;

            // For a match type other than RECHARGE or PRACTICE, the passed-in view is kept as is.
            if (matchItem.getType() == Contest.MatchType.RECHARGE)
                view = mInflater.inflate(R.layout.match_list_item_0, viewGroup, false);
            else if (matchItem.getType() == Contest.MatchType.PRACTICE)
                view = mInflater.inflate(R.layout.match_list_item_1, viewGroup, false);

            TextView name = (TextView) view.findViewById(R.id.match_name);
            TextView fee = (TextView) view.findViewById(R.id.match_fee);
            TextView reward = (TextView) view.findViewById(R.id.match_reward);
            TextView players = (TextView) view.findViewById(R.id.num_player);
            ImageButton play = (ImageButton) view.findViewById(R.id.btn_play);

            name.setText(matchItem.getName());
            // Recharge rows print the fee with Double.toString, so a fee of 10 shows as 10.0, and
            // prefix the reward with the rupee symbol. Practice rows cast both values to int, so
            // 12.7 shows as 12.
            if (matchItem.getType() == Contest.MatchType.RECHARGE) {
                fee.setText(Double.toString(matchItem.getFee()));
                reward.setText(Constants.SYMBOL_RUPEE + matchItem.getReward());
            } else {
                fee.setText(Integer.toString((int) matchItem.getFee()));
                reward.setText(Integer.toString((int) matchItem.getReward()));
            }

            players.setText(Integer.toString(matchItem.getPlayers()));
            // The play button and the whole row both start the same match.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) mContext).onPlayClick(matchItem);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) mContext).onPlayClick(matchItem);
                }
            });
            View glowView = view.findViewById(R.id.btn_play_glow);
            // The glow animation restarts every time the row is bound.
            glowView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in_out));
        } else {
            final PromoItem promoItem = (PromoItem) baseItem;
            view = mInflater.inflate(R.layout.match_list_item_2, viewGroup, false);
            TextView name = (TextView) view.findViewById(R.id.game_name);
            name.setText(promoItem.getName());
            View btn = view.findViewById(R.id.btn_download);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPromoItemClick(promoItem.getLink());
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPromoItemClick(promoItem.getLink());
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            try {
                String url = promoItem.getBannerLink();
                // A null or empty banner link skips loading, and any exception from Picasso is
                // caught and only printed.
                if (url != null && !url.equals("")) Picasso.with(mContext).load(url).into(imageView);
            } catch (Exception e) {
                System.out.print("Promotion banner is not available.");
            }
        }
        return view;
    }


    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    //==============================================================================================
    //                            Helper functions and classes
    //==============================================================================================

    /** Open the promo item link. */
    private void onPromoItemClick(String url) {
        // A failure to start the viewer, such as no app handling the link, is caught and logged
        // rather than propagated.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders match items by ascending reward, with equal rewards comparing as 0. If either
     * argument is not a MatchItem, the cast error is caught and the pair counts as equal.
     */
    public static class RewardComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            int order = 0;
            try {
                MatchItem m1 = (MatchItem) o1;
                MatchItem m2 = (MatchItem) o2;
                if (m1.getReward() == m2.getReward())
                    order = 0;
                else if (m1.getReward() > m2.getReward())
                    order = 1;
                else
                    order = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return order;
        }
    }


    //==============================================================================================
    //                            Accessory classes
    //==============================================================================================
    private static class GroupHeader {
        /**
         * Header text, which is also the key into mItems.
         */
        private String title;
        /**
         * One of the Contest.MatchType values, which selects the header layout in getGroupView.
         */
        private int type;

        public GroupHeader(String title, int type) {
            this.title = title;
            this.type = type;
        }

        public String getTitle() {return title;}

        public int getType() {return type;}
    }
}
