/*
 * Pairs title and ticket Strings with EditText views; nothing here keeps them synchronized.
 */
package com.melvovan.datas;

import android.widget.EditText;

public class InternalOptionCreatItem {
	public String _Title;
	public EditText _TitleView;
	
	public String _Ticket;
	public EditText _TickView;
	
	public String _No;
}
