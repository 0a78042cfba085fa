/*
 * Shows a list of colour swatches fetched from a web method and reports the tapped one to the
 * caller. Before the view is created, the caller fills _FilterSet with the method name, its
 * parameters and the JSON column names for colour and label, and sets _CallBack. onCreateView
 * sends the request and maps each returned row to a FilterData. It gives the same adapter to
 * OpenCallback so the caller can add rows of its own, and a tap hands the row's colour and label
 * to SelectCallback.
 */
package com.melvovan.Contact2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.Common.WebService.WebCallback;
import com.melvovan.Contact2.UIBase.BaseFragment;

import java.util.HashMap;

import org.json.JSONArray;

public class FilterSelectColorFragment extends BaseFragment {

	public FilterSet _FilterSet;
	public OnCallback _CallBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.filterselect_color_fragment, container, false);

		final ListView lvList = (ListView) rootView
				.findViewById(R.id.filterselect_color_lv_list);
		final ItemAdapter adapter = new ItemAdapter(getActivity());
		lvList.setAdapter(adapter);
		// Without a FilterSet no request is made, and the list holds only what OpenCallback adds.
		if (_FilterSet != null) {
			WebService.GetJson(null, _FilterSet.getMethodName(),
					_FilterSet.getMap(), new WebCallback() {

						@Override
						public void CompleteCallback(String id, Object obj) {
							// A null reply adds nothing. For each row, the Desc column supplies
							// the colour string and the Note column the label.
							if (obj != null) {
								JSONArray json = (JSONArray) obj;
								for (int i = 0; i < json.length(); i++) {
									FilterData item = new FilterData();
									item.setDesc(json.optJSONObject(i)
											.optString(_FilterSet.getDesc()));
									item.setNote(json.optJSONObject(i)
											.optString(_FilterSet.getNote()));
									adapter.add(item);
								}
								adapter.notifyDataSetChanged();
							}
						}
					});
		}
		// OpenCallback runs right after the request is issued, with the adapter that the list
		// shows.
		if (_CallBack != null)
			_CallBack.OpenCallback(null, adapter);

		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (_CallBack != null)
					_CallBack.SelectCallback(adapter.getItem(position).getDesc(),adapter.getItem(position).getNote());

			}
		});
		
		return rootView;
	}

	/**
	 * Request settings: Desc and Note name the JSON columns read from each reply row, and Map
	 * holds the parameters sent with MethodName.
	 */
	public class FilterSet {

		private String MethodName;
		private String Note;
		private String Desc;
		private HashMap<String, String> Map;

		public FilterSet() {
			Map = new HashMap<String, String>();
		}

		public String getNote() {
			return Note;
		}

		public void setNote(String note) {
			Note = note;
		}

		public String getMethodName() {
			return MethodName;
		}

		public void setMethodName(String methodName) {
			this.MethodName = methodName;
		}

		public String getDesc() {
			return Desc;
		}

		public void setDesc(String desc) {
			this.Desc = desc;
		}


		public HashMap<String, String> getMap() {
			return Map;
		}

	}

	public class FilterData {

		private String Desc;
		private String Note;

		public String getDesc() {
			return Desc;
		}

		public void setDesc(String desc) {
			this.Desc = desc;
		}

		public String getNote() {
			return Note;
		}

		public void setNote(String note) {
			this.Note = note;
		}

	}

	public interface OnCallback {
		void OpenCallback(String id, ItemAdapter adapter);

		void SelectCallback(String Desc, String Note);

	}

	public class ItemAdapter extends ArrayAdapter<FilterData> {

		/**
		 * Resource id 0 is passed because getView inflates its own row layout.
		 */
		public ItemAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.filterselect_color_row, null);
			}
			TextView tvDesc = (TextView) convertView
					.findViewById(R.id.filterselect_color_tv_desc);

			// Desc must be a colour string that Color.parseColor accepts, such as #FF0000; an
			// unparseable one throws IllegalArgumentException.
			tvDesc.setBackgroundColor(Color.parseColor(getItem(position).getDesc()));
			tvDesc.setText(getItem(position).getNote());
			return convertView;
		}

	}

}
