/*
 * Collects a poll's title, note and options with ticket counts, then hands them to a second page
 * that sends them. The root view and list header are inflated once and reused, so typed text and
 * added options survive when the view is rebuilt. The create button appends numbered items to
 * optionItems, which the adapter displays. nextSet checks the input, packs the options into one
 * string and opens InternalOptionCreatSecFragment through main.OpenBottom. When that page reports
 * a send, this fragment notifies its own onCallBack and removes itself.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalOptionCreatAdapter;
import com.melvovan.datas.InternalOptionCreatItem;

import java.util.ArrayList;

public class InternalOptionCreatFragment extends BaseFragment {

	
	private ImageButton backBtn,nextBtn,creatBtn;
	/**
	 * Stays null until the first option is created, so the first setAdapter call passes null.
	 */
	public InternalOptionCreatAdapter adapter;
	
	private MainActivity main;
	private View rootView,headView;
	private ListView listView;
	private EditText titleTxt,noteTxt;
	
	private InternalOptionCreatFragment thisFragment;
	
	private ArrayList<InternalOptionCreatItem> optionItems;
	
	/**
	 * Called only after the second page reports a successful send.
	 */
	public IOCFCallBack onCallBack;
	public interface IOCFCallBack{
		public void onCreatBack();
	}
	
	public String SentType = "Internal";
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    }  
  
    @Override  
    public View onCreateView(LayoutInflater inflater,  
            ViewGroup container, Bundle savedInstanceState) {  
    	
        // Inflating only once keeps the cached views; headView has no parent so it can be added as
        // a list header.
        if (rootView == null) {  
            rootView = inflater.inflate(R.layout.internal_optioncreatmain_fragment, container, false);  	    	
            headView = inflater.inflate(R.layout.internal_optioncreatmain_head, null, false);
        }   
        // A cached root may still be attached to an earlier container, and returning it while
        // attached would fail.
        ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        }  
        main = (MainActivity)getActivity();
        initRootView();
        thisFragment = this;
        return rootView;  
    }  

    private void initRootView(){

		backBtn = (ImageButton)rootView.findViewById(R.id.ITN_OptionCreat_Back);
		nextBtn = (ImageButton)rootView.findViewById(R.id.ITN_OptionCreat_Next);
    	
		listView =(ListView)rootView.findViewById(R.id.ITN_OptionCreat_List);
		// A cached view keeps its header and the options already added.
		if (listView.getHeaderViewsCount() == 0)
			listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		
		titleTxt =(EditText)headView.findViewById(R.id.ITN_OptionCreatHead_Title);
		noteTxt =(EditText)headView.findViewById(R.id.ITN_OptionCreatHead_Note);
		creatBtn = (ImageButton)headView.findViewById(R.id.ITN_OptionCreatHead_Creat);
		
		// Let the note field scroll on its own instead of the list taking the touch
		noteTxt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The parent is told to keep its hands off on every event and released on
				// ACTION_UP; returning false still lets the EditText handle the touch.
				if(v.getId()==R.id.ITN_OptionCreatHead_Note){
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
				        case MotionEvent.ACTION_UP:
				        	v.getParent().requestDisallowInterceptTouchEvent(false);
				            break;
		        
					}
				}
				return false;
			}
            
        });
		
		//Listener
		
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextSet();
			}
        });
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main.RemoveBottom(thisFragment);
			}
        });
		
		creatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creatOption();
			}
        });
		
    }
    
    /**
     * Checks run in order (title, note, option count, then each option), and the first failure
     * shows a toast and stops.
     */
    private void nextSet(){
    	if(titleTxt.getText().length()==0){
    		DisplayToast("请输入标题");
    		return;
    	}
    	if(noteTxt.getText().length()==0){
    		DisplayToast("请输入內容");
    		return;
    	}
    	// The list is null until the create button is first pressed.
    	if(optionItems==null ||optionItems.size()<2 ){
    		DisplayToast("请新增至少兩個选项");
    		return;
    	}
    	
    	String options = "";
    	for(int i=0;i<optionItems.size();i++){
    		InternalOptionCreatItem item = optionItems.get(i);
    		if(item._Title.equals("")){
    			DisplayToast("选项不得為空");
    			return;
    		}
    		// A null or empty ticket counts as 0 and is rejected, while "3" parses to 3 and
    		// passes.
    		int getTickNum = 0;
    		if(item._Ticket!=null){
    			if(!item._Ticket.equals("")){
    				getTickNum = Integer.parseInt(item._Ticket);
    			}
    		}
    		
    		if(getTickNum<=0){
    			DisplayToast("票数不得少於1");
    			return;
    		}
    		
    		// For options A with 2 tickets and B with 5, the loop builds "A;2;|B;5;|".
    		options += item._Title + ";" + item._Ticket + ";|";
    	}
    	
    	// Drops the trailing "|", so the example becomes "A;2;|B;5;"; at least two items exist
    	// here, so the string is never empty.
    	options = options.substring(0,options.length()-1);
    	
    	InternalOptionCreatSecFragment secFragment = new InternalOptionCreatSecFragment();
    	secFragment.SaveTitle = titleTxt.getText().toString();
    	secFragment.SaveNote = noteTxt.getText().toString();
    	secFragment.SaveOption = options;
    	
    	// The second page's success is passed on to this page's caller before this page closes
    	// too.
    	secFragment.onCallBack = new InternalOptionCreatSecFragment.IOCCallBack() {
			
			@Override
			public void onSent() {
				if(onCallBack!=null)onCallBack.onCreatBack();
				main.RemoveBottom(thisFragment);
			}
    	};
    	
    	main.OpenBottom(secFragment);
    	

    }
    
    /**
     * Adds one blank item per tap, numbered from the list size, so the third item gets "3.".
     */
    private void creatOption(){
    	if(optionItems==null)optionItems = new ArrayList<InternalOptionCreatItem>();
    	
    	InternalOptionCreatItem item = new InternalOptionCreatItem();
		item._No = (optionItems.size()+1)+".";    	
    	optionItems.add(item);
    	// The adapter is built once over the same list, so later additions show up through
    	// notifyDataSetChanged.
    	if(adapter==null){
    		adapter = new  InternalOptionCreatAdapter(main, optionItems); 
    		listView.setAdapter(adapter);
    	}	
    	
       adapter.notifyDataSetChanged();	
    }
    
}
