/*
 * Turns a list of Program entries into list rows, each showing a four-digit running number, the
 * name, a type icon and a play marker. getView reads the stored list and the current program id on
 * every draw, and finds each row's widgets through ListItem.
 */
package com.tellato.dtv.programsend;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellato.phone.activity.R;

import java.util.ArrayList;

public class TVProgramAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Program> mList;
	private int mCurrentProgram;
	
	public TVProgramAdapter(Context context,ArrayList<Program> list,int currentProgram){
		this.mContext = context;
		this.mCurrentProgram = currentProgram;
		setList(list);
	}
	
	/**
	 * Null becomes an empty list so getCount returns 0; any other list is kept by reference, not
	 * copied.
	 */
	public void setList(ArrayList<Program> list){
		if(null == list){
			this.mList = new ArrayList<Program>();
		}else{
			this.mList = list;
		}
		
	}
	
	/**
	 * Only stores the id; rows already drawn change once getView runs again.
	 */
	public void setCurrentProgram(int id){
		this.mCurrentProgram = id;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Program p = mList.get(position); 
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_tv_program_list, null);
		ListItem listItem = ListItem.create(v);
		listItem.mName.setText(p.getName());
		// Numbered by position, not id: position 0 shows 0001, position 11 shows 0012.
		listItem.mId.setText(String.format("%04d", position+1));
		// Type 0 gets the tv icon, any other value gets the radio icon.
		if(0 == p.getType()){
			listItem.mType.setBackgroundResource(R.drawable.tv);
		}else{
			listItem.mType.setBackgroundResource(R.drawable.radio);
		}
		// Compared with the program id, not the position; only matching rows show the play icon
		// and black text.
		if(p.getId() == mCurrentProgram){
			listItem.mPlay.setVisibility(View.VISIBLE);
			listItem.mId.setTextColor(Color.BLACK);
			listItem.mName.setTextColor(Color.BLACK);
		}else{
			listItem.mPlay.setVisibility(View.GONE);
			listItem.mId.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));
			listItem.mName.setTextColor(Color.rgb(0xaa, 0xaa, 0xaa));
		}
		return v;
	}

	
	static class ListItem{
		ImageView mPlay;
		TextView mId;
		TextView mName;
		ImageView mType;
		
		public static ListItem create(View v){
			ListItem listItem = new ListItem();
			listItem.mPlay = (ImageView) v.findViewById(R.id.image_program_play);
			listItem.mId = (TextView) v.findViewById(R.id.program_list_num);
			listItem.mName = (TextView) v.findViewById(R.id.program_list_name);
			listItem.mType = (ImageView) v.findViewById(R.id.image_program_type);
			return listItem;
		}
	}

}
