/*
 * Base for handset screens that sets up a toolbar and a navigation drawer, then, based on
 * getNavigationType, either wires a drawer toggle or removes the drawer panel and gives the
 * toolbar a back or up button that finishes the activity. A tap on a list row only closes the
 * drawer and stores the row id in mNavigationItemIdToOpenAfterNavigationViewClosed, and the
 * drawer-closed callback later launches the matching activity, so that field carries state between
 * the two events. While resumed, the activity is registered with NavigationManager, rebuilds the
 * navigation items and refreshes the selected item and title; an items-or-selection-changed
 * message redraws the list. Subclasses customize behavior through overridable hooks that return
 * defaults here, and both the open and close transitions are suppressed with
 * overridePendingTransition(0, 0).
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.navigation.NavigationItem;
import com.calvetro.pricepirates.android.navigation.NavigationListViewAdapter;
import com.calvetro.pricepirates.android.navigation.NavigationManager;
import com.calvetro.pricepirates.android.ui.universal.BaseActivity;

public abstract class HandsetBaseActivity
	extends BaseActivity
	implements NavigationManager.MessageReceiver.Receiver
{

	// Enumerations

	protected enum NavigationType {
		/**
		 * Drawer panel removed and no toolbar navigation icon set.
		 */
		NavigationTypeNone,
		/**
		 * Default: drawer kept, with an ActionBarDrawerToggle on the toolbar.
		 */
		NavigationTypeBurger,
		/**
		 * Back and Up both finish the activity and differ only in their icon.
		 */
		NavigationTypeBack,
		NavigationTypeUp
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The content view must be set before any findViewById call below.
		this.setContentView(R.layout.activity_handset_navigation_drawer_base_layout);

		this.activityStartTransition();

		this.mToolbar = (android.support.v7.widget.Toolbar) this.findViewById(R.id.toolbar);
		// Must run before the getActionbar() calls below, which read the support action bar set
		// here.
		this.setSupportActionBar(this.mToolbar);

		ImageView ivToolbarLogo = (ImageView) this.findViewById(R.id.toolbar_logo);
		// The logo is optional in the layout; with the default hook returning false it is set to
		// GONE.
		if (ivToolbarLogo != null)
		{
			if (this.getToolbarLogoIsVisible())
			{
				ivToolbarLogo.setVisibility(View.VISIBLE);
			}
			else
			{
				ivToolbarLogo.setVisibility(View.GONE);
			}
		}

		this.mFrameLayout = (FrameLayout) this.findViewById(R.id.content_frame);
		this.mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		this.mNavigationLayout = (LinearLayout) this.findViewById(R.id.navigation_layout);

		this.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// The adapter wraps the manager's item list, which refreshNavigationItems rebuilds and
		// onReceiveResult signals.
		this.mNavigationListViewAdapter = new NavigationListViewAdapter(this, 0, NavigationManager.getInstance().getLstItems());

		// The Handler binds to the looper of the thread running onCreate, which is the main
		// thread.
		this.mNavigationManagerMessageReceiver = new NavigationManager.MessageReceiver(new Handler());
		this.mNavigationManagerMessageReceiver.setReceiver(this);

		// 0 means no pending navigation; the drawer-closed callback acts only on ids greater than
		// 0.
		this.mNavigationItemIdToOpenAfterNavigationViewClosed = 0;

		this.mTimestampAnimationLoadingNextActivityStart = 0;
		this.mAnimationLoadingNextActivityStarted = false;

		ListView lvNavigation = (ListView) this.findViewById(R.id.navigation_listview);
		lvNavigation.setAdapter(this.mNavigationListViewAdapter);

		lvNavigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row id from the adapter, not the list position, is used as the navigation
				// item id.
				int navigationItemId = (int) id;
				// A divider tap does nothing, and the drawer stays open.
				if (HandsetBaseActivity.this.isNavigationItemIdDivider(navigationItemId) == false)
				{
					// The activity is opened once the drawer has finished closing
					HandsetBaseActivity.this.closeDrawer();
					HandsetBaseActivity.this.mNavigationItemIdToOpenAfterNavigationViewClosed = navigationItemId;
				}
			}});

		NavigationType navType = this.getNavigationType();

		if (navType == NavigationType.NavigationTypeBurger)
		{
			this.mActionBarDrawerToggle = new ActionBarDrawerToggle(this, this.mDrawerLayout, this.mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
				@Override
				public void onDrawerOpened(View drawerView)
				{
					HandsetBaseActivity.this.onNavigationDrawerOpened();

					HandsetBaseActivity.this.hideSoftKeyboard();

					super.onDrawerOpened(drawerView);
				}
				@Override
				public void onDrawerClosed(View drawerView)
				{
					// Example: tapping id 101 stores 101; on close the watchlist opens and the
					// field returns to 0, so a later close without a tap opens nothing.
					if (HandsetBaseActivity.this.mNavigationItemIdToOpenAfterNavigationViewClosed > 0)
					{
						HandsetBaseActivity.this.openActivityForNavigationItemId(HandsetBaseActivity.this.mNavigationItemIdToOpenAfterNavigationViewClosed);
						HandsetBaseActivity.this.mNavigationItemIdToOpenAfterNavigationViewClosed = 0;
					}

					HandsetBaseActivity.this.onNavigationDrawerClosed();

					super.onDrawerClosed(drawerView);
				}
			};

			// The toggle must receive drawer events to animate its icon and to run the open and
			// close overrides above.
			this.mDrawerLayout.setDrawerListener(this.mActionBarDrawerToggle);

			this.getActionbar().setHomeButtonEnabled(true);
			this.getActionbar().setDisplayShowHomeEnabled(true);
			this.getActionbar().setDisplayHomeAsUpEnabled(true);

			ImageView ivLogo = (ImageView) this.findViewById(R.id.navigation_logo);
			if (ivLogo != null)
			{
				ivLogo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
					}});
			}
		}
		else
		{
			// Without a burger, the panel cannot be opened and mActionBarDrawerToggle stays null,
			// which the null checks in onPostCreate, onConfigurationChanged and
			// onOptionsItemSelected allow for.
			this.mDrawerLayout.removeView(this.mNavigationLayout);

			if (navType != NavigationType.NavigationTypeNone)
			{
				if (navType == NavigationType.NavigationTypeBack)
				{
					this.mToolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_action_previous_item));
					this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							HandsetBaseActivity.this.finish();
						}
					});
				}
				else if (navType == NavigationType.NavigationTypeUp)
				{
					this.mToolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_action_collapse));
					this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							HandsetBaseActivity.this.finish();
						}
					});
				}
			}
		}
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		if (this.mActionBarDrawerToggle != null)
		{
			// Called after restoring state so the toggle icon matches whether the drawer is open.
			this.mActionBarDrawerToggle.syncState();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (this.mActionBarDrawerToggle != null)
		{
			this.mActionBarDrawerToggle.onConfigurationChanged(newConfig);
		}
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// Undoes the registration made in onResume.
		NavigationManager.getInstance().removeSearchManagerMessageReceiver(this.mNavigationManagerMessageReceiver);

		// Clears the flag set when this activity started another one, so the next start records a
		// new timestamp.
		this.stopLoadingNextActivityAnimation();
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Order matters: the title refresh reads the selected id that
		// refreshSelectedNavigationItem sets after the items are rebuilt.
		NavigationManager.getInstance().addNavigationManagerMessageReceiver(HandsetBaseActivity.this.mNavigationManagerMessageReceiver);

		this.refreshNavigationItems();
		this.refreshSelectedNavigationItemAndActionBarTitle();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Kept even when no menu resource is inflated, so subclasses can reach the menu later.
		this.mMenu = menu;

		boolean ret;
		int menuId = this.getOptionsMenuId();
		// A menu id of 0 means no menu; onCreatedOptionsMenu runs only after an inflation.
		if (menuId != 0)
		{
			this.getMenuInflater().inflate(menuId, menu);
			this.onCreatedOptionsMenu();
			ret = true;
		}
		else
		{
			ret = super.onCreateOptionsMenu(menu);
		}
		return ret;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean itemClicked = false;

		// The toggle handles the burger press first, then the subclass hook, and only unhandled
		// items reach super.
		if (this.mActionBarDrawerToggle != null)
		{
			itemClicked = this.mActionBarDrawerToggle.onOptionsItemSelected(item);
		}

		if (itemClicked == false)
		{
			itemClicked = this.optionsMenuItemClicked(item);
		}

		if (itemClicked)
		{
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onBackPressed()
	{
		// Back closes an open drawer instead of leaving the screen.
		if (this.isDrawerOpen())
		{
			this.closeDrawer();
		}
		else
		{
			super.onBackPressed();
			this.activityEndTransition();
		}
	}


	@Override
	public void startActivity(Intent intent)
	{
		// Both start overrides mark the loading start, and openActivityForNavigationItemId also
		// goes through this one.
		this.startLoadingNextActivityAnimation();
		super.startActivity(intent);
	}


	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		this.startLoadingNextActivityAnimation();
		super.startActivityForResult(intent, requestCode);
	}


	@Override
	public void finish()
	{
		super.finish();
		// The toolbar back and up buttons land here too, so their exit has no animation.
		this.activityEndTransition();
	}


	// Properties


	protected NavigationType getNavigationType()
	{
		return NavigationType.NavigationTypeBurger;
	}


	protected boolean getToolbarLogoIsVisible()
	{
		return false;
	}


	/**
	 * Null until onCreateOptionsMenu runs.
	 */
	protected Menu mMenu;

	private android.support.v7.widget.Toolbar mToolbar;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mActionBarDrawerToggle;
	protected LinearLayout mNavigationLayout;
	protected FrameLayout mFrameLayout;

	protected NavigationManager.MessageReceiver mNavigationManagerMessageReceiver;

	private NavigationListViewAdapter mNavigationListViewAdapter;

	/**
	 * When non-null it replaces the navigation item's toolbar title.
	 */
	protected String mAlternativeTitle;

	private int mNavigationItemIdToOpenAfterNavigationViewClosed;

	/**
	 * Set only on the first start after the flag was cleared; the flag keeps later starts from
	 * overwriting it.
	 */
	private long mTimestampAnimationLoadingNextActivityStart;
	private boolean mAnimationLoadingNextActivityStarted;


	public boolean isDrawerOpen()
	{
		return ((this.mDrawerLayout != null) && this.mDrawerLayout.isDrawerOpen(this.mNavigationLayout));
	}


	public void closeDrawer()
	{
		// Requires onCreate to have set mDrawerLayout, unlike the null check in isDrawerOpen.
		this.mDrawerLayout.closeDrawer(this.mNavigationLayout);
	}


	public void openDrawer()
	{
		this.mDrawerLayout.openDrawer(this.mNavigationLayout);
	}


	protected int getOptionsMenuId()
	{
		return 0;
	}


	protected boolean optionsMenuItemClicked(MenuItem item)
	{
		return false;
	}


	protected void onCreatedOptionsMenu()
	{
	}


	protected void onNavigationDrawerOpened()
	{

	}


	protected void onNavigationDrawerClosed()
	{

	}


	private void hideSoftKeyboard()
	{
		View view = this.getCurrentFocus();
		// With no focused view there is no window token and nothing to hide.
		if (view != null)
		{
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


	protected void activityStartTransition()
	{
		this.overridePendingTransition(0, 0);
	}


	protected void activityEndTransition()
	{
		this.overridePendingTransition(0, 0);
	}


	protected android.support.v7.app.ActionBar getActionbar()
	{
		return this.getSupportActionBar();
	}


	protected int getNavigationItemId()
	{
		// 0 or less leaves the manager's current selection unchanged.
		return 0;
	}


	private void refreshSelectedNavigationItem()
	{
		int navigationItemId = this.getNavigationItemId();
		if (navigationItemId > 0)
		{
			NavigationManager.getInstance().setSelectedItemId(navigationItemId);
		}
	}


	private void refreshActionBarTitle()
	{
		// Precedence is the alternative title, then the selected item's toolbar title, then a null
		// title.
		if (this.mAlternativeTitle != null)
		{
			this.getActionbar().setTitle(this.mAlternativeTitle);
		}
		else
		{
			NavigationItem navItem = NavigationManager.getInstance().getNavigationItem(NavigationManager.getInstance().getSelectedItemId());
			if ((navItem != null) && (navItem.getTitleToolbar() != null))
			{
				this.getActionbar().setTitle(navItem.getTitleToolbar());
			}
			else
			{
				this.getActionbar().setTitle(null);
			}
		}
	}


	protected void refreshSelectedNavigationItemAndActionBarTitle()
	{
		this.refreshSelectedNavigationItem();
		this.refreshActionBarTitle();
	}


	// Item ids 110 to 113 are the dividers of the navigation list
	private boolean isNavigationItemIdDivider(int navigationItemId)
	{
		return (navigationItemId >= 110) && (navigationItemId <= 113);
	}


	protected void openActivityForNavigationItemId(int navigationItemId)
	{
		Class<?> clsToOpen;

		// 100 opens main, 101 the watchlist and 102 settings; any other id, such as 105, falls
		// back to main.
		switch (navigationItemId)
		{
			case 100:
			{
				clsToOpen = HandsetMainActivity.class;
				break;
			}
			case 101:
			{
				clsToOpen = HandsetWatchlistListActivity.class;
				break;
			}
			case 102:
			{
				clsToOpen = HandsetSettingsActivity.class;
				break;
			}
			default:
			{
				clsToOpen = HandsetMainActivity.class;
				break;
			}
		}

		// Exact class match: choosing the screen already shown, such as 102 from
		// HandsetSettingsActivity, only closes the drawer.
		if ((clsToOpen != null) && (clsToOpen != this.getClass()))
		{
			Intent i = new Intent(this, clsToOpen);
			this.startActivity(i);
		}
	}


	protected void refreshNavigationItems()
	{
		// The finally block ensures endUpdate runs even if adding the main items or the subclass
		// items throws.
		NavigationManager.getInstance().beginUpdate();
		try
		{
			NavigationManager.getInstance().clearNavigationItems();
			NavigationManager.getInstance().addMainNavigationItems(this);
			this.addNavigationSubItems();
		}
		finally
		{
			NavigationManager.getInstance().endUpdate();
		}
	}


	/**
	 * Runs inside the update bracket after the main items, so subclasses append entries here.
	 */
	protected void addNavigationSubItems()
	{

	}


	@Override
	public void onReceiveResult(NavigationManager.MessageReceiver messageReceiver, int resultCode, Bundle resultData)
	{
		// Other result codes are ignored.
		if (resultCode == R.id.MSG_NAVIGATION_MANAGER_ITEMS_OR_SELECTION_CHANGED)
		{
			this.mNavigationListViewAdapter.notifyDataSetChanged();
		}
	}


	private void startLoadingNextActivityAnimation()
	{
		if (this.mAnimationLoadingNextActivityStarted == false)
		{
			this.mAnimationLoadingNextActivityStarted = true;
			this.mTimestampAnimationLoadingNextActivityStart = Utils.getTimestampNow();
		}
	}


	private void stopLoadingNextActivityAnimation()
	{
		if (this.mAnimationLoadingNextActivityStarted)
		{
			this.mAnimationLoadingNextActivityStarted = false;
		}
	}
}
