/*
 * Links a RadioGroup to a list of fragments. The constructor collects the group's RadioButton
 * children in order, checks the first one and shows fragment 0. Each later check maps the button's
 * index to the fragment at the same index. A fragment is added to the container the first time it
 * is shown; after that it is only shown or hidden, tracked through added and current.
 */
package com.talvitra.qiao.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RadioGroup 中第 i 个按钮选中时，在容器中显示第 i 个 Fragment（已显示过的只隐藏不销毁）；开始时显示第一个
 */
public class FragmentAdapter implements RadioGroup.OnCheckedChangeListener {

	private FragmentActivity activity;
	private List<Fragment> fragments;
	private int containerId;
	/**
	 * Only RadioButton children go in, kept in child order, so other views in the group do not
	 * shift the index mapping.
	 */
	private List<View> buttons = new ArrayList<View>();
	private List<Fragment> added = new ArrayList<Fragment>();
	/**
	 * -1 means nothing is shown yet, so the first showTab has nothing to hide.
	 */
	private int current = -1;

	/**
	 * isMain 不影响切换方式
	 */
	public FragmentAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup rgs, boolean isMain) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i) instanceof RadioButton) {
				buttons.add(rgs.getChildAt(i));
			}
		}
		((RadioButton) buttons.get(0)).setChecked(true);
		rgs.setOnCheckedChangeListener(this);
		showTab(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < buttons.size() && i < fragments.size(); i++) {
			if (buttons.get(i).getId() == checkedId) {
				showTab(i);
				return;
			}
		}
	}

	private void showTab(int idx) {
		if (idx == current) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments.get(current));
		}
		Fragment f = fragments.get(idx);
		if (added.contains(f)) {
			ft.show(f);
		} else {
			ft.add(containerId, f);
			added.add(f);
		}
		ft.commit();
		current = idx;
	}
}
