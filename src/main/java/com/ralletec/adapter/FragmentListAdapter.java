package com.ralletec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.o;

import java.util.ArrayList;

/**
 * The list passed in is kept as is, not copied, so later changes the caller makes to it show up
 * here.
 */
public class FragmentListAdapter extends o{
	ArrayList<Fragment> fragments;

	public FragmentListAdapter(m fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment a(int position) {
		return fragments.get(position);
	}

	@Override
	public int b() {
		return fragments.size();
	}

}
