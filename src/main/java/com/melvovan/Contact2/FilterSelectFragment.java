/*
 * Shows a code-and-description list loaded from a web method and hands the tapped row's code and
 * description back to the caller. Before the view is created, the caller sets _FilterSet with the
 * method name, its parameters and the JSON column names for code and description, and sets
 * _CallBack. onCreateView issues the request and turns each returned row into a FilterData. It
 * passes the same adapter to OpenCallback so the caller can add rows of its own; EditbookFragment
 * uses both callbacks to fill its branch and class pickers.
 */
package com.melvovan.Contact2;

import android.content.Context;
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

public class FilterSelectFragment extends BaseFragment {

	public FilterSet _FilterSet;
	public OnCallback _CallBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.filterselect_fragment, container, false);

		final ListView lvList = (ListView) rootView
				.findViewById(R.id.filterselect_lv_list);
		final ItemAdapter adapter = new ItemAdapter(getActivity());
		lvList.setAdapter(adapter);
		// Without a FilterSet no request is made, and the list holds only the rows OpenCallback
		// adds.
		if (_FilterSet != null) {
			WebService.GetJson(null, _FilterSet.getMethodName(),
					_FilterSet.getMap(), new WebCallback() {

						@Override
						public void CompleteCallback(String id, Object obj) {
							// A null reply produces a single placeholder row with a null code and
							// a no-class message. Tapping it calls SelectCallback with a null
							// Code, which the class picker in EditbookFragment checks for.
							if (obj == null){
								FilterData item = new FilterData();
								item.setCode(null);
								item.setDesc("查无帶班资料！");
								adapter.notifyDataSetChanged();
								adapter.add(item);
							}
							else {
								JSONArray json = (JSONArray) obj;
								// Each JSON row supplies its code and description from the columns
								// named in _FilterSet.
								for (int i = 0; i < json.length(); i++) {
									FilterData item = new FilterData();
									item.setCode(json.optJSONObject(i)
											.optString(_FilterSet.getCode()));
									item.setDesc(json.optJSONObject(i)
											.optString(_FilterSet.getDesc()));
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
					_CallBack.SelectCallback(adapter.getItem(position).getCode(),adapter.getItem(position).getDesc());

			}
		});
		
		return rootView;
	}

	/**
	 * Request settings: MethodName and Map are passed to WebService.GetJson, and Code and Desc
	 * name the columns read from each reply row.
	 */
	public class FilterSet {

		private String MethodName;
		private String Code;
		private String Desc;
		private HashMap<String, String> Map;

		public FilterSet() {
			Map = new HashMap<String, String>();
		}

		public String getMethodName() {
			return MethodName;
		}

		public void setMethodName(String methodName) {
			this.MethodName = methodName;
		}

		public String getCode() {
			return Code;
		}

		public void setCode(String code) {
			Code = code;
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

		private String Code;
		private String Desc;

		public String getCode() {
			return Code;
		}

		public void setCode(String code) {
			this.Code = code;
		}

		public String getDesc() {
			return Desc;
		}

		public void setDesc(String desc) {
			this.Desc = desc;
		}

	}

	public interface OnCallback {
		void OpenCallback(String id, ItemAdapter adapter);

		void SelectCallback(String Code, String Desc);

	}

	public class ItemAdapter extends ArrayAdapter<FilterData> {

		public ItemAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.filterselect_row, null);
			}

			TextView tvCode = (TextView) convertView
					.findViewById(R.id.filterselect_tv_code);
			TextView tvDesc = (TextView) convertView
					.findViewById(R.id.filterselect_tv_desc);
			// The placeholder row's null code is shown as empty text beside its message.
			tvCode.setText(getItem(position).getCode());
			tvDesc.setText(getItem(position).getDesc());
			return convertView;
		}
	}
}
