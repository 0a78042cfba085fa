/*
 * Array-backed adapter for reply book rows in replybook_leader_row, with a selection checkbox
 * whose state is written straight into each item's _Check. Items live in ArrayAdapter's own list
 * and are read back through getItem. getView stores the current row's background image and view in
 * fields, and setBG then reads those fields to paint the background from _SignFag.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovan.Contact2.R;
import com.melvovan.datas.ReplyBookItemData;

public class ReplyBookAdapterA extends ArrayAdapter<ReplyBookItemData> {
	private ImageView imag;
	private View _convertView;


	public ReplyBookAdapterA(Context context) {
		// getView inflates its own layout, so the resource id 0 given here is never inflated.
		super(context, 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.replybook_leader_row, null);
		}

		final ReplyBookItemData item = getItem(position);

		CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.replybook_Lrow_check);
		TextView tvDate = (TextView) convertView.findViewById(R.id.replybook_Lrow_date);
		TextView tvTeacher = (TextView) convertView.findViewById(R.id.replybook_Lrow_teacher);
		TextView tvTeacher2 = (TextView) convertView.findViewById(R.id.replybook_Lrow_teacher2);
		TextView tvName = (TextView) convertView.findViewById(R.id.replybook_Lrow_user);
		TextView tvHome = (TextView) convertView.findViewById(R.id.replybook_Lrow_homeT);
		TextView tvSpecial = (TextView) convertView.findViewById(R.id.replybook_Lrow_homeT2);
		// There is no holder here, so every bind looks the views up again.
		imag = (ImageView) convertView.findViewById(R.id.replybook_Lrow_bg);

		tvDate.setText(item._Date + "(" + item._Week + ")");
		tvTeacher.setText(item._WriteTeacher);
		tvTeacher2.setText(item._State);
		tvName.setText(item._Name);
		tvHome.setText(item._Home);
		tvSpecial.setText(item._Special);
		// drop the recycled row's listener so it doesn't write into the previous item
		cbSelect.setOnCheckedChangeListener(null);
		cbSelect.setChecked(item._Check);
		_convertView = convertView;
		// setBG must run after imag and _convertView are set above; parseInt throws
		// NumberFormatException when _SignFag is not a decimal integer.
		setBG(Integer.parseInt(item._SignFag));
		
		// Attached after setChecked so the initial state does not fire it; the captured item is
		// the one bound in this call.
		cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item._Check = isChecked;
			}
		});
		
		return convertView;
	}

	/**
	 * Works on imag and _convertView from the latest getView call, so it affects only the row
	 * bound last. A value of 1 makes the image fully transparent (alpha 0) over the zyo_greenbg_b
	 * colour; any other number shows the image opaque over a transparent background.
	 */
	public void setBG(int _num){
		if(_num == 1){
			imag.setAlpha(0);
			imag.setBackgroundColor(_convertView.getResources().getColor(R.color.zyo_greenbg_b));
		}
		else{
			imag.setAlpha(255);
			imag.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
