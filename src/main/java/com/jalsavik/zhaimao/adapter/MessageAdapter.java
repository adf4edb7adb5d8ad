package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.ConfirmationDealActivity;
import com.jalsavik.zhaimao.model.MessageBean;

import java.util.List;

/**
 * Message rows: title, info and time. A message of type "2" is a deal awaiting the user's
 * confirmation; its row shows a 去确认 button that opens ConfirmationDealActivity. Other taps on
 * a row are the list's item clicks, handled by the screen.
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MessageBean> list;

	public MessageAdapter(Context context, List<MessageBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.info = (TextView) convertView.findViewById(R.id.message_info);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.confirm = (TextView) convertView.findViewById(R.id.message_confirm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		holder.info.setText(bean.getInfo());
		holder.time.setText(bean.getTime());
		// Visibility and listener are set on every call, since a recycled row may have shown
		// another kind of message.
		if ("2".equals(bean.getType())) {
			holder.confirm.setVisibility(View.VISIBLE);
			holder.confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ConfirmationDealActivity.class);
					intent.putExtra("id", bean.getDealId());
					intent.putExtra("expertid", bean.getExpertId());
					context.startActivity(intent);
				}
			});
		} else {
			holder.confirm.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title, info, time, confirm;
	}
}
