/*
 * A clickable row with the list-row selector background that exposes one text view. It can be
 * built in code, where it inflates its own layout, or from XML, where the text view is looked up
 * again once the children are inflated.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cyreno.android.libs.common_ui.R;

public class UserProfileInfoItem extends LinearLayout{
	
	private TextView infoText;
	
	
	public UserProfileInfoItem(Context context){
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.user_profile_info_item, this);
		init();

	}
	/**
	 * Unlike the one-argument constructor this inflates nothing, so the
	 * user_profile_item_text child is looked up again once the XML children are added.
	 */
	public UserProfileInfoItem(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	/**
	 * Shared by both constructors: finds the text view, which stays null until children exist,
	 * makes the row clickable and gives it the list-row selector.
	 */
	private void init(){
		infoText = (TextView)this.findViewById(R.id.user_profile_item_text);
		this.setClickable(true);
		this.setBackgroundResource(R.drawable.cf_list_row_selector);
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// Runs after XML children are added, so this lookup, not the one in init, sets infoText
		// for XML-built rows.
		infoText = (TextView)this.findViewById(R.id.user_profile_item_text);
	}
	
	public TextView getInfoTextView(){
		return infoText;
	}
	
	
	
}
