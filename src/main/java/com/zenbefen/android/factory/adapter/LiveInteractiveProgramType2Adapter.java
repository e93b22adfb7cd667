/*
 * Lists the program entries of a live interactive channel from a PlayBean list given at
 * construction. getCount, getItem and getItems all read that list. getView builds a new row on
 * every call and colours it by state: hidden or past-time entries are greyed, live ones are
 * labelled, and the row matching the inherited selected index takes the configured button colour.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.util.DataConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveInteractiveProgramType2Adapter extends DataListAdapter {
	private Context mContext;
	private ArrayList<PlayBean> list = new ArrayList<PlayBean>();
	private int selectedItem = -1;
	private int buttonBgColor;

	/**
	 * The list is kept by reference, so the caller's later changes appear after the next refresh.
	 * A null list yields a count of zero.
	 */
	public LiveInteractiveProgramType2Adapter(Context mContext, Map<String, String> module_data,ArrayList<PlayBean> list) {
		this.mContext = mContext;
		buttonBgColor = ConfigureUtils.getMultiColor(module_data,"attrs/button_backgroundcolor","#929292");
		this.list = list;
	}
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Throws for positions outside the list, and for any position when the list is null.
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public List getItems() {
		return list;
	}

	@Override
	public void setSelected(int selected) {
		super.setSelected(selected);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated on every call and any recycled convertView is ignored. The parent is
		// passed only for layout params, with attachment left to the list.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.live_interactive_program_list_item2, parent, false);
		holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
		holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
		holder.item_mark = (TextView) convertView.findViewById(R.id.item_mark);
		convertView.setTag(holder);
		PlayBean itemBean = list.get(position);
		holder.item_time.setText(itemBean.getStime());
		holder.item_name.setText(itemBean.getTheme());

		// These defaults are the dark name and the mark in the button colour. They are overwritten
		// below for greyed rows and for the selected row.
		holder.item_name.setTextColor(Color.parseColor("#333333"));
		holder.item_mark.setTextColor(buttonBgColor);

		// The entry's start is joined as "date start_time" and checked against the current time in
		// the "yyyy-MM-dd HH:mm" pattern.
		String listDate = itemBean.getDates() +" "+itemBean.getStart_time();
		String currentDate = DataConvertUtil.getNowTime("yyyy-MM-dd HH:mm");

		// A display flag of "0" or a true compareTime result greys the row. The mark becomes
		// INVISIBLE, so it keeps its space.
		if("0".equals(itemBean.getDisplay()) || DataConvertUtil.compareTime(DataConvertUtil.formatTime(listDate,"yyyy-MM-dd HH:mm"), currentDate,"yyyy-MM-dd HH:mm")){
			holder.item_mark.setVisibility(View.INVISIBLE);
			holder.item_name.setTextColor(Color.parseColor("#cccccc"));
			holder.item_time.setTextColor(Color.parseColor("#cccccc"));
		}else{
			holder.item_mark.setVisibility(View.VISIBLE);
			// The live label needs both display and zhi_play to equal "1". The selected-row label
			// is set afterwards, so on the selected row it replaces the live label.
			if("1".equals(itemBean.getDisplay()) && "1".equals(itemBean.getZhi_play())){
				holder.item_mark.setText("直播中");
			}
			if(selected == position){
				holder.item_time.setTextColor(buttonBgColor);
				holder.item_name.setTextColor(buttonBgColor);
				holder.item_mark.setText("正在播放");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView item_time,item_name,item_mark;
	}
}
