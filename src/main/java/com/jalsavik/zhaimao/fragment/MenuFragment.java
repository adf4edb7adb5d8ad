/*
 * Hosts the side menu: a radio group whose choice swaps a matching fragment into R.id.content, and
 * a header image that opens the personal center. initFragment loads the saved header URL and first
 * puts NearbyExpertFragment into the content area. Every later switch is also added to the back
 * stack.
 */
package com.jalsavik.zhaimao.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.jalsavik.zhaimao.BaseFragment;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.adapter.HomeFragmentAdapter;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;
import com.jalsavik.zhaimao.view.CircleImageView;

import java.util.List;

public class MenuFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{
	private List<Fragment> list;
	private HomeFragmentAdapter adapter;
	private RadioGroup mRg;
	private CircleImageView mCircleImageView;
	private SharedPreferenceUtil sp;
	/**
	 * While this is false, onCheckedChanged does nothing; onClick lowers it around clearCheck.
	 */
	private boolean isChecked=true;	//判断是否能进行点击。为了防止造成错误。

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.circleImageView:
			isChecked=false;
			mRg.setFocusable(false);
			// clearCheck fires onCheckedChanged with no button checked, so getCheckedRadioButtonId
			// returns -1, no case matches and the null-fragment error would be logged. Setting
			// isChecked to false beforehand skips that.
			mRg.clearCheck();
			mRg.setFocusable(true);
			FragmentTransaction beginTransaction=getFragmentManager().beginTransaction();
			beginTransaction.setCustomAnimations(R.anim.slide_left_in,R.anim.slide_left_out);
			beginTransaction.replace(R.id.content, new PersonalCenterFragment());
			beginTransaction.addToBackStack(null);
			beginTransaction.commit();
			isChecked = true;
			break;
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_menu;
	}
	@Override
	protected void initFragment() {
		mRg = (RadioGroup) findViewById(R.id.menu_radiogroup);
		mRg.setOnCheckedChangeListener(this);
		mCircleImageView = (CircleImageView) findViewById(R.id.circleImageView);
		mCircleImageView.setOnClickListener(this);
		// The image loader must be set up, with header as its default image, before the load call
		// below uses it.
		ImageUtil.initImageLoader(getActivity(),R.drawable.header);
		sp = new SharedPreferenceUtil(getActivity());
		ImageUtil.load(sp.getHeaderUrl(), mCircleImageView);
		//初始化  第一个FRAGMENT
		FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
		beginTransaction.setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out);
		beginTransaction.replace(R.id.content, new NearbyExpertFragment());
		beginTransaction.addToBackStack(null);
		beginTransaction.commit();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if(isChecked){
			Fragment fragment = null;
			// This reads the group's current checked id, not checkedId. Each case builds a new
			// fragment, so returning to a tab does not reuse the earlier instance.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.radiobutton_message:
				fragment = new MessageFragment();
				break;
			case R.id.radiobutton_expert:
				fragment = new NearbyExpertFragment();
				break;
			case R.id.radiobutton_community:
				fragment = new CommunityFragment();
				break;
			case R.id.radiobutton_management:
				fragment = new ManagementFragment();
				break;
			case R.id.radiobutton_chat:
				fragment = new ChatListFragment();
				break;
			}
			if(fragment != null){
				FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
				beginTransaction.setCustomAnimations(R.anim.slide_left_in,R.anim.slide_left_out);
				beginTransaction.replace(R.id.content, fragment);
				beginTransaction.addToBackStack(null);
				beginTransaction.commit();
			}else {
				DebugLog.e("Error:fragment is null");
			}
		}
	}
	

}
