package com.cyleto.clas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peilin.ropeskip01.R;

import java.util.ArrayList;

public class ListLastRecordAdapter extends BaseAdapter {
	Context context;
	ArrayList<lastlrecord> list;

	public ListLastRecordAdapter(Context context, ArrayList<lastlrecord> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lastrecord, parent, false);
		}
		lastlrecord record = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_uploaddate)).setText(record.uploadDate);
		((TextView) convertView.findViewById(R.id.txt_cycles)).setText(record.cycles + "");
		((TextView) convertView.findViewById(R.id.txt_timinglength)).setText(record.timingLength + "");
		return convertView;
	}
}
