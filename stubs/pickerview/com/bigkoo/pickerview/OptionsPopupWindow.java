// Stand-in for the Android-PickerView library's options popup (com.bigkoo.pickerview).
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A bottom popup with one or two option lists (the second linked to the first: it shows the
 * options of the first list's chosen entry) and 取消 / 确定. 确定 reports the chosen indexes
 * (0 for a list the picker does not use) and closes; with nothing to choose it only closes.
 * The options are copied at setPicker, so the caller's lists may grow afterwards.
 */
public class OptionsPopupWindow extends PopupWindow {

	/** Receives the chosen index of each list (the third is always 0). */
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final ArrayList<String> items1 = new ArrayList<String>();
	private final ArrayList<ArrayList<String>> items2 = new ArrayList<ArrayList<String>>();
	private final ArrayList<String> shown2 = new ArrayList<String>();
	private final ArrayAdapter<String> adapter1;
	private final ArrayAdapter<String> adapter2;
	private final ListView list1;
	private final ListView list2;
	private int selected1;
	private int selected2;
	private OnOptionsSelectListener listener;

	public OptionsPopupWindow(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		TextView cancel = button(context, "取消", Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextView submit = button(context, "确定", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		bar.addView(cancel, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
		bar.addView(submit, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
		root.addView(bar);

		LinearLayout lists = new LinearLayout(context);
		adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items1);
		adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, shown2);
		list1 = list(context, adapter1);
		list2 = list(context, adapter2);
		lists.addView(list1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		lists.addView(list2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density)));

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected1 = position;
				selected2 = 0;
				showSecond();
			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected2 = position;
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null && !items1.isEmpty()) {
					listener.onOptionsSelect(selected1, selected2, 0);
				}
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private static TextView button(Context context, String text, int gravity) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(gravity);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, 0, pad, 0);
		return tv;
	}

	private static ListView list(Context context, ArrayAdapter<String> adapter) {
		ListView lv = new ListView(context);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setAdapter(adapter);
		return lv;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	/** One list. */
	public void setPicker(ArrayList<String> options1Items) {
		setPicker(options1Items, null, false);
	}

	/**
	 * Two linked lists: options2Items.get(i) holds the second-list options of first-list entry i
	 * (an entry without one shows an empty second list). The callers always link the lists, so
	 * linkage is not read.
	 */
	public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items, boolean linkage) {
		items1.clear();
		items1.addAll(options1Items);
		items2.clear();
		if (options2Items != null) {
			for (ArrayList<String> l : options2Items) {
				items2.add(new ArrayList<String>(l));
			}
		}
		list2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
		if (selected1 >= items1.size()) {
			selected1 = 0;
			selected2 = 0;
		}
		adapter1.notifyDataSetChanged();
		if (!items1.isEmpty()) {
			list1.setItemChecked(selected1, true);
		}
		showSecond();
	}

	private void showSecond() {
		shown2.clear();
		if (selected1 < items2.size()) {
			shown2.addAll(items2.get(selected1));
		}
		if (selected2 >= shown2.size()) {
			selected2 = 0;
		}
		adapter2.notifyDataSetChanged();
		list2.clearChoices();
		if (!shown2.isEmpty()) {
			list2.setItemChecked(selected2, true);
		}
	}
}
