/*
 * Subclass of BaseFragment giving layout id 0, with empty setup and an empty click handler.
 */
package com.jalsavik.zhaimao.fragment;

import android.view.View;

import com.jalsavik.zhaimao.BaseFragment;

public class PersonalCenterFragment2 extends BaseFragment {
	@Override
	protected int getContentView() {
		return 0;
	}
	@Override
	protected void initFragment() {

	}

	@Override
	public void onClick(View v) {

	}
}
