/*
 * Shows a three-page recharge tutorial, numbered so its resources follow on from the practice
 * tutorial's. The pager adapter creates fragments with page numbers 1 to 3. NUM_START shifts these
 * to 8 to 10 for the drawable, title and message names. Each message has every "@" drawn as a
 * rupee icon. An intent extra can ask the pager to jump ahead, and the back key is ignored.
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

import com.elmerio.contest.Constants;
import com.elmerio.contest.R;
import com.elmerio.contest.Utils;

public class TRechargeActivity extends TBaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Page count; setPageMarker expects indicator_1 to indicator_3 in the layout.
	 */
	public static final int NUM_TUTORIAL = 3;
	/**
	 * Added to each page number so the resource names continue past the practice pages; page 1
	 * loads tutorial_recharge_8, title_tutorial_8 and msg_tutorial_8.
	 */
	private static final int NUM_START = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial_recharge);

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new TutorialAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(this);

		Bundle bundle = getIntent().getExtras();
		// The adapter is set before setCurrentItem so the pager has pages to move to. Without the
		// extra, or without any extras, the pager stays on the first page.
		if(bundle != null && bundle.getBoolean(Constants.KEY_SHOW_BANK_TUT)) {
			// Show Bank Tutorials
			viewPager.setCurrentItem(3);
		}
	}

	private class TutorialAdapter extends FragmentStatePagerAdapter {
		public TutorialAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Fragments receive 1-based numbers, and NUM_START is added later inside the fragment.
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
            // For example, pager position 0 gives 1 from the adapter and 8 here.
            int position = getArguments().getInt("position") + NUM_START;

			ImageView imageView = (ImageView) root.findViewById(R.id.imageView);
			imageView.setImageResource(Utils.getResource(getActivity(), "tutorial_recharge_" + position , "drawable"));

            TextView title = (TextView) root.findViewById(R.id.text_title);
            title.setText(Utils.getResource(getActivity(), "title_tutorial_" + position, "string"));

            TextView message = (TextView) root.findViewById(R.id.text_message);
            // The message is set first, because setTextSpan reads the view's current text to find
            // each "@".
            message.setText(Utils.getResource(getActivity(), "msg_tutorial_" + position, "string"));

			((TBaseActivity) getActivity()).setTextSpan(message, "@", R.drawable.ic_rupee_virtual_small);
            return root;
        }
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Converts the pager's 0-based position to a 1-based marker number.
		setPageMarker(position+1);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Selected 3 (NUM_TUTORIAL) hides the marker row and shows the continue button; any other
	 * value highlights the matching indicator and keeps the row visible.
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
	 * Back is ignored so the tutorial cannot be left with the back key.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}
}
