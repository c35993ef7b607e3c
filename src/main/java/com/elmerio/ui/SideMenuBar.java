/*
 * Builds the navigation drawer as a fragment. onCreateView fills an expandable list: the top-level
 * entries come from a list of MainItem, and each entry's sub-entries are looked up by its name in
 * a map. Click and expand listeners then report the chosen item id to the host activity through
 * DrawerCallbacks. The host must implement DrawerCallbacks, which onAttach checks. It must also
 * call setUp once its views exist, because setUp supplies the DrawerLayout and drawer view that
 * the toggle, openDrawer, closeDrawer, setEnabled and setUserData use. The last selected id is
 * saved and restored through the instance-state Bundle.
 */
package com.elmerio.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.contest.R;
import com.elmerio.contest.UserInfo;
import com.elmerio.contest.activities.HomeActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SideMenuBar extends Fragment {

	/**
	 * The host receives either a top-level entry's item id, or that id plus the child's position
	 * when a sub-entry is chosen.
	 */
	public interface DrawerCallbacks {
		void onDrawerItemSelected(int position);
	}

	/**
	 * Backed by two structures: mGroups fixes the display order, and mItems maps each group's name
	 * to its children. Every group name must be a key in mItems, because getChildrenCount calls
	 * size on the looked-up list. Two groups with the same name would share one child list.
	 */
	protected static class MenuAdapter extends BaseExpandableListAdapter {

		public static class ChildItem {

			String name;
			int resId;

			public ChildItem(String name, int resId) {
				super();
				this.name = name;
				this.resId = resId;
			}

			public String getName() {
				return name;
			}

			public int getResId() {
				return resId;
			}
		}

		public static class MainItem {

			String name;
			int resId;
			int itemId;

			public MainItem(String name, int resId, int itemId) {
				super();
				this.name = name;
				this.resId = resId;
				this.itemId = itemId;
			}

			public String getName() {
				return name;
			}

			public int getResId() {
				return resId;
			}

			public int getItemId() {
				return itemId;
			}
		}

		private LayoutInflater mInflater;

		private List<MainItem> mGroups;
		private Map<String, List<ChildItem>> mItems;

		// keep track of the expanded group
		private int lastExpandedGroupPosition = -1;

		public MenuAdapter(Activity activity, List<MainItem> groups, Map<String, List<ChildItem>> items) {

			mInflater = activity.getLayoutInflater();
			mGroups = groups;
			mItems = items;
		}

		public int getGlobalIndexOfItem(int groupPos) {
			return getGlobalIndexOfItem(groupPos, 0);
		}

		/**
		 * Counts rows in a flattened list where a childless group still takes one row. Example:
		 * with groups holding 0, 2 and 3 children, (groupPos 2, childPos 1) gives 1 + 2 + 1 = 4.
		 */
		public int getGlobalIndexOfItem(int groupPos, int childPos) {
			int index = 0;
			for (int i = 0; i < groupPos; i++) {
				int childCount = getChildrenCount(i);
				if (childCount == 0)
					childCount = 1;
				index += childCount;
			}
			return index + childPos;
		}

		public int getLastExpandedGroupPosition() {

			return lastExpandedGroupPosition;
		}

		public void setLastExpandedGroupPosition(int lastExpandedGroupPosition) {

			this.lastExpandedGroupPosition = lastExpandedGroupPosition;
		}

		@Override
		public int getGroupCount() {

			return mGroups.size();
		}

		@Override
		public int getChildrenCount(int i) {

			return mItems.get(mGroups.get(i).getName()).size();
		}

		@Override
		public Object getGroup(int i) {

			return mGroups.get(i);
		}

		@Override
		public Object getChild(int groupPos, int childPos) {

			return mItems.get(mGroups.get(groupPos).getName()).get(childPos);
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
			return true;
		}

		/**
		 * A fresh view is inflated on every call and convertView is not reused. The expand
		 * indicator is hidden for childless groups, which act as direct menu actions instead of
		 * expanding.
		 */
		@Override
		public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup viewGroup) {

			View view = mInflater.inflate(R.layout.drawer_list_group, null);
			TextView text = (TextView) view.findViewById(R.id.name);
			ImageView image = (ImageView) view.findViewById(R.id.icon);

			MainItem item = (MainItem) getGroup(groupPos);
			text.setText(item.getName());
			image.setImageResource(item.getResId());

			if (getChildrenCount(groupPos) == 0) {
				view.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
			}

			return view;
		}

		@Override
		public View getChildView(int groupPos, int childPos, boolean lastChild, View convertView, ViewGroup viewGroup) {

			View view = mInflater.inflate(R.layout.drawer_list_item, null);
			TextView text = (TextView) view.findViewById(R.id.name);
			ImageView image = (ImageView) view.findViewById(R.id.icon);

			ChildItem item = (ChildItem) getChild(groupPos, childPos);
			text.setText(item.getName());
			image.setImageResource(item.getResId());

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPos, int childPos) {
			return true;
		}
	}

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Shared preference key tracking whether the user has already opened the drawer.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private DrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private View mParentView;

	private int mCurrentSelectedPosition = 0;
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;
	
	private boolean mEnabled = true;

	public SideMenuBar() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
		mUserLearnedDrawer = true;

		// Restores the last selected id and records that state was restored, so setUp does not
		// auto-open the drawer again.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.drawer_menu, container, false);
		ExpandableListView drawerList = (ExpandableListView) rootView.findViewById(R.id.drawerList);

		List<MenuAdapter.MainItem> groups = new ArrayList<MenuAdapter.MainItem>();
		// LinkedHashMap keeps insertion order, although the adapter only ever looks children up by
		// group name.
		Map<String, List<MenuAdapter.ChildItem>> items = new LinkedHashMap<String, List<MenuAdapter.ChildItem>>();
		final MenuAdapter adapter = new MenuAdapter(getActivity(), groups, items);

		UserInfo userInfo = UserInfo.instance();
		boolean userGuest = userInfo.isGuest();

		// ACCOUNT
		MenuAdapter.MainItem accountGroup = new MenuAdapter.MainItem(getString(R.string.menu_account), R.drawable.icon_account, HomeActivity.Menu.ACCOUNT);
		groups.add(accountGroup);
		items.put(accountGroup.getName(), new ArrayList<SideMenuBar.MenuAdapter.ChildItem>());

		// RECHARGE
		MenuAdapter.MainItem withdrawGroup = new MenuAdapter.MainItem(getString(R.string.menu_withdraw), R.drawable.icon_recharge, HomeActivity.Menu.WITHDRAW);
		groups.add(withdrawGroup);
		items.put(withdrawGroup.getName(), new ArrayList<SideMenuBar.MenuAdapter.ChildItem>());

		// SUPPORT
		List<MenuAdapter.ChildItem> support = new ArrayList<MenuAdapter.ChildItem>();
		MenuAdapter.MainItem supportGroup = new MenuAdapter.MainItem(getString(R.string.menu_support), R.drawable.icon_support, HomeActivity.Menu.SUPPORT);
		groups.add(supportGroup);
		support.add(new MenuAdapter.ChildItem(getString(R.string.menu_support_message), R.drawable.icon_message));
		support.add(new MenuAdapter.ChildItem(getString(R.string.menu_support_whatsapp), R.drawable.icon_whatsapp));
		items.put(supportGroup.getName(), support);

		// LEGAL
		List<MenuAdapter.ChildItem> legal = new ArrayList<MenuAdapter.ChildItem>();
		MenuAdapter.MainItem legalGroup = new MenuAdapter.MainItem(getString(R.string.menu_rules), R.drawable.icon_tc, HomeActivity.Menu.GAME_RULES);
		groups.add(legalGroup);
		legal.add(new MenuAdapter.ChildItem(getString(R.string.menu_rules_game), R.drawable.icon_rules));
		legal.add(new MenuAdapter.ChildItem(getString(R.string.menu_rules_play), R.drawable.icon_howtoplay));
		legal.add(new MenuAdapter.ChildItem(getString(R.string.menu_rules_legal), R.drawable.icon_info));
		items.put(legalGroup.getName(), legal);

		// TUTORIAL
		MenuAdapter.MainItem tutorialGroup = new MenuAdapter.MainItem(getString(R.string.menu_tutorial), R.drawable.icon_tutorial, HomeActivity.Menu.TUTORIAL);
		groups.add(tutorialGroup);
		items.put(tutorialGroup.getName(), new ArrayList<SideMenuBar.MenuAdapter.ChildItem>());

		// LOGIN
		if (userGuest) {
			MenuAdapter.MainItem loginGroup = new MenuAdapter.MainItem(getString(R.string.menu_login), R.drawable.icon_logout, HomeActivity.Menu.LOGIN);
			groups.add(loginGroup);
			items.put(loginGroup.getName(), new ArrayList<SideMenuBar.MenuAdapter.ChildItem>());
		}

		// REGISTER or LOGOUT
		int regResId = userGuest ? R.string.menu_register : R.string.menu_logout;
		int icResId = userGuest ? R.drawable.icon_register : R.drawable.icon_logout;
		MenuAdapter.MainItem logoutGroup = new MenuAdapter.MainItem(getString(regResId), icResId, HomeActivity.Menu.LOGOUT);
		groups.add(logoutGroup);
		items.put(logoutGroup.getName(), new ArrayList<SideMenuBar.MenuAdapter.ChildItem>());

		// SETTING
		MenuAdapter.MainItem settingGroup = new MenuAdapter.MainItem(getString(R.string.menu_setting), R.drawable.icon_support, HomeActivity.Menu.SETTING);
		groups.add(settingGroup);
		items.put(settingGroup.getName(), new ArrayList<SideMenuBar.MenuAdapter.ChildItem>());

		// EXIT
		MenuAdapter.MainItem exitGroup = new MenuAdapter.MainItem(getString(R.string.menu_exit), R.drawable.icon_exit, HomeActivity.Menu.EXIT);
		groups.add(exitGroup);
		items.put(exitGroup.getName(), new ArrayList<SideMenuBar.MenuAdapter.ChildItem>());

		drawerList.setAdapter(adapter);

		// Only childless groups trigger a selection. Returning false lets the list still expand or
		// collapse groups that have children.
		drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				int count = adapter.getChildrenCount(groupPosition);
				if (count == 0) {
					MenuAdapter.MainItem item = (MenuAdapter.MainItem) adapter.getGroup(groupPosition);
					selectItem(item.getItemId());
				}

				return false;
			}
		});

		// The reported id is the group's item id plus the child index, so the second support child
		// sends SUPPORT + 1. The ids right after SUPPORT and GAME_RULES must therefore stay free
		// for their children. Returning true consumes the click after the group is collapsed.
		drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				MenuAdapter.MainItem item = (MenuAdapter.MainItem) adapter.getGroup(groupPosition);
				selectItem(item.getItemId() + childPosition);
				drawerList.collapseGroup(groupPosition);
				return true;
			}
		});

		// Keeps one group open at a time: expanding a group collapses the previously expanded one,
		// if it is still open.
		drawerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				int position = adapter.getLastExpandedGroupPosition();
				if (position >= 0 && position != groupPosition) {
					if (drawerList.isGroupExpanded(position))
						drawerList.collapseGroup(position);
				}
				adapter.setLastExpandedGroupPosition(groupPosition);
			}
		});

		return rootView;
	}

	/**
	 * Returns false until setUp has set the DrawerLayout.
	 */
	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mParentView);
	}

	/**
	 * fragmentId is the drawer's own view inside the activity, and fragmentDrawer is the
	 * DrawerLayout holding it. Both are looked up in the activity, so the activity's content view
	 * must already be set.
	 */
	public void setUp(int fragmentId, int fragmentDrawer) {
		mParentView = getActivity().findViewById(fragmentId);
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(fragmentDrawer);
		mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.myPrimaryDarkColor));
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The drawer can finish closing after the fragment is detached, when getActivity
				// would return null.
				if (!isAdded()) {
					return;
				}
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				// Records the first time the user opens the drawer, both in memory and in default
				// shared preferences.
				if (!mUserLearnedDrawer) {
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
				}
				getActivity().invalidateOptionsMenu();
			}

		};

		// Opens the drawer on start only when the user has not opened it before and state is not
		// being restored.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
			mDrawerLayout.openDrawer(mParentView);
		}

		// syncState is posted so it runs after layout, when the DrawerLayout knows whether the
		// drawer is open, and the toggle icon then matches.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Closes the drawer before notifying the host, and skips the callback while the fragment is
	 * detached.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mParentView);
		}
		if (mCallbacks != null) {
			mCallbacks.onDrawerItemSelected(position);
		}
	}

	/**
	 * openDrawer and closeDrawer do nothing while disabled. They use mDrawerLayout without a null
	 * check, so setUp must have run first.
	 */
	public void openDrawer() {
		if (mEnabled) mDrawerLayout.openDrawer(mParentView);
	}

	public void closeDrawer() {
		if (mEnabled) mDrawerLayout.closeDrawer(mParentView);
	}

	public void toggleDrawer() {
		if (mDrawerLayout != null) {
			if (isDrawerOpen()) {
				closeDrawer();
			} else {
				openDrawer();
			}
		}
	}

	/**
	 * Locking the drawer closed also stops swipe gestures from opening it, not just the toggle
	 * methods.
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		
		int mode = mEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
		mDrawerLayout.setDrawerLockMode(mode);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails as soon as the fragment is attached if the host does not implement
		// DrawerCallbacks, instead of failing later on the first selection.
		try {
			mCallbacks = (DrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement DrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	/**
	 * Lets the toggle update its icon after rotation. This needs setUp to have created
	 * mDrawerToggle.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * id is a drawable resource: it is decoded to a Bitmap and wrapped in a RoundImage. All views
	 * are found under mParentView, so setUp must have run.
	 */
	public void setUserData(String name, String mobile, int id) {

		ImageView imageView = (ImageView) mParentView.findViewById(R.id.image_avatar);
		RoundImage roundImage = new RoundImage(BitmapFactory.decodeResource(getResources(), id));
		imageView.setImageDrawable(roundImage);

		TextView text = (TextView) mParentView.findViewById(R.id.text_name);
		text.setText(name);

		text = (TextView) mParentView.findViewById(R.id.text_mobile);
		text.setText(mobile);
	}

	public void setUserAvatar(Bitmap bitmap) {
		ImageView imageView = (ImageView) mParentView.findViewById(R.id.image_avatar);
		RoundImage roundImage = new RoundImage(bitmap);
		imageView.setImageDrawable(roundImage);
	}

	public void showDrawerIndicator(boolean showIndicator) {
		mDrawerToggle.setDrawerIndicatorEnabled(showIndicator);
	}

}
