/*
 * Shows a list of contact numbers as checkable rows and lets the user keep at most one checked.
 * Rows are built in createView, the hook called by the CrashSafeAdapter base. Each row's click
 * listener toggles its check, records the row index in selectedPosition and unchecks the
 * previously clicked row. Callers read or preset the choice through getSelectedPosition and
 * setSelectedPosition, with -1 meaning no selection.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import app.logging.FileLogger;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.UserContactNumbersBean;

import java.util.ArrayList;

public class GroupMembersListAdapter3 extends CrashSafeAdapter {

	private Context context = null;
	private ArrayList<UserContactNumbersBean> numbers = null;
	private LayoutInflater inflater = null;
	private FileLogger logger = null;
	private String loggerTag = "GroupMembersListAdapter";
	/**
	 * -1 means no number is selected.
	 */
	private int selectedPosition = -1;
	/**
	 * The last clicked row, kept so that its check can be cleared when another row is chosen.
	 */
	private CheckedTextView selectedView = null;
	public GroupMembersListAdapter3(Context context, ArrayList<UserContactNumbersBean> numbers )
	{
		this.context = context;
		logger = new FileLogger();
		logger.setTag(loggerTag);
		
		
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0);
		LinearLayout.LayoutParams layoutParamsForDisplayFormattedNumber =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.7);

		
        
		this.numbers = numbers;


		// Cache the LayoutInflate to avoid asking for a new one each time.
		inflater = LayoutInflater.from(this.context);

		int displayStringColor = context.getResources().getColor( R.color.blue2);

	}
		

	@Override
	public int getCount() {
		
		// A null list yields an empty adapter instead of an exception.
		if(numbers != null)
		{
			return numbers.size();
		}
		else
		{
			return 0;
		}
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		
		return numbers.get(position);
	}

	@Override
	protected View createView(int position, View convertView, ViewGroup parent) {
		
		
		// A row is built only for a fresh view and a non-empty list. A recycled convertView is
		// returned unchanged, keeping the number and check state it was built with.
		if (numbers != null && numbers.size() != 0 && convertView == null) {

			CheckedLabelHolder holder = new CheckedLabelHolder();
			convertView = inflater.inflate(R.layout.row, null);
		 
			holder.label = (CheckedTextView) convertView.findViewById(R.id.settings_account_checked_text_view);

		 
			UserContactNumbersBean number = numbers.get(position);
		 
			holder.label.setText(number.getDisplayFormattedNumber());
			// The row index is stored as the tag so the click handler can recover it.
			holder.label.setTag(position);
			holder.label.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

                    CheckedTextView checkedTextView = (CheckedTextView)v;

                    if(checkedTextView.isChecked())
                    {
                        checkedTextView.setChecked(false);
                        selectedPosition = -1;
                    }
                    else
                    {
                        checkedTextView.setChecked(true);
                        selectedPosition = (Integer)checkedTextView.getTag();

                    }

					// Only one number may stay checked at a time
					if( (selectedView != null) && (( (Integer)selectedView.getTag() != selectedPosition)))
					{
						// Example: click row 2, then row 5. selectedPosition becomes 5, the stored
						// view's tag 2 differs from it, so row 2 is unchecked. Unchecking row 2
						// itself sets -1, which also differs from its tag, so it is set unchecked
						// again with no visible change.
						selectedView.setChecked(false);
					}
					
					selectedView = checkedTextView;
					
				}
			});
			
		}//End of if
		 
		return convertView;
	}
	
	public int getSelectedPosition()
	{
		return selectedPosition;
	}
	
	
	public void setSelectedPosition(int selectedPostion)
	{
		this.selectedPosition = selectedPostion;
	}
	

}
