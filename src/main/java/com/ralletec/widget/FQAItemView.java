/*
 * A question-and-answer row that inflates layout_fqa_item, keeps its question and answer texts and
 * adds the root as its child. Both setters take string resource ids.
 */
package com.ralletec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

public class FQAItemView extends LinearLayout {

    private TextView questionText, answerText;

    public FQAItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = initView();
        addView(view);
    }

    private ViewGroup initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_fqa_item, this, false);
        // 先去初始化该view的各个属性
        questionText = (TextView) rootView.findViewById(R.id.fqa_item_q);
        answerText = (TextView) rootView.findViewById(R.id.fqa_item_a);
        return (ViewGroup) rootView;
    }

    /**
     * The int goes to TextView.setText(int), which treats it as a string resource id. A plain
     * number passed here is looked up as a resource, not printed.
     */
    public void setAnswer(int answer) {
        answerText.setText(answer);
    }

    public void setQuestion(int question) {
        questionText.setText(question);
    }

}
