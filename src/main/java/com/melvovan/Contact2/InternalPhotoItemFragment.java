/*
 * Loads an album's photos once, when the view is first built, by sending the "sKey" argument to
 * Get_Photo_Item. The reply fills items, and only then is the grid adapter set. A loading dialog
 * covers the request and is closed by the reply or by onDestroy. The adapter and the click handler
 * both index items, so a grid position is always an index into that list.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.datas.InternalPhotoItemItem;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 相簿内容: the photos of the album in the "sKey" argument (Get_Photo_Item rows IMG, TITLE), titled
 * by the "TITLE" argument. A photo opens full screen in WebViewFragment.
 */
public class InternalPhotoItemFragment extends BaseFragment {
	private View rootView;
	private InternalPhotoItemFragment thisFragment;
	private MainActivity main;
	private GridView gridView;
	private ArrayList<InternalPhotoItemItem> items = new ArrayList<InternalPhotoItemItem>();
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisFragment = this;
		main = (MainActivity) getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_photoitem_fragment, container, false);
			imageLoader = new ImageLoader(main.getApplicationContext());
			initRootView();
			// Inside the rootView check, so the request is sent once per fragment, not each time
			// the page returns.
			getPhotoItem();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view that still has a parent cannot be added to another, so the cached one is detached
		// first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		main.closeSlidingLeftMove();
		return rootView;
	}

	private void initRootView() {
		ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.internal_photoItem_fragment_btn_Back);
		TextView titleTxt = (TextView) rootView.findViewById(R.id.internal_photoItem_fragment_txt_Title);
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		titleTxt.setText(getArguments().getString("TITLE"));

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.RemoveBottom(thisFragment);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InternalPhotoItemItem item = items.get(position);
				WebViewFragment webFragment = new WebViewFragment();
				// The viewer gets the photo's URL, the album title as its heading and the photo's
				// own title as the text beneath.
				webFragment.IMAGE_URL = item.IMAGE_URL;
				webFragment.IMAGE_TITLE = getArguments().getString("TITLE");
				webFragment.UNDER_WORD = item.NOTE;
				main.OpenBottom(webFragment);
			}
		});
	}

	private void getPhotoItem() {
		showLoadingDiaLog(main, "加载中...");
		WebService.Get_Photo_Item(null, getArguments().getString("sKey"), new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String id, Object obj) {
				cancleDiaLog();
				// A null reply counts as no data and leaves the grid without an adapter.
				if (obj == null) {
					DisplayToast("查无资料");
				} else {
					JSONArray json = (JSONArray) obj;
					for (int i = 0; i < json.length(); i++) {
						InternalPhotoItemItem item = new InternalPhotoItemItem();
						// optString gives "" for a missing IMG or TITLE, so such a row still
						// appears, with an empty URL or note.
						item.IMAGE_URL = json.optJSONObject(i).optString("IMG");
						item.NOTE = json.optJSONObject(i).optString("TITLE");
						items.add(item);
					}
					// Set only after all rows are added, so the grid first shows anything here.
					gridView.setAdapter(new PhotoAdapter());
				}
			}
		});
	}

	public void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the page goes away before the reply.
		cancleDiaLog();
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(main).inflate(R.layout.internal_photoitem_row, null);
			}
			ImageView photo = (ImageView) convertView.findViewById(R.id.internal_photoitem_row_img_title);
			TextView noteTxt = (TextView) convertView.findViewById(R.id.internal_photoitem_row_txt_title);
			// The loader is handed the URL for the current position on every bind, since rows are
			// reused.
			imageLoader.DisplayImage(items.get(position).IMAGE_URL, photo);
			noteTxt.setText(items.get(position).NOTE);
			return convertView;
		}
	}
}
