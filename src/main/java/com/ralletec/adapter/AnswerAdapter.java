/*
 * Lists the answers of one Question as numbered rows and shows a check icon on each selected
 * answer. getCount reads questionData, which setData can replace after construction. getView
 * builds a new row on every call and hands it to bindView, which fills it from the answer at that
 * position.
 */
package com.ralletec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.model.Question;
import com.ralletec.wifishareV2.R;

public class AnswerAdapter extends BaseAdapter {
	
	LayoutInflater inflater = null;
	Question questionData = null;
	
	public AnswerAdapter(Context context, Question questionData) {
		this.inflater = LayoutInflater.from(context);
		this.questionData = questionData;
	}
	
	/**
	 * Labels are one-based: the answer at position 0 with content "Yes" shows as "1 : Yes".
	 * Unselected answers set the icon to GONE, not INVISIBLE, so it takes up no space in the row.
	 */
	public void bindView(View view,int postion){
		TextView textView = (TextView) view.findViewById(R.id.answer);
		
		textView.setText((postion + 1) + " : "+  questionData.answers.get(postion).content);
		ImageView isChecked = (ImageView)view.findViewById(R.id.ischeck);
		if(questionData.answers.get(postion).selected){
			isChecked.setVisibility(View.VISIBLE);
		}else {
			isChecked.setVisibility(View.GONE);
		}
	}
	
	public void setData(Question questionData){
		this.questionData = questionData;
	}
	
	@Override
	public int getCount() {
		// Returns zero rows when there is no question or it has no answer list, so the list shows
		// empty instead of failing.
		return questionData != null && questionData.answers != null ? questionData.answers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates and binds a new row.
		View view = inflater.inflate(R.layout.answeritem, null);
		bindView(view,position);
		return view;
	}

}
