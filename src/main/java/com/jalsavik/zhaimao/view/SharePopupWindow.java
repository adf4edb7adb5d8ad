/*
 * A bottom share sheet: the constructor inflates share_popup_layout, fills its grid from
 * shareBeans through MyShareGridAdapter, hands grid item clicks to the caller's listener, and sets
 * the popup to full width, focusable, outside-touchable and animated. A touch released above the
 * share_popup_linear panel dismisses it. Each map in shareBeans must hold an Integer under "imgId"
 * and a non-null value under "name" for the adapter to bind it.
 */
package com.jalsavik.zhaimao.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;

import java.util.List;
import java.util.Map;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	private View sharePopupView;
	private Context context;
	private GridView shareGridView;
	private TextView textView;
	private AdapterView.OnItemClickListener listener;
	List<Map<String, Object>> shareBeans;

	/**
	 * 默认构造方法
	 * 
	 * @param context
	 */
	public SharePopupWindow(Context context, AdapterView.OnItemClickListener clickListener,
			List<Map<String, Object>> shareBeans) {
		this.listener = clickListener;
		this.context = context;
		this.shareBeans = shareBeans;
		// 这里使用的是自定义的布局，根据需求可自行修改
		sharePopupView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.share_popup_layout, null);
		textView = (TextView) sharePopupView.findViewById(R.id.textView1);
		shareGridView = (GridView) sharePopupView.findViewById(R.id.share_gird);
		// With the two-argument constructor this listener is null, so taps on grid items reach no
		// callback.
		shareGridView.setOnItemClickListener(clickListener);
		shareGridView.setAdapter(new MyShareGridAdapter(this.shareBeans));

		setContentView(sharePopupView);

		setOutsideTouchable(true);
		// 设置窗口显示大小，根据具体视情况找寻最佳值；
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置显示隐藏动画
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// 设置背景色
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
		// 设置点击事件
		sharePopupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is measured in sharePopupView's own coordinates, the same frame as
				// event.getY, so with the panel's top at 400 a release at y 120 dismisses, while
				// one at 450 does not.
				int height = sharePopupView.findViewById(
						R.id.share_popup_linear).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();

					}
				}
				// Returning true claims the gesture from ACTION_DOWN on, which is what lets the
				// later ACTION_UP reach this listener.
				return true;
			}
		});
	}

	public SharePopupWindow(Context context,
			List<Map<String, Object>> shareBeans) {
		this(context, null, shareBeans);
	}

	public void setTitleText(String text) {
		textView.setText(text);
	}

	public void setNumColumns(int number) {
		shareGridView.setNumColumns(number);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	class MyShareGridAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;

		public MyShareGridAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as they are, but every call rebinds both logo and title, so
			// content left over from an earlier position is always overwritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.share_grid_item, null);
			}
			ImageView shareLogo = (ImageView) convertView
					.findViewById(R.id.share_access_logo);
			TextView shareTitle = (TextView) convertView
					.findViewById(R.id.share_access_name);
			// A value that is not an Integer fails the cast, and a missing key fails when null is
			// unboxed.
			shareLogo.setImageResource((Integer) list.get(position)
					.get("imgId"));
			shareTitle.setText(list.get(position).get("name").toString());

			return convertView;
		}

	}
}
