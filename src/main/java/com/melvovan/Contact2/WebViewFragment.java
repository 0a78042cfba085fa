/*
 * Shows one image from IMAGE_URL full-screen with an optional title and caption, and lets the user
 * close it or save the image after confirming. The caller sets the public IMAGE_URL, IMAGE_TITLE
 * and UNDER_WORD before the view is created, as TodaybookFragment does with IMAGE_URL.
 * onCreateView builds the view and the ImageLoader once, then loads the image on each call. The
 * back button removes the fragment through main.RemoveBottom, and the save button passes the URL
 * to SaveImage.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.melvovan.Contact2.Common.SaveImage;
import com.melvovan.Contact2.Common.TouchImageView;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;

import java.text.DecimalFormat;

public class WebViewFragment extends BaseFragment {
	
	/**
	 * web view
	 */
	private WebView webView;
	/**
	 * img
	 */
	private TouchImageView image;
	private ImageButton backBtn;
	private ImageButton saveBtn;
	private TextView noteTxt;
	private TextView titleTxt;
	
	private DecimalFormat df;
	
	private View rootView;
	/**
	 * Lets the anonymous back-button listener pass this fragment to RemoveBottom.
	 */
	private WebViewFragment thisFragment;
	private MainActivity main;
	
	/**
	 * These must be set before onCreateView; the title and caption are read only on the first
	 * inflate, so later changes are not shown.
	 */
	public String IMAGE_URL;
	public String IMAGE_TITLE;
	public String UNDER_WORD;
	
	public ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.webview_fragment, container, false);
			
			imageLoader = new ImageLoader(getActivity().getApplicationContext());
			imageLoader.webNotCompress = true;
			imageLoader.clearCache();
			
			initRootView();

		}
		 
		// Runs on every view creation, even when rootView is reused, so the image is loaded from
		// IMAGE_URL again each time.
		loadImage();
		
		// 解決ParentView 重新加入時會出現 has a parent 錯誤
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		thisFragment = this;
		main = (MainActivity)getActivity();
		// main is assigned here, before any button click can use it.
		main.closeSlidingLeftMove();
		
		return rootView;
	}
	
	private void initRootView() {
		// 返回按鈕
		backBtn = (ImageButton)rootView.findViewById(R.id.WebView_Back);
		saveBtn = (ImageButton)rootView.findViewById(R.id.WebView_Save);
		noteTxt = (TextView)rootView.findViewById(R.id.WebView_Note);
		titleTxt = (TextView)rootView.findViewById(R.id.WebView_Title);
		
		df = new DecimalFormat("#.##");
		image = (TouchImageView) rootView.findViewById(R.id.img);

		image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

			@Override
			public void onMove() {

			}

		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.RemoveBottom(thisFragment);
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveImageFromUrl();
			}
		});
		
		// 設定要顯示的文字
		if (IMAGE_TITLE != null && !IMAGE_TITLE.equals("")) {
			titleTxt.setText(IMAGE_TITLE);
		}
		
		// The caption row is shown only for a non-null, non-empty UNDER_WORD; otherwise it takes
		// no space.
		if (UNDER_WORD != null && !UNDER_WORD.equals("")) {
			noteTxt.setVisibility(View.VISIBLE);
			noteTxt.setText(UNDER_WORD);
		} else 
			noteTxt.setVisibility(View.GONE);
		
	}
	
	private void loadImage() {
		imageLoader.DisplayImage(IMAGE_URL, image);
	}
	
	private void saveImageFromUrl() {
		// Saving starts only when the user confirms; cancelling does nothing. The loading dialog
		// is closed in both the success and the failure callback.
		showDialog("提示","确定保存图片吗？","确定","取消",getActivity(),new DialogCallBack() {
			
			@Override
			public void onEnter() {
				
				showLoadingDiaLog(getActivity(),"资料保存中...");
				
				SaveImage save = new SaveImage(getActivity(),IMAGE_URL);
				
				save.StartSave(new SaveImage.SaveImageCallBack() {
					
					@Override
					public void onSuccess() {
						cancleDiaLog();
						MyAlertDialog.Show(getActivity(), "保存成功！");
					}

					@Override
					public void onFailed() {
						cancleDiaLog();
						MyAlertDialog.Show(getActivity(), "保存失败！");
					}
				});
				
			}

			@Override
			public void onCancle() {
				
			}
		});
		

	}
	
}
