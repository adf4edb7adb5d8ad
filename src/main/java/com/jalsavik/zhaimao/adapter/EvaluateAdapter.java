/*
 * Shows one row per entry, with a picture, name, level title, good-review count, deal count and
 * last time, plus a button for leaving an evaluation. Tapping an enabled button stores that row's
 * bean in the public field bean and then calls dialogShow on the EvaluateActivity passed in. The
 * adapter and the activity share the chosen row only through that field.
 */
package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.EvaluateActivity;
import com.jalsavik.zhaimao.model.EvaluateBean;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.view.CircleImageView;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Set on each click just before dialogShow runs, and null until the first click.
	 */
	public EvaluateBean bean;

	private List<EvaluateBean> list;

	private EvaluateActivity evaluateActivity;
	
	public EvaluateAdapter(Context context, List<EvaluateBean> list,
			EvaluateActivity evaluateActivity) {
		inflater = LayoutInflater.from(context);

		this.list = list;

		this.evaluateActivity = evaluateActivity;

		ImageUtil.initImageLoaderCache(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id identifies a slot rather than an entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view already holds its ViewHolder as its tag, so the lookups below run once
		// per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_evaluate, null);

			holder.circleHeader = (CircleImageView) convertView
					.findViewById(R.id.circleHeader);
			holder.evaluate_name = (TextView) convertView
					.findViewById(R.id.evaluate_name);
			holder.evaluate_grade = (TextView) convertView
					.findViewById(R.id.evaluate_grade);
			holder.evaluate_good = (TextView) convertView
					.findViewById(R.id.evaluate_good);
			holder.evaluate_make = (TextView) convertView
					.findViewById(R.id.evaluate_make);

			holder.ln_evaluate = (LinearLayout) convertView
					.findViewById(R.id.ln_evaluate);
			holder.evaluate = (TextView) convertView
					.findViewById(R.id.evaluate);

			holder.evaluate_time = (TextView) convertView
					.findViewById(R.id.evaluate_time);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageUtil.load(list.get(position).getImgUrl(), holder.circleHeader);
		holder.evaluate_name.setText(list.get(position).getName());
		holder.evaluate_grade.setText(list.get(position).getLevelTitle());
		// Counts get a unit suffix; for example, 4 good reviews shows as 4份客户好评.
		holder.evaluate_good.setText(list.get(position).getGoodCount() + "份客户好评");

		holder.evaluate_make.setText(list.get(position).getDealCount() + "次成功交易");

		// isComment 0 marks an entry not yet evaluated: blue background and an enabled 去评价 button.
		// Any other value, null included, gives the gray, disabled 已评价 state, and a disabled view
		// does not deliver clicks, so only rows with 0 reach dialogShow.
		if ("0".equals(list.get(position).getIsComment())) {
			holder.ln_evaluate.setBackgroundResource(R.drawable.bg_evaluate_blue);
			holder.evaluate.setEnabled(true);
			holder.evaluate.setText("去评价");
		} else {
			holder.ln_evaluate.setBackgroundResource(R.drawable.bg_evaluate_gray);
			holder.evaluate.setEnabled(false);
			holder.evaluate.setText("已评价");
		}

		// Set again on every bind, so a recycled view reports the position it now shows.
		holder.evaluate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bean = list.get(position);

				evaluateActivity.dialogShow();
			}
		});

		holder.evaluate_time.setText(list.get(position).getLastTime());

		return convertView;
	}

	class ViewHolder {
		CircleImageView circleHeader;
		TextView evaluate_name, evaluate_grade, evaluate_good, evaluate_make,
				evaluate,evaluate_time;
		LinearLayout ln_evaluate;
	}

}
