/*
 * Builds the left sliding-menu list from the user's permissions and turns taps into tab changes or
 * a logout. The list is set up in onActivityCreated and filled by creatMenuData, which
 * MainActivity can also call through the menuFragment reference set in onCreateView. Each row
 * carries a fixed numeric tag, so hiding a row never changes the others' tags, and onItemClick
 * passes that tag to BookTabHost.changeTabHost.
 */
package com.melvovan.Contact2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.BookTabHost;
import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.LocalFun;
import com.melvovan.Contact2.Common.SQLCode;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.UserPermission;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;

public class MainMenuFragment extends BaseFragment  implements AdapterView.OnItemClickListener{

	private View _rootView;
	private MainActivity _mainActivity;
	private LocalFun sqlLocal;
	private ImageButton closeBtn;


	private ItemAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached at creation and used by the close button and logout, so the host has to be
		// MainActivity.
		_mainActivity = (MainActivity)getActivity();
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; the fragment registers itself with the activity
        // only on that first inflation.
        if(_rootView == null) {
            _rootView = inflater.inflate(R.layout.main_menu_list, container, false);
            closeBtn = (ImageButton)_rootView.findViewById(R.id.menu_btn_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_mainActivity.CloseMenu();
				}});
            
            // Gives MainActivity.saveMenuData a way to refill this list.
            _mainActivity.menuFragment = MainMenuFragment.this;
        }
        return _rootView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view is looked up through the activity's view tree rather than through
        // _rootView.
        ListView listView = (ListView) getActivity().findViewById(R.id.main_menu_list_listview);
        adapter = new ItemAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        creatMenuData();
    }	

	public void creatMenuData() {
        // Clearing before adding rebuilds the list from scratch, so repeated calls never duplicate
        // rows.
        adapter.clear();  
    
        // Rows depend on permissions, so positions shift: without internal-message permission,
        // position 0 holds the row tagged 1. Click handling therefore reads the tag, not the
        // position.
        if(UserPermission.getMenuInternalMsgBar()){       	
        	adapter.add(new ItemData("内部讯息", R.drawable.menu_1,0));
        }       
        
        adapter.add(new ItemData("校园讯息", R.drawable.menu_2,1));
        adapter.add(new ItemData("行事历", R.drawable.menu_3,2));
        adapter.add(new ItemData("电子相簿", R.drawable.menu_4,3));
        
        if(UserPermission.getContactBook()){
        	adapter.add(new ItemData("家联本", R.drawable.menu_5,4));
        }
        
        if(UserPermission.getMenuEmailBar()){
        	adapter.add(new ItemData("意见信箱", R.drawable.menu_6,5));
        }
        adapter.add(new ItemData("登出", R.drawable.menu_7,6));
        adapter.notifyDataSetChanged();
	}
	
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    	// Logout is recognised by the row title; USER_PSWD for this user in the local ASC_MSTR
    	// table is cleared before returning to the login screen.
    	if(adapter.getItem(position)._title.equals("登出"))
    	{    		
			sqlLocal = new LocalFun(getActivity());
            String sql = SQLCode.SQLite_UpdateTableData("ASC_MSTR", "USER_ID", UserMstr.User.getUserID(), "USER_PSWD", "");
					
			sqlLocal.RunSqlNoQuery(sql);
    		//------------------取消Dialog---------------------------------
    		MyAlertDialog.Dismiss();

    		//------------------登出到登入頁面---------------------------------
    		_mainActivity.StartLoginActivity();
    	}else{
    		// The row's fixed tag, not its list position, names the target page.
    		int getTag = adapter.getItem(position)._tag;
    		// Tags 0, 1 and 5 (the families' mailbox, a school one) set FragmentType; other tags
    		// leave the previous value.
    		if (getTag == 0 ){
    			ComData.FragmentType = "Internal";
    		}
    		if (getTag == 1 || getTag == 5){
    			ComData.FragmentType = "School";
    		}
        
            // Every row other than logout passes its tag straight to changeTabHost.
            BookTabHost.changeTabHost(getTag,getActivity());   	
    	}  
    	// Runs for logout too, applying the slide-up transition on the activity.
    	getActivity().overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
    }
	
    /**
     * One menu row: label, icon resource and the fixed tag used for navigation.
     */
    private class ItemData {
    	public String _title;
    	public int _icon;
    	public int _tag;
    	public ItemData(String title,int icon,int tag) {
    		_title = title;
    		_icon = icon;
    		_tag =tag;
    	}
    };
    
    	
	 public class ItemAdapter extends ArrayAdapter<ItemData>{
	        public ItemAdapter(Context context) {
	            super(context, 0);
	        }
	        
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // A recycled row view is reused, and a new one is inflated only when the list has
	            // none to give.
	            if (convertView == null) {
	                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_row, null);
	            }
	            
	            ImageView icon = (ImageView) convertView.findViewById(R.id.main_menu_row_icon);
	            icon.setImageResource(getItem(position)._icon);
	            TextView title = (TextView) convertView.findViewById(R.id.main_menu_row_title);
	            title.setText(getItem(position)._title);
	            // The row view's tag mirrors the item's tag.
	            convertView.setTag(getItem(position)._tag);
	            return convertView;
	        }
	 }
}
