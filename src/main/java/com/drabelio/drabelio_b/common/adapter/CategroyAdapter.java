/*
 * A list adapter for dish categories. Each row shows the category name, highlights the row whose
 * position equals choose_position, and gives the row's edit button the shared click listener with
 * the row position as its Integer tag, so the listener can tell which row was tapped. Callers swap
 * data with setList or change choose_position directly, and must then refresh the list themselves,
 * because neither one calls notifyDataSetChanged.
 */
package com.drabelio.drabelio_b.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.common.bean.CategroyBean;

import java.util.List;

/**
 * 菜单分类列表: 当前分类高亮; 行末“编辑”(tag 为位置)弹出分类操作
 */
public class CategroyAdapter extends BaseAdapter {
	private Context context;
	private List<CategroyBean> list;
	/** 当前选中节点 (-1 代表“招牌菜”) */
	public int choose_position;
	private OnClickListener onClickListener;

	public CategroyAdapter(Context context, List<CategroyBean> list, int choose_position,
			OnClickListener onClickListener) {
		this.context = context;
		this.list = list;
		this.choose_position = choose_position;
		this.onClickListener = onClickListener;
	}

	public void setList(List<CategroyBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until data is set.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_categroy, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
		tv_name.setText(list.get(position).getName());
		// When choose_position is -1, no row matches, so every row gets the plain white
		// background.
		if (position == choose_position) {
			tv_name.setBackgroundResource(R.drawable.icon_left_nav_down);
		} else {
			// Both branches must set a background, because a recycled row may still carry the
			// highlight from its earlier position.
			tv_name.setBackgroundColor(0xffffffff);
		}
		tv_edit.setTag(Integer.valueOf(position));
		tv_edit.setOnClickListener(onClickListener);
		return convertView;
	}
}
