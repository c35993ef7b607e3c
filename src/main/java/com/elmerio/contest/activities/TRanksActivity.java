/*
 * Shows a two-page ranks tutorial, built like the other tutorial activities. The pager adapter
 * creates fragments with 1-based page numbers. Each fragment builds tutorial_rank_N and
 * msg_tutorial_ranks_N from its number and loads them by name through Utils.getResource, under a
 * fixed title. Scrolling updates the indicator markers and shows the continue button on the last
 * page. The back key is ignored.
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

public class TRanksActivity extends TBaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Page count; also the number of indicator views setPageMarker looks up.
	 */
	public static final int NUM_TUTORIAL = 2;
	/**
	 * Offset added to the page number in resource names; with 0, page 1 maps to tutorial_rank_1
	 * and msg_tutorial_ranks_1.
	 */
	private static final int NUM_START = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the title bar to be removed.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial_ranks);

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
			// Page numbers start at 1, matching the resource name suffixes.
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
			int position = getArguments().getInt("position") + NUM_START;

			ImageView imageView = (ImageView) root.findViewById(R.id.imageView);
			// Only the image and message vary by page; the title is the same string on both pages.
			imageView.setImageResource(Utils.getResource(getActivity(), "tutorial_rank_" + position , "drawable"));

			TextView title = (TextView) root.findViewById(R.id.text_title);
			title.setText(getString(R.string.title_tutorial_ranks));

			TextView message = (TextView) root.findViewById(R.id.text_message);
			message.setText(Utils.getResource(getActivity(), "msg_tutorial_ranks_" + position, "string"));
			return root;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The 0-based pager position plus one gives the marker number to highlight.
		setPageMarker(position+1);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * With two pages, selected 1 highlights indicator_1 and keeps the marker row. Selected 2 hides
	 * the row and shows the continue button.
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
     * Back is swallowed so the tutorial has to be finished through the screen itself.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
