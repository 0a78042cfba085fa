/*
 * Lists the device image paths once, when the view is first built, and shows them in a grid. Each
 * row's check box adds or removes its path in checkList. rootView and both lists live as long as
 * the fragment, so showing it again keeps earlier picks. Done passes checkList itself, not a copy,
 * to the callback before the page removes itself, while back closes it without calling the
 * callback.
 */
package com.melvovan.Contact2;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.melvovan.Contact2.UIBase.BaseFragment;

import java.util.ArrayList;

/**
 * 选取本机图片: the device's images (MediaStore, newest first) in a grid with a check box each.
 * The done button hands the checked paths, in the order picked, to onFiCallBack and closes.
 */
public class InternalPhotoFileFragment extends BaseFragment {
	private View rootView;
	private InternalPhotoFileFragment thisFragment;
	private MainActivity main;
	private ImageLoader imageLoader;
	private ArrayList<String> pathList = new ArrayList<String>();
	private ArrayList<String> checkList = new ArrayList<String>();
	public FiPallBack onFiCallBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisFragment = this;
		main = (MainActivity) getActivity();
		// The view is built and the images queried only once; later calls reuse them.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.photogrally, container, false);
			imageLoader = new ImageLoader(main.getApplicationContext());
			initRootView();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// The cached view must leave its former container, or returning it for a new parent throws
		// IllegalStateException.
		if (parent != null) {
			parent.removeView(rootView);
		}
		main.closeSlidingLeftMove();
		return rootView;
	}

	private void initRootView() {
		Button backBtn = (Button) rootView.findViewById(R.id.button1);
		Button okBtn = (Button) rootView.findViewById(R.id.button2);
		GridView gridView = (GridView) rootView.findViewById(R.id.gridView1);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.RemoveBottom(thisFragment);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onFiCallBack != null) {
					// An empty list is passed too when nothing is checked.
					onFiCallBack.onFiCreatCallBack(checkList);
				}
				main.RemoveBottom(thisFragment);
			}
		});

		// Runs synchronously on the UI thread and reads only the DATA column, so pathList holds
		// file paths, newest added first.
		Cursor cursor = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves pathList empty, which triggers the toast below.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pathList.add(cursor.getString(0));
			}
			cursor.close();
		}
		if (pathList.size() == 0) {
			DisplayToast("查无图片");
		}
		gridView.setAdapter(new FileAdapter());
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public Object getItem(int position) {
			return pathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(main).inflate(R.layout.imgsitem, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
			final CheckBox check = (CheckBox) convertView.findViewById(R.id.checkBox1);
			final String path = pathList.get(position);
			imageLoader.DisplayImage(path, image);
			// A recycled row keeps its old listener, so it is dropped before the state is set.
			check.setOnCheckedChangeListener(null);
			// The state comes from checkList by path, since a recycled box would otherwise show
			// the previous row's state.
			check.setChecked(checkList.contains(path));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Removing first keeps each path at most once and moves a re-checked path to
					// the end, so the order follows the last check.
					checkList.remove(path);
					if (isChecked) {
						checkList.add(path);
					}
				}
			});
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the picture toggles the box, which runs the listener above.
					check.toggle();
				}
			});
			return convertView;
		}
	}

	public interface FiPallBack {
		void onFiCreatCallBack(ArrayList<String> filelist);
	}
}
