/*
 * Hosts two ContactsFragment pages, all contacts and favorites, in a ViewPager with a tab for
 * each, and keeps the selected tab and page in step through the page-change and tab-selection
 * callbacks. Tab order matches the order fragments are added to the pager, so a tab's position is
 * its page's index.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvalio.itelmobiledialer.customview.TabPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.AppConfig;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public class PhoneBookActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
	Toolbar toolbar;
	TabLayout tabLayout;
	TextView allTabLabel;
	TextView favoriteTabLabel;
	TabLayout.Tab allTab;
	TabLayout.Tab favoriteTab;
	ViewPager viewPager;
	TabPagerAdapter tabPagerAdapter;

	/**
	 * Assumes this activity runs inside a RootActivity parent; back switches that parent to its
	 * dialpad tab instead of finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		((RootActivity)getParent()).selectDialpadTab();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.initActivity(this);
		setContentView(R.layout.phonebook_main);
		// Initializing Toolbar and setting it as the actionbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.contacts));
		}

		tabLayout = (TabLayout)findViewById(R.id.tabLayout);
		allTab = tabLayout.newTab();
		allTab.setCustomView(R.layout.badge_tab_layout);
		favoriteTab = tabLayout.newTab();
        favoriteTab.setCustomView(R.layout.badge_tab_layout);

		tabLayout.addTab(allTab);
		tabLayout.addTab(favoriteTab);

        allTabLabel = (TextView)allTab.getCustomView().findViewById(R.id.tvTabLabel);
        allTabLabel.setText(getString(R.string.all));

        favoriteTabLabel = (TextView)favoriteTab.getCustomView().findViewById(R.id.tvTabLabel);
        favoriteTabLabel.setText(getString(R.string.favourites));

        allTab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
        favoriteTab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);

		// Removes any listener already on the layout, so only this activity reacts to tab
		// selection.
		tabLayout.clearOnTabSelectedListeners();
		tabLayout.addOnTabSelectedListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ContactsFragment allFragment = new ContactsFragment();
        // contactType is set before the pager creates the fragment, since its onCreate starts
        // loader 0 from it.
        allFragment.contactType = ContactsFragment.ContactType.all;
        tabPagerAdapter.addFragment(allFragment);
        ContactsFragment favoriteFragment = new ContactsFragment();
        favoriteFragment.contactType = ContactsFragment.ContactType.favorite;
        tabPagerAdapter.addFragment(favoriteFragment);

        // Keeps both pages alive, so each fragment keeps its loaders and search state while the
        // other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
        // Swiping selects the matching tab; that tab's onTabSelected then asks the pager for the
        // page it already shows.
        tabLayout.getTabAt(position).select();
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition(), true);
	}
}
