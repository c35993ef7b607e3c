/*
 * Shows a six-page practice tutorial built the same way as the other tutorial activities, with
 * page-specific content. Page 2 lists up to five ranks from HomeActivity.getRankData() and falls
 * back to a static image when there are none. The messages of pages 5 and 6 are passed through
 * HomeActivity.getCoinString and getMatchString. Every page's message then has each "#" drawn as a
 * coin icon. When this screen is closed through the base onClick, the first-launch flag is cleared
 * and the recharge tutorial may follow.
 */
package com.elmerio.contest.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.contest.R;
import com.elmerio.contest.Utils;

import java.util.ArrayList;
import java.util.List;

public class TPracticeActivity extends TBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Page count; must match the indicator_1 to indicator_6 views looked up in setPageMarker.
     */
    public static final int NUM_TUTORIAL = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must precede setContentView, as window features cannot be requested afterwards.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial_practice);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TutorialAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
	}

    private class TutorialAdapter extends FragmentStatePagerAdapter {
        public TutorialAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Shifts to 1-based page numbers, which the fragment uses both for resource names and
            // for the special cases of pages 2, 5 and 6.
            return TutorialFragment.newInstance(position + 1);
        }
        @Override
        public int getCount() {
            return NUM_TUTORIAL;
        }
    }

    public static class TutorialFragment extends Fragment {
        public static TutorialFragment newInstance(int position) {
            TutorialFragment f = new TutorialFragment();
            Bundle b = new Bundle();
            b.putInt("position", position);
            f.setArguments(b);
            return f;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_practice, container, false);

            ImageView imageView = (ImageView) root.findViewById(R.id.imageView);
            int position = getArguments().getInt("position");

            // Page 2's image is set later, and only when there is no rank data to list.
            if (position != 2) {
                // A failed lookup is printed and the page is still built, just without its image.
                try {
                    imageView.setImageResource(Utils.getResource(getActivity(), "tutorial_practice_" + position, "drawable"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            TextView title = (TextView) root.findViewById(R.id.text_title);
            // Practice pages use title_tutorial_1 to title_tutorial_6 and msg_tutorial_1 to
            // msg_tutorial_6; TRechargeActivity uses the same name patterns with numbers 8 to 10.
            title.setText(Utils.getResource(getActivity(), "title_tutorial_" + position, "string"));

            TextView message = (TextView) root.findViewById(R.id.text_message);
            message.setText(Utils.getResource(getActivity(), "msg_tutorial_" + position, "string"));

            ListView listView = (ListView) root.findViewById(R.id.listView);
            TextView tvHeader = (TextView) root.findViewById(R.id.text_header);
            // Read back from the view so the resolved message text can be rewritten below before
            // it is set again.
            String string = message.getText().toString();

            if(position == 2) {
                List<RanksAdapter.RankBase> ranks = HomeActivity.getRankData();

                // A null or empty list shows the static image; otherwise the list and its header
                // replace the image.
                if(ranks == null || (ranks.size() == 0)) {
                    try {
                        imageView.setImageResource(Utils.getResource(getActivity(), "tutorial_practice_" + position, "drawable"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    tvHeader.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    tvHeader.setVisibility(View.VISIBLE);
                    // The adapter copies the list, so the data returned by getRankData is not
                    // modified here.
                    listView.setAdapter(new TRankAdapter(ranks));
                }
            } else if(position == 5) {
                // Only pages 5 and 6 change the message text; all other pages keep the resource
                // text as it is.
                string = HomeActivity.getCoinString(string);
            } else if (position == 6) {
                string = HomeActivity.getMatchString(string);
            }

            // Every page other than 2 shows the image alone, with the list and header hidden.
            if(position != 2) {
                imageView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                tvHeader.setVisibility(View.GONE);
            }

            // Set before the span step, because setTextSpan reads the text from the view. The cast
            // relies on the host activity being a TBaseActivity.
            message.setText(string);
            ((TBaseActivity) getActivity()).setTextSpan(message, "#", R.drawable.ic_coins);
            return root;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Turns the 0-based pager position into the 1-based marker number.
        setPageMarker(position+1);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * For example, selected 3 highlights indicator_3 only; selected 6 hides the marker row and
     * shows the continue button.
     */
    private void setPageMarker(int selected) {
        for (int i = 1; i <= NUM_TUTORIAL; i++) {
            ImageView marker = (ImageView)findViewById(Utils.getResourceId(this, "indicator_" + i));
            marker.setImageResource((i == selected) ? R.drawable.marker_selected : R.drawable.marker_normal);
        }
        if(selected == NUM_TUTORIAL) {
            findViewById(R.id.layout_marker).setVisibility(View.GONE);
            findViewById(R.id.btn_continue).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_continue).setVisibility(View.GONE);
            findViewById(R.id.layout_marker).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back is ignored so the tutorial cannot be skipped with the back key.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * List adapter showing at most SIZE rank rows, after dropping a leading RankHeader.
     */
    public static class TRankAdapter extends BaseAdapter {

        final int SIZE = 5;
        private List<RanksAdapter.RankBase> mItems;

        public TRankAdapter(List<RanksAdapter.RankBase> items) {
            // A copy, so removing the header leaves the home screen's ranks list as it is.
            mItems = new ArrayList<>(items);
            // Only the first element is checked, so a header elsewhere in the list is kept. The
            // size check avoids get(0) on an empty list.
            if(mItems.size() > 0 && mItems.get(0) instanceof RanksAdapter.RankHeader) {
                mItems.remove(0);
            }
        }
        @Override
        public int getCount() {
            // Caps the count at SIZE; 8 items give 5 rows, while 3 items give 3.
            return mItems.size() < SIZE ? mItems.size() : SIZE;
        }
        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }
        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            RankHolder holder;
            // Inflates and caches child views only for a new row; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorial_list_item, parent, false);
                holder = new RankHolder();
                holder.rank = (TextView)convertView.findViewById(R.id.rank);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.amount = (TextView)convertView.findViewById(R.id.amount);
                convertView.setTag(holder);
            } else {
                holder = (RankHolder) convertView.getTag();
            }
            // The cast relies on every item after the removed header being a RankItem.
            RanksAdapter.RankItem item = (RanksAdapter.RankItem) getItem(i);
            holder.rank.setText(String.valueOf(item.getRank()));
            holder.name.setText(item.getName());
            holder.amount.setText(String.valueOf(item.getAmount()));
            return convertView;
        }

        static class RankHolder {
            TextView rank;
            TextView name;
            TextView amount;
        }
    }
}
