/*
 * Shows a four-page swipeable tutorial. The pager adapter creates one fragment per page and hands
 * it a 1-based page number. The fragment turns that number into drawable and string resource names
 * and looks them up with Utils.getResource. Scrolling updates a row of indicator markers and, on
 * the last page, replaces that row with the continue button. The back key is ignored, so the
 * screen closes through the base class's onClick.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.contest.R;
import com.elmerio.contest.Utils;

public class THistoryActivity extends TBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Page count; setPageMarker also expects views indicator_1 through indicator_4 in the layout.
     */
    public static final int NUM_TUTORIAL = 4;
    /**
     * Offset added to the page number when building resource names; with 0, page 1 loads
     * tutorial_history_1 and msg_tutorial_history_1.
     */
    private static final int NUM_START = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call stays ahead of it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial_history);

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
            // ViewPager positions start at 0, and fragments are numbered from 1 to match the
            // resource names.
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
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_common, container, false);
            // The number is stored in the fragment's arguments, so it is still there when the
            // fragment is recreated.
            int position = getArguments().getInt("position") + NUM_START;

            ImageView imageView = (ImageView) root.findViewById(R.id.imageView);

            imageView.setImageResource(Utils.getResource(getActivity(), "tutorial_history_" + position , "drawable"));

            TextView title = (TextView) root.findViewById(R.id.text_title);
            title.setText(getString(R.string.title_tutorial_history));

            TextView message = (TextView) root.findViewById(R.id.text_message);
            message.setText(Utils.getResource(getActivity(), "msg_tutorial_history_" + position, "string"));
            return root;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Converts the pager's 0-based position to the 1-based marker number.
        setPageMarker(position+1);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Highlights only the marker for the selected page; for example, selected 2 lights
     * indicator_2. When selected equals NUM_TUTORIAL (4), the marker row is hidden and the
     * continue button shown.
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
     * Swallows the back key so the tutorial cannot be dismissed this way.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
