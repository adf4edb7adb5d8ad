/*
 * Shows house listings in recycled rows and lets a share button hand one listing back to the
 * calling screen. A share click turns the listing into a JSON string and puts it in a result
 * Intent under "data". It then sets result code 200 and finishes the host Activity, so the adapter
 * needs an Activity as its context.
 */
package com.jalsavik.zhaimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.model.HouseResouseBean;
import com.jalsavik.zhaimao.util.ImageUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, because the share click casts it to set the result and finish.
	 */
	private Context context;
	private List<HouseResouseBean> list;
	private LayoutInflater inflater;

	public MyFavoriteAdapter(Context context, List<HouseResouseBean> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per new row and kept in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_myfavorite, null);
			holder.favorite_mark = (TextView) convertView.findViewById(R.id.favorite_mark);
			holder.favorite_title = (TextView) convertView.findViewById(R.id.favorite_title);
			holder.favorite_layout = (TextView) convertView.findViewById(R.id.favorite_layout);
			holder.favorite_price = (TextView) convertView.findViewById(R.id.favorite_price);
			holder.favorite_offer = (TextView) convertView.findViewById(R.id.favorite_offer);

			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);

			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.favorite_title.setText(list.get(position).getTitle());
		// Example: bedroom 2, hall 1, toilet 1 gives 2室1厅1卫.
		holder.favorite_layout.setText(list.get(position).getBedroom()+"室"+
				list.get(position).getHall()+"厅"+
				list.get(position).getToilet()+"卫");
		holder.favorite_price.setText(list.get(position).getPrice());
		// Example: a commission of 5000 shows 佣金  5000元.
		holder.favorite_offer.setText("佣金  " + list.get(position).getCommission()+"元");

		// position is captured, but list is read at click time, so the share uses whatever bean
		// sits at that index when tapped.
		holder.tv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject object = new JSONObject();
				// A JSONException stops the filling partway, but the partly built object is still
				// sent below.
				try {
					object.put("id", list.get(position).getId());
					object.put("title", list.get(position).getTitle());
					object.put("layout", list.get(position).getBedroom()+"室"
							+list.get(position).getHall()+"厅"
							+list.get(position).getToilet()+"卫");
					// Unlike the row text, price and commission carry 总房款 and 佣金 prefixes in the
					// shared JSON.
					object.put("price", "总房款"+list.get(position).getPrice());
					object.put("commission", "佣金"+list.get(position).getCommission()+"元");
					object.put("imgUrl", list.get(position).getImgUrl());
					// A fixed marker string goes under "ok" with every share.
					object.put("ok", "!@!@zgspdyd!@!@");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				// The JSON travels as a string under "data"; setResult with code 200 and finish
				// follow, closing the host Activity.
				intent.putExtra("data", object.toString());
				((Activity) context).setResult(200, intent);
				((Activity) context).finish();
			}
		});
		ImageUtil.load(list.get(position).getImgUrl(), holder.imageview);
		return convertView;
	}

	class ViewHolder {
		TextView favorite_mark;
		TextView favorite_title;
		TextView favorite_layout;
		ImageView imageview;
		TextView favorite_price;
		TextView favorite_offer;
		TextView tv_share;

	}

}
