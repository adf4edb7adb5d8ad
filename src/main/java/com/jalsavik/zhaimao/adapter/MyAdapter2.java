package com.jalsavik.zhaimao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.model.ExpertListBean;
import com.jalsavik.zhaimao.util.ImageUtil;
import com.jalsavik.zhaimao.view.CircleImageView;

import java.util.List;

/**
 * 转发对话框：最近联系的专家（头像、名字）
 */
public class MyAdapter2 extends BaseAdapter {

	private List<ExpertListBean> list;
	private LayoutInflater inflater;

	public MyAdapter2(Context context, List<ExpertListBean> list) {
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
			convertView = inflater.inflate(R.layout.item_zhuanfa, parent, false);
			holder = new ViewHolder();
			holder.circleHeader = (CircleImageView) convertView.findViewById(R.id.circleHeader);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageUtil.load(list.get(position).getImgUrl(), holder.circleHeader);
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		CircleImageView circleHeader;
		TextView name;
	}
}
