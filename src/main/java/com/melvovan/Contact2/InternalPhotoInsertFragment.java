/*
 * Edits a photo album: it picks photos and the classes that may see them, uploads the photos and
 * saves the album. When a C_KEY argument is present, openList first loads the album's classes and
 * photos. Picked paths and their notes are kept in the parallel lists pathList and titleList, and
 * pathMap guards against duplicates and the count limit; chosen classes live in checkChildAry.
 * Sending builds an upload name per photo, then uploadFiles runs UploadUtil on a new thread and
 * calls insertsql, which posts the album through WebService.Save_Photo_Data. The isLoading flag
 * keeps a second request or dialog from starting while one is open.
 */
package com.melvovan.Contact2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UploadUtil;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;
import com.melvovan.Contact2.adapters.InternalPhotoNoteAdapter;
import com.melvovan.datas.InternalPhotoNoteItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalPhotoInsertFragment extends BaseFragment {
	private View rootView;
	private ImageButton backBtn,sentBtn, xuanBtn, closeBtn;
	private EditText photoNameETxt;
	private ListView mListView;
	private TextView memberTxt, countTxt;
	private InternalPhotoInsertFragment thisFragment;
	private InternalMembersFragment members;
	/**
	 * pathList holds local file paths or http URLs in display order; crcList holds the upload name
	 * for the path at the same index, and after upload it is replaced by what UploadUtil returns.
	 */
	private ArrayList<String> pathList,crcList;
	/**
	 * Maps each picked path to itself, so a lookup tells whether a path was already added and its
	 * size is compared with the picking limit.
	 */
	private Map<String, String> pathMap;
	/**
	 * Chosen classes, grouped, each a JSON object whose SCHOOL_NO and CLASS_NO are read when ticks
	 * are rebuilt and when peopleData is built on save.
	 */
	private ArrayList<ArrayList<JSONObject>> checkChildAry;
	private ArrayList<ArrayList<JSONObject>> groupChildAry;
	private InternalPhotoNoteAdapter adapter;
	private MainActivity main;
	private ArrayList<String> groupNameAry;
	private ArrayList<String> groupIDAry;
	/**
	 * One flag per child in groupChildAry, at the same group and child index, marking whether that
	 * class is ticked in the members fragment.
	 */
	private ArrayList<ArrayList<Boolean>> saveCheckAry;
	private boolean isLoading = false;
	UploadUtil util;
	public PFPallBack onPFCallBack;
	private ArrayList<InternalPhotoNoteItem> items;
	private ArrayList<String> titleList;
	/**
	 * Picking limit read from the Max argument; 0 makes the picker fall back to 100.
	 */
	public int Max = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and cached, so the list is loaded only on the first call; on
		// later calls the cached view is detached from its old parent before it is returned, as a
		// view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_photoinsert_fragment,container, false);
			initRootView();
			
			// openList is posted 500 ms later to this thread's looper, so it runs after this
			// method has set main and thisFragment.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					openList();
				}
			}, 500);	
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		thisFragment = this;
		main = (MainActivity) getActivity();
		main.closeSlidingLeftMove();
		return rootView;
	}
	
	/**
	 * Album key from the C_KEY argument; when empty no album is loaded, and it is sent as Key when
	 * saving.
	 */
	String sKey = "";
	HashMap<String, String> hashMap = new HashMap<String, String>();
	/**
	 * With a key, two requests run independently: one fills checkChildAry with a single group of
	 * the album's classes, the other refills pathList and titleList and rebuilds the list.
	 */
	private void openList() {
		Max = getArguments().getInt("Max");
		sKey = ComFun.ObjectToString(getArguments().getString("C_KEY"));
		if(!sKey.equals("")) {
		photoNameETxt.setText(getArguments().getString("TITLE"));
		WebService.Get_Photo_PURVIEW(null, sKey, new WebService.WebCallback(){
			@Override
			public void CompleteCallback(String id, Object obj) {
				isLoading = false;
				// An empty list leaves the members unchosen, as a null one does.
				if (obj != null && ((JSONArray) obj).length() > 0) {
					JSONArray json = (JSONArray) obj;
					checkChildAry = new ArrayList<ArrayList<JSONObject>>();
					ArrayList<JSONObject> children = new ArrayList<JSONObject>();
					String member = "";
					// member keeps only the last entry's name, so classes A and B show as "B...".
					for (int i = 0; i < json.length(); i++) {
						JSONObject groupsjson = json.optJSONObject(i);
						member = groupsjson.optString("CLASS_NAME") + "...";
						children.add(groupsjson);
					}
					memberTxt.setText(member);
					checkChildAry.add(children);
				}
			}
		});
		WebService.Get_Photo_Item(null,sKey,new WebService.WebCallback(){
			@Override
			public void CompleteCallback(String id, Object obj) {
				isLoading = false;
				// pathList and titleList are replaced, not appended, and filled in the same order
				// so index i pairs each image with its title.
				if (obj != null) {
					JSONArray json = (JSONArray) obj;
					pathList = new ArrayList<String>();
					titleList = new ArrayList<String>();
					for (int i = 0; i < json.length(); i++) {
						pathList.add(json.optJSONObject(i).optString("IMG"));
						Log.e("Zyo","IMG:"+json.optJSONObject(i).optString("IMG"));
						titleList.add(json.optJSONObject(i).optString("TITLE")) ;
						Log.e("Zyo","TITLE:"+json.optJSONObject(i).optString("TITLE"));
					}
					countTxt.setText("已选" + pathList.size() + "张");
					openListAdapter();
				}
			}
		});
	  }
	}

	private void initRootView() {
		mListView = (ListView) rootView.findViewById(R.id.internal_photoInsert_fragment_listview_list);
		
		backBtn = (ImageButton) rootView.findViewById(R.id.internal_photoInsert_fragment_btn_Back);
		
		sentBtn = (ImageButton) rootView.findViewById(R.id.internal_photoInsert_fragment_btn_Send);
		
		closeBtn = (ImageButton) rootView.findViewById(R.id.internal_photoInsert_fragment_btn_close);

		xuanBtn = (ImageButton) rootView.findViewById(R.id.internal_photoInsert_fragment_btn_xuan);

		photoNameETxt = (EditText) rootView.findViewById(R.id.internal_photoInsert_fragment_etxt_photoName);

		memberTxt = (TextView) rootView.findViewById(R.id.internal_photoInsert_fragment_txt_member);

		countTxt = (TextView) rootView.findViewById(R.id.internal_photoInsert_fragment_txt_count);

		// The lists exist before any load so picking, clearing and deleting can use them at once.
		pathList = new ArrayList<String>();
		pathMap = new HashMap<String, String>();
		crcList = new ArrayList<String>();
		countTxt.setText("已选" + 0 + "张");
		sentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sentTheme();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//  返回上一页
				main.RemoveBottom(thisFragment);
			}
		});

		memberTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				members = new InternalMembersFragment();
				members.ChildNameKeyAry = new String[]{"CLASS_CNAME", "CLASS_ENAME"};
				startGetGroupData();
			}
		});
		
		xuanBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				InternalPhotoFileFragment fileFragment = new InternalPhotoFileFragment();
				
				fileFragment.onFiCallBack = new InternalPhotoFileFragment.FiPallBack() {
					
					@Override
					public void onFiCreatCallBack(ArrayList<String> filelist) {
						// Example: with Max 9 and 8 paths in pathMap, the first new file is added;
						// the next one finds size 9, shows the limit toast and stops the loop.
						int Maxcount = 100;
						if(Max!=0){
							Maxcount = Max;
						}
						for (int i = 0; i < filelist.size(); i++) {
							// A path counts as new only when pathMap does not map it to itself, so
							// picking the same file twice adds it once.
							if(!ComFun.ObjectToString( pathMap.get(filelist.get(i))).equals(filelist.get(i))){
								if(pathMap.size() >= Maxcount){
									DisplayToast("最多支持"+Maxcount+"张!");
									break;
								}
								pathMap.put(filelist.get(i), filelist.get(i));
								pathList.add(filelist.get(i));
								// titleList is null when nothing was loaded; an empty note is
								// added for each new path to keep it aligned with pathList.
								if(titleList == null){
									titleList = new ArrayList<String>();
								}
								titleList.add("");
							}
						}
						countTxt.setText("已选" + pathList.size() + "张");
						openListAdapter();
					}
				};
				main.OpenBottom(fileFragment);
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every selection list is emptied together and the adapter is dropped, so the
				// count label returns to zero.
				pathMap.clear();
				pathList.clear();
				if (titleList != null) {
					titleList.clear();
				}
				hashMap.clear();
				crcList.clear();
				mListView.setAdapter(null);
				countTxt.setText("已选" + 0 + "张");
			}
		});
	}
	
	/**
	 * Rebuilds items from pathList, taking the note at the same index of titleList; the adapter is
	 * set only while the fragment has an activity.
	 */
	private void openListAdapter() {
		mListView.setAdapter(null);
		items = new ArrayList<InternalPhotoNoteItem>();
		for (int i = 0; i < pathList.size(); i++) {
			InternalPhotoNoteItem item = new InternalPhotoNoteItem();
			item.IMAGE_URL = pathList.get(i);
			if(titleList != null){
				if(titleList.get(i)!=null)
				item.NOTE = titleList.get(i);
			}
			items.add(item);
		}
		if (getActivity() != null) {
			adapter = new InternalPhotoNoteAdapter(getActivity(), items);
			mListView.setAdapter(adapter);
			setAdapterEvent();
		}
	}

	private void deletePhoto(InternalPhotoNoteItem item) {
		
			// The same position is removed from items, titleList and pathList so the three lists
			// stay aligned; its path leaves pathMap so that it can be picked again.
			items.remove(item.POSITION);
			titleList.remove(item.POSITION);
			pathMap.remove(pathList.remove(item.POSITION));
			countTxt.setText("已选" + pathList.size() + "张");
			adapter = new InternalPhotoNoteAdapter(getActivity(), items);
			mListView.setAdapter(adapter);
			setAdapterEvent();
	}
	
	private void addPhoto() {
	}
	

	/**
	 * A delete first asks for confirmation; isLoading stays set until the user confirms or
	 * cancels, so a second dialog cannot open meanwhile.
	 */
	private void setAdapterEvent() {
		adapter.photoCallback = new InternalPhotoNoteAdapter.PhotoCallBack() {
			@Override
			public void onDelete(final InternalPhotoNoteItem item) {
				if (!isLoading) {
					isLoading = true;
					showDialog("删除", "确定要删除照片？", "确认", "取消", getActivity(),new BaseFragment.DialogCallBack() {
						@Override
						public void onEnter() 
						{
							isLoading = false;
							deletePhoto(item);
						}
						@Override
						public void onCancle()
						{
							isLoading = false;
						}

					});
				}
			}
		};
	}
	
	/**
	 * Loads every class for the current user behind a loading dialog; the group arrays are created
	 * fresh so GetGroupbind fills them from empty.
	 */
	private void startGetGroupData() {
		if (!isLoading) {
			isLoading = true;
			showLoadingDiaLog(getActivity(), "读取人员清单...");
			groupNameAry = new ArrayList<String>();
			groupIDAry = new ArrayList<String>();
			groupChildAry = new ArrayList<ArrayList<JSONObject>>();
			WebService.Get_School_Class_ALL(null,UserMstr.User.getUserID(), new WebService.WebCallback() {
				@Override
				public void CompleteCallback(String id, Object obj) {
					isLoading = false;
					cancleDiaLog();
					if (obj != null) {
						GetGroupbind(obj);
					}
				}
			});
		}
	}
	/**
	 * Each chosen class becomes a key SCHOOL_NO + "_" + CLASS_NO; then every child of every group
	 * gets a flag saying whether its key is among them. Example: a chosen class with school 01 and
	 * class 3 gives "01_3", so a child with the same numbers opens ticked.
	 */
	private void GetGroupbind(Object obj) 
	{
		if (obj == null) {
			isLoading = false;
		} else {
			JSONArray json = (JSONArray) obj;
			saveCheckAry = new ArrayList<ArrayList<Boolean>>();
			ArrayList<String> checkStr = new ArrayList<String>();
			if(checkChildAry != null) {
				for(ArrayList<JSONObject> jsonList : checkChildAry) {
					for(JSONObject jObj : jsonList) {
						String schoolNo = jObj.optString("SCHOOL_NO");
						String classNo = jObj.optString("CLASS_NO");
						checkStr.add(TextUtils.concat(schoolNo,"_",classNo).toString());
					}
				}
			}
			for (int i = 0; i < json.length(); i++) {
				JSONObject groupsjson = json.optJSONObject(i);
				groupNameAry.add(groupsjson.optString("GroupName"));
				groupIDAry.add(groupsjson.optString("GroupID"));
				JSONArray childsjson = groupsjson.optJSONArray("value");
				ArrayList<JSONObject> childs = new ArrayList<JSONObject>();
				groupChildAry.add(childs);
				saveCheckAry.add(new ArrayList<Boolean>());
				for (int j = 0; j < childsjson.length(); j++) {
					JSONObject childObj = childsjson.optJSONObject(j);
					childs.add(childObj);
					String schoolNo = childObj.optString("SCHOOL_NO");
					String classNo = childObj.optString("CLASS_NO");
					saveCheckAry.get(i).add(checkStr.contains(TextUtils.concat(schoolNo,"_",classNo).toString()));
				}
			}
			openSeleteFragment("CLASS_CNAME");
		}
	}
	
	/**
	 * Hands the groups, children and ticks to the members fragment; on selection, checkChildAry
	 * and saveCheckAry are replaced and the label joins the names under key Name, e.g.
	 * "Alpha,Beta" becomes "Alpha," plus "...", the first six characters.
	 */
	private void openSeleteFragment(final String Name) {
		members.GroupName = groupNameAry;
		members.ChildJson = groupChildAry;
		members.BoolAry = saveCheckAry;
		members.onCallBack = new InternalMembersFragment.CallBack() {			
			@Override
			public void onSelete(ArrayList<ArrayList<JSONObject>> ischeckAry, ArrayList<ArrayList<Boolean>> booleanAry) {
				checkChildAry = ischeckAry;
				saveCheckAry = booleanAry;
				String peoples = "";
				for (int i = 0; i < ischeckAry.size(); i++) {
					for (int j = 0; j < ischeckAry.get(i).size(); j++) {
						peoples += ischeckAry.get(i).get(j).optString(Name) + ",";
					}
				}
				if (peoples.length() > 0) {
					peoples = peoples.substring(0, peoples.length() - 1);
				}
				if (peoples.length() > 6) {
					peoples = peoples.substring(0, 6) + "...";
				}
				memberTxt.setText(peoples);
				isLoading = false;
			}
			
			@Override
			public void onBack() {
				isLoading = false;
			}
		};
		main.OpenRight(members);
	}
	
	/**
	 * Checks in order that members are chosen, a name is typed and a photo is picked, showing a
	 * toast for the first that fails; then asks for confirmation, where the positive button only
	 * closes and the negative one starts the upload.
	 */
	private void sentTheme() {
		if (memberTxt.getText().length() == 0 || memberTxt.getText().equals("请选择")) {
            DisplayToast("请选择成员!");
        } else if (photoNameETxt.getText().length() == 0) {
                DisplayToast("请输入相簿名称!");
        } else if (pathList.size() <= 0) {
                    DisplayToast("请选择照片!");
        } else {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        	builder.setTitle("提示");
        	builder.setMessage("上传图片量大，请耐心等待？");
        	builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {					
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				
    			}
    		});
        	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			ProgressDialog pd = MyAlertDialog.ShowProgress(getActivity(),"保存中...");
        			pd.show();
        			crcList.clear();
        			int index = 0;
        			// index always equals i here; an http URL keeps its name, while a local path
        			// such as /sdcard/DCIM/a.jpg becomes a_.jpg, the file name with an underscore
        			// before its extension.
        			for (int i = 0; i < pathList.size(); i++) {
						boolean isUrl = pathList.get(index).toLowerCase().startsWith("http");
    					if(isUrl) { // 如果是网络图片,crc名称保留原有名称
    						crcList.add(pathList.get(index++)); 
    					} else {    // 如果是手机图片,文件名后加下划线
    						String path = pathList.get(index++);
    						String crc = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf(".")) + "_";
    						System.out.println("ZZZZZZZZZ1   " + crc);
    						crc += "."+path.substring(path.lastIndexOf(".")+1);
    						System.out.println("ZZZZZZZZZ2   " + crc);
    						crcList.add(crc);
    					}
    				}
        			uploadFiles(pathList, crcList, "http://photos.example:8082/UpPhotoImg.aspx",pd);
        		}
        	});
        	builder.show();
        }
	}
	
	/**
	 * On a new thread, each path gets a File, or null for an http URL, so files and keys stay
	 * aligned by index; UploadUtil's returned names replace crcList and insertsql is called from
	 * the same thread.
	 */
	public void uploadFiles(final ArrayList<String> pathList,final ArrayList<String> fileKey, final String RequestURL,final ProgressDialog pd) 
	{
		if (pathList == null)
		{
			pd.dismiss();
		} else {
			new Thread(new Runnable() {
				public void run() {
					util =  UploadUtil.getInstance();
					ArrayList<java.io.File> files = new ArrayList<File>();
					ArrayList<String> newfileKey = new ArrayList<String>();
					int index = 0;
					for (String filepath : pathList) {
						boolean isUrl = pathList.get(index).toLowerCase().startsWith("http");
    					if(!isUrl) {
    						File file = new File(filepath);
    						files.add(file);
    					} else {
    						File file = null;
    						files.add(file);
    					}
						newfileKey.add(fileKey.get(index));
						index ++;
					}
					crcList.clear();
					crcList = util.toUploadFile(files, newfileKey, RequestURL,null);
					insertsql(pd);
				}
			}).start();
		}
	}
	
	private void insertsql(final ProgressDialog pd)
	{
		String USER_ID = UserMstr.User.getUserID();
		String SCHOOL = UserMstr.User.getSchool_No();
		String Key = sKey;
		String TITLE = ComFun.ObjectToString(photoNameETxt.getText());
		String photoData = "";
		titleList = new ArrayList<String>();
		for (int i = 0; i < pathList.size(); i++) {
			InternalPhotoNoteItem item = (InternalPhotoNoteItem) adapter.getItem(i);
			titleList.add(item.NOTE);
		}
		for (int i = 0; i < pathList.size(); i++) {
			String path = crcList.get(i);
			if(!crcList.get(i).toLowerCase().startsWith("http"))  {
				path = path.substring(path.lastIndexOf("/")+1, path.length());
			}
			photoData += titleList.get(i) + ";";
			photoData += path + ";";
			photoData +=  "0;";
			photoData +=  "0" + "^";
		}
		// Cuts the trailing "^" from the last photo entry.
		photoData = photoData.substring(0, photoData.length() - 1);
		String peopleData = "";
		// Each chosen class becomes "SCHOOL_NO;CLASS_NO" joined by "^", with the trailing "^" cut
		// below.
		for (int i = 0; i < checkChildAry.size(); i++) {
			for(int j=0;j<checkChildAry.get(i).size();j++)
			{
				peopleData += checkChildAry.get(i).get(j).optString("SCHOOL_NO") + ";";
				peopleData +=  checkChildAry.get(i).get(j).optString("CLASS_NO") + "^";
			}
		}
		peopleData = peopleData.substring(0, peopleData.length() - 1);
		WebService.Save_Photo_Data(null,USER_ID,SCHOOL,Key,TITLE,photoData,peopleData,new WebService.WebCallback(){
			@Override
			public void CompleteCallback(String id, Object obj) {
				// The dialog is dismissed; a failure is told and the page stays, else the
				// listener is notified and the page is closed.
				pd.dismiss();
				if (obj == null) {
					DisplayToast("发送失败!");
					return;
				}
				if (onPFCallBack != null) {
					onPFCallBack.onPFCreatCallBack("");
				}
				main.RemoveBottom(thisFragment);
			}});
	}
	
	/**
	 * The listener receives an empty string once the save succeeds.
	 */
	public interface PFPallBack {
		void onPFCreatCallBack(String result);
	}
}
