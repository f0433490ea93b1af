/*
 * Backs a ViewPager with a list of fragments from the caller: page i shows the fragment at index
 * i, and the page count is the list size.
 */
package com.telnenia.app.activity.question.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 提问广场（及收藏）ViewPager 的页面适配器：第 i 页就是列表中的第 i 个 Fragment
 */
public class AskFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;

	public AskFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Keeps the caller's list itself rather than a copy, so the list's order fixes the page
		// order.
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
