/*
 * Lets a user pick a branch and a class, load and edit that class's parent note and picture for
 * the user's date, and save both back. The branch and class text views keep the chosen code in
 * their tag and the shown name in their text. The edit, class and save actions read those tags and
 * stop while a needed one is empty. Picking a branch or class opens a FilterSelectFragment through
 * MainActivity, with a callback that writes the choice back; a class choice also fetches the
 * stored note and picture. A picked gallery image fills imageBytes, crc and path, which save then
 * uploads and references.
 */
package com.melvovan.Contact2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.LoadImgFromUrl;
import com.melvovan.Contact2.Common.LoadImgFromUrl.ImageCallback;
import com.melvovan.Contact2.Common.UploadUtil;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.Common.WebService.WebCallback;
import com.melvovan.Contact2.FilterSelectFragment.FilterData;
import com.melvovan.Contact2.FilterSelectFragment.ItemAdapter;
import com.melvovan.Contact2.FilterSelectFragment.OnCallback;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;

import java.util.ArrayList;

import org.json.JSONArray;

public class EditbookFragment extends BaseFragment implements OnClickListener {

	private View rootView;
	private MainActivity main;

	/**
	 * Thumbnail bytes of the last picked image; null until onActivityResult succeeds, and save
	 * refuses to run while it is null.
	 */
	private byte[] imageBytes;
	/**
	 * Upload name built from the CRC32 of imageBytes plus the picked file's extension, used both
	 * as the uploaded file's name and as the picture value sent with the note.
	 */
	private String crc;
	/**
	 * File-system path of the picked image, read from the MediaStore DATA column and passed to the
	 * upload.
	 */
	private String path;
	TextView txtBranch;
	TextView txtClass;
	EditText txtContent;
	private LoadImgFromUrl loadimage = new LoadImgFromUrl();
	/**
	 * zoomBitmap is static and reads this field for its target size, so it always scales to the
	 * image view of the most recently inflated fragment.
	 */
	static ImageView ivImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView is kept across onCreateView calls, so views and listeners are set up only once
		// per fragment instance, and typed text and selections survive being shown again.
		if (rootView == null) {

			// Set View
			rootView = inflater.inflate(R.layout.editbook_fragment, container,
					false);

			ImageButton ibToolMenu = (ImageButton) rootView
					.findViewById(R.id.editbook_btn_menu);
			ImageButton ibToolEdit = (ImageButton) rootView
					.findViewById(R.id.editbook_btn_edit);

			// Set Event
			ibToolMenu.setOnClickListener((OnClickListener) getActivity());
			ibToolEdit.setOnClickListener(this);
			txtBranch = (TextView) rootView.findViewById(R.id.editbook_txt_branch);
			txtBranch.setOnClickListener(this);
			// The branch starts as the user's own school: its number goes in the tag as the code,
			// its name in the text.
			txtBranch.setTag(UserMstr.User.getSchool_No());
			txtBranch.setText(UserMstr.User.getSchool_Name());

			txtClass = (TextView) rootView.findViewById(R.id.editbook_txt_class);
			txtClass.setOnClickListener(this);
			ImageButton btnSave = (ImageButton) rootView
					.findViewById(R.id.editbook_btn_save);
			btnSave.setOnClickListener(this);
			ScrollView svMain = (ScrollView) rootView.findViewById(R.id.editbook_sv_main);

			TextView txtdate = (TextView) rootView
					.findViewById(R.id.editbook_txt_date);
			txtdate.setText("日期Date:"+ UserMstr.User.getDate());

			txtContent = (EditText) rootView.findViewById(R.id.editbook_txt_content);
			ivImage = (ImageView) rootView
					.findViewById(R.id.editbook_iv_image);
			ImageButton btnImg = (ImageButton) rootView
					.findViewById(R.id.editbook_btn_img);
			btnImg.setOnClickListener(this);
			


			// Set Var
			main = (MainActivity) getActivity();
			// Any touch on the scroll area hides the soft keyboard; returning false lets the
			// ScrollView still handle the touch and scroll.
			svMain.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					main.CloseInput();
					return false;
				}
			});

		}
		// A cached rootView may still be attached to its earlier container, and Android lets a
		// view have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);

		}
		// ComData.IsOpenAPP is a one-shot flag: the first view creation after it is set opens the
		// side menu and clears it, and every later one closes the menu.
		if (ComData.IsOpenAPP) {
			main.OpenMenu();
			ComData.IsOpenAPP = false;
		} else {
			main.CloseMenu();
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {

		final MainActivity main = (MainActivity) getActivity();

		switch (v.getId()) {

		// Both a branch code and a class code are needed before the student list opens;
		// StudbookFragment gets them along with state 0.
		case R.id.editbook_btn_edit:
			if (txtBranch.getTag()==null || txtBranch.getTag().toString().length() == 0) {
				DisplayToast("请选择分校!");
				return;
			}
			if (txtClass.getTag() == null || txtClass.getTag().toString().length() == 0) {
				DisplayToast("请选择班级!");
				return;
			}

			StudbookFragment studFragment = new StudbookFragment();
			studFragment.Branch = txtBranch.getTag().toString();
			studFragment.ClassNo = txtClass.getTag().toString();
			studFragment.state = 0;
			main.OpenBottom(studFragment);
			break;
		case R.id.editbook_txt_branch:
			// The branch picker calls Get_UserSchool_Own with USERID and reads CODE_ID as the code
			// and CODE_DESC as the name of each returned row.
			final FilterSelectFragment filter = new FilterSelectFragment();
			filter._FilterSet = filter.new FilterSet();
			filter._FilterSet.setMethodName("Get_UserSchool_Own");
			filter._FilterSet.setCode("CODE_ID");
			filter._FilterSet.setDesc("CODE_DESC");
			filter._FilterSet.getMap().put("USERID",
					UserMstr.User.getAccount());
			filter._CallBack = new OnCallback() {

				@Override
				public void OpenCallback(String id,
						final ItemAdapter adapter) {
					// These rows come from the logged-in user's branch list and are added
					// alongside whatever the Get_UserSchool_Own request returns.
					for (int i = 0; i < UserMstr.User.getBranchList().size(); i++) {
						FilterData item = filter.new FilterData();
						item.setCode(UserMstr.User.getBranchList().get(i)
								.getSchool_No());
						item.setDesc(UserMstr.User.getBranchList().get(i)
								.getSchool_Name());
						adapter.add(item);
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void SelectCallback(String Code, String Desc) {
					txtBranch.setTag(Code);
					txtBranch.setText(Desc);
					// a class of the previous branch is chosen again
					txtClass.setTag("");
					txtClass.setText("");
					main.ShowContent();

				}
			};
			main.OpenRight(filter);
			break;
		case R.id.editbook_txt_class:
			if (txtBranch.getTag() == null || txtBranch.getTag().toString().length() == 0) {
				DisplayToast("请选择分校!");
				return;
			}
			final FilterSelectFragment filterclass = new FilterSelectFragment();
			filterclass._FilterSet = filterclass.new FilterSet();
			// Identities A, B and C query User_MultiClass_ALL, and every other identity
			// User_MultiClass; both are filtered by the chosen school and the user and read
			// CLASS_NO and CLASS_CHI from each row.
			if(UserMstr.User.getIdentity().equals("B") || UserMstr.User.getIdentity().equals("A") || UserMstr.User.getIdentity().equals("C"))
			filterclass._FilterSet.setMethodName("User_MultiClass_ALL");
			else
			filterclass._FilterSet.setMethodName("User_MultiClass");
			filterclass._FilterSet.setCode("CLASS_NO");
			filterclass._FilterSet.setDesc("CLASS_CHI");
			filterclass._FilterSet.getMap().put("School_NO", txtBranch.getTag().toString());
			filterclass._FilterSet.getMap().put("User_ID",
					UserMstr.User.getAccount());
			filterclass._CallBack = new OnCallback() {

				@Override
				public void OpenCallback(String id, ItemAdapter adapter) {}

				@Override
				public void SelectCallback(String Code, String Desc) {
					
					// FilterSelectFragment offers a placeholder row with a null code when its
					// request returns nothing; choosing it lands here, shows the no-class message
					// and leaves the class unchanged.
					if(Code == null || Desc == null){
						main.ShowContent();
						DisplayToast("查无帶班资料！");
						return;
					}
					txtClass.setTag(Code);
					txtClass.setText(Desc);
					// The note is looked up by branch, class and the user's date with its dashes
					// removed. When a first row comes back, its Parent_Note fills the content box
					// and its PICTURE value is loaded into the image view; a null or empty reply
					// leaves the current content as it is.
					WebService.Get_ClassNote(
							null,
							txtBranch.getTag().toString(),
							Code,
							UserMstr.User.getDate().replace("-", ""),
							new WebCallback() {

								@Override
								public void CompleteCallback(String id,
										Object obj) {
									if (obj != null) {
										JSONArray json = (JSONArray) obj;
										if (json.length() != 0) {
											txtContent.setText(json.optJSONObject(0).optString("Parent_Note"));
											String path = json.optJSONObject(0).optString("PICTURE");
											Log.d("Book", "Path "+ path);
											ShowImage(path, ivImage);
										}
									}

								}
							});
					main.ShowContent();

				}
			};
			main.OpenRight(filterclass);
			break;
		case R.id.editbook_btn_img:
			
			// Request code 1 is the only one this fragment starts; onActivityResult takes the
			// picked image from it.
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 1);
			
			break;
		case R.id.editbook_btn_save:
			
			if (txtBranch.getTag()==null || txtBranch.getTag().toString().length() == 0) {
				DisplayToast("请选择分校!");
				return;
			}
			if (txtClass.getTag() == null || txtClass.getTag().toString().length() == 0) {
				DisplayToast("请选择班级!");
				return;
			}
			if (txtContent.getText().length() == 0) {
				DisplayToast("请填写家长配合事项!");
				return;
			}
			// imageBytes is set only by a pick in onActivityResult. A picture loaded from the server
			// does not satisfy this check.
			if (imageBytes == null) {
				DisplayToast("请选择照片!");
				return;
			}
			
			
			// imageBytes is non-null here because of the check above. The file at path is uploaded
			// under the crc name, then the note is saved with that same crc name as its picture,
			// and the progress dialog stays up until Set_ClassNote calls back.
			if (imageBytes != null) {
				final ProgressDialog pd = MyAlertDialog.ShowProgress(main,"保存中...");
				pd.show();
				ArrayList<byte[]> list = new ArrayList<byte[]>();
				list.add(imageBytes);
				UploadUtil util = UploadUtil.getInstance();
				util.uploadFile(path, crc,"http://files.example:8082/UpClassImg.aspx", null);
				
				WebService.Set_ClassNote(null,  txtBranch.getTag().toString(), txtClass.getTag().toString(),
						UserMstr.User.getDate().replace("-", ""), 
						txtContent.getText().toString(), 
						crc,
						UserMstr.User.getAccount(),
						new WebCallback() {

							@Override
							public void CompleteCallback(String id, Object obj) {
								pd.cancel();
								// ComFun.DspInt turns the reply into an int; any value above zero
								// counts as saved, and zero or below as a failure.
								int result = ComFun.DspInt(obj);
								if (result > 0)
									MyAlertDialog.Show(main, "保存成功！");
								else
									MyAlertDialog.Show(main, "保存失败！");

							}
						});	
			}

			break;
		}
	}

	/**
	 * Loads url through LoadImgFromUrl. A drawable returned directly is scaled and shown at once,
	 * and the callback scales and shows any drawable it delivers, each time into iv.
	 */
	public void ShowImage(String url, final ImageView iv){
		Drawable cacheImage = loadimage.loadDrawable(url,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						Bitmap bit = drawableToBitmapByBD( imageDrawable);
						iv.setImageBitmap(zoomBitmap(bit));
					}
				}, 0);
		
		if(cacheImage != null){
			Bitmap bit = drawableToBitmapByBD( cacheImage);
			iv.setImageBitmap(zoomBitmap(bit));
		}
	}
	
	/**
	 * Only a BitmapDrawable is accepted: any other Drawable type makes the cast throw
	 * ClassCastException, and a null drawable throws NullPointerException on getBitmap.
	 */
	public static Bitmap drawableToBitmapByBD(Drawable drawable){  
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;  
        return bitmapDrawable.getBitmap();  
    } 
	
	/**
	 * Scales target uniformly by the smaller of the two view-to-bitmap ratios, so the whole bitmap
	 * fits inside ivImage. Example: a 600x200 bitmap and a 300x200 view give s1 0.5 and s2 1.0, so
	 * the bitmap is scaled by 0.5 to 300x100. A null target is returned as null.
	 */
	public static Bitmap zoomBitmap(Bitmap target) {
		int width;
		int height;
		float s1;
		float s2;
		Bitmap result = null;
		if (target != null) {
			width = target.getWidth();
			height = target.getHeight();
			Matrix matrix = new Matrix();
			s1 = ((float) ivImage.getWidth() / width);
			s2 = ((float) ivImage.getHeight() / height);
			if (s1 >= s2) {
				matrix.postScale(s2, s2);
			} else {
				matrix.postScale(s1, s1);
			}
			result = Bitmap.createBitmap(target, 0, 0, width, height, matrix,true);
			target = result;
		}
		return target;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK reply is treated as the image pick.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			Uri uri = data.getData();
			// Media document ids have the form type:id. Anything but the image type is rejected,
			// and an image id is turned into a MediaStore external images URI that the query below
			// can read.
			if (isMediaDocument(uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);
				String id = wholeID.split(":")[1];
				String type = wholeID.split(":")[0];
				if(!"image".equals(type)){
					DisplayToast("ERROR! 選擇的不是圖片");
					return;
				}
				
				uri =  Uri.parse("content://media/external/images/media/" + id);

			}
			Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null,null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int imageId = -1;
					try {
						// getColumnIndex gives -1 when the column is missing, and reading that
						// index throws; this case closes the cursor and asks for another pick.
						imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					} catch (Exception e) {
						DisplayToast("ERROR! 路徑發生錯誤，請重新選擇圖片");
						cursor.close();
						return;
					}

					// The MINI_KIND thumbnail, not the full image, is what gets shown, turned into
					// imageBytes and fed to CRC32.
					bitmap = android.provider.MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(),imageId, MediaStore.Images.Thumbnails.MINI_KIND,null);
					ivImage.setImageBitmap(zoomBitmap(bitmap));
					imageBytes = ComFun.Bitmap2Bytes(bitmap);
					crc = String.valueOf(ComFun.calculateCrc32(imageBytes));
					String picPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					path = picPath;
					// The upload name is the CRC32 value, a dot, and the text after the last dot
					// of the file path; for example, CRC 12345 with path /sdcard/a.jpg gives
					// 12345.jpg.
					crc = crc + "." + picPath.substring(picPath.lastIndexOf(".") + 1);
				}
				cursor.close();
			}

		}

	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	public boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	
	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	public boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	public boolean isMediaDocument(Uri uri) {
		// onActivityResult uses this to decide whether the returned URI carries a type:id document
		// id that has to be unpacked.
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	

}
