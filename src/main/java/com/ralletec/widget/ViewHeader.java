/*
 * Header bar that inflates view_header once into this FrameLayout and caches its left, centre and
 * right titles, icons and event badge. Text setters follow one rule: non-empty text is set and
 * shown, while null or empty text hides the view with GONE; the int overloads resolve a string
 * resource and delegate to the String versions. Icon and background setters always make their view
 * visible, and listener setters only attach handlers. The sign view is shared by the sign-text,
 * text-icon and text-click setters.
 */
package com.ralletec.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralletec.wifishareV2.R;

/**
 * header bar view
 */
public class ViewHeader extends FrameLayout {

	private RelativeLayout rootLayout;
	private TextView leftTitleView, centerTitleView, rightTitleView;
	private TextView rightRangeView;
	private TextView rightSignView;
	private ImageView rightIconView, rightMarkView;
	private TextView rightEventView;
	private TextView rightInstructionView;
	private TextView eventCountView;
	private RelativeLayout eventLayout;

	public ViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without attaching and added once at the end, so the layout root keeps the
		// layout parameters generated from this view.
		rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_header, this, false);
		leftTitleView = (TextView) rootLayout.findViewById(R.id.headerLeftTitle);
		centerTitleView = (TextView) rootLayout.findViewById(R.id.headerCenterTitle);

		rightIconView = (ImageView) rootLayout.findViewById(R.id.headerRightIcon);
		rightTitleView = (TextView) rootLayout.findViewById(R.id.headerRightTitle);
		rightRangeView = (TextView) rootLayout.findViewById(R.id.headerRightTitleRange);

		rightMarkView = (ImageView) rootLayout.findViewById(R.id.headerRightMark);
		rightSignView = (TextView) rootLayout.findViewById(R.id.headerRight_txtSgin);
		rightEventView = (TextView) rootLayout.findViewById(R.id.headerRight_txtEvent);
		eventLayout = (RelativeLayout) rootLayout.findViewById(R.id.txtEvent_layout);
		eventCountView = (TextView) rootLayout.findViewById(R.id.viewHeader_txtEvent);
		rightInstructionView = (TextView) rootLayout.findViewById(R.id.headerRight_txtInstruction);

		addView(rootLayout);
	}

	public void setCenterText(String centerText) {
		// TextUtils.isEmpty treats null and "" alike, so both hide the title.
		if (!TextUtils.isEmpty(centerText)) {
			centerTitleView.setText(centerText);
			centerTitleView.setVisibility(View.VISIBLE);
		} else {
			centerTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE; the text is left as it
	 * is.
	 */
	public void setEventIconVisible(int visibility) {
		rightEventView.setVisibility(visibility);
	}

	/**
	 * 给消息按钮添加监听 <br>
	 * part of {@link #setEventTxt(String)}
	 * 
	 * @param eventClickListener
	 */
	public void setEventOnclick(OnClickListener eventClickListener) {
		// The same listener goes on the surrounding layout and on the text, so a tap on either
		// fires it.
		eventLayout.setOnClickListener(eventClickListener);
		rightEventView.setOnClickListener(eventClickListener);
	}

	/**
	 * 设置消息按钮显示内容
	 * 
	 * @param txtRes
	 */
	public void setEventTxt(int txtRes) {
		// Resolves the resource and goes through the String version, so an empty string resource
		// hides the button.
		setEventTxt(getContext().getString(txtRes));
	}

	/**
	 * 设置消息按钮显示内容<br>
	 * xxx 不用在后面写.setEventIconVisible(VISIBLE)
	 * 
	 * @param txt
	 *            eg.(String) 活动
	 */
	public void setEventTxt(String txt) {
		if (!TextUtils.isEmpty(txt)) {
			rightEventView.setText(txt);
			rightEventView.setVisibility(View.VISIBLE);
		} else {
			rightEventView.setVisibility(View.GONE);
		}
	}

	/**
	 * 消息文字上方 红点
	 * 
	 * @param countTxt
	 */
	public void setEventTxtHowMany(String countTxt) {
		// Only the text changes; visibility is controlled separately by setEventTxtHowmanyVisible.
		eventCountView.setText(countTxt);
	}

	/**
	 * 红点可见
	 * 
	 * @param Visibility
	 */
	public void setEventTxtHowmanyVisible(int Visibility) {
		eventCountView.setVisibility(Visibility);
	}

	public void setLeftText(int leftTxtRes) {
		setLeftText(getContext().getString(leftTxtRes));
	}

	public void setLeftText(String leftText) {
		if (!TextUtils.isEmpty(leftText)) {
			leftTitleView.setText(leftText);
			leftTitleView.setVisibility(View.VISIBLE);
		} else {
			leftTitleView.setVisibility(View.GONE);
		}
	}

	public void setRightIcon(int rightIconImgRes) {
		// Setting an icon always shows it.
		rightIconView.setImageResource(rightIconImgRes);
		rightIconView.setVisibility(View.VISIBLE);
	}

	public void setRightIconOnclick(OnClickListener rightIconOnClickListener) {
		rightIconView.setOnClickListener(rightIconOnClickListener);
	}

	/**
	 * @param instructionLink
	 */
	public void setRightInstructionOnclick(OnClickListener instructionLink) {
		rightInstructionView.setOnClickListener(instructionLink);
	}

	/**
	 * @param instructionImgRes
	 */
	public void setRightInstructionVisible(int instructionImgRes) {
		// The resource becomes the view's background, not its text, and the view is shown.
		rightInstructionView.setBackgroundResource(instructionImgRes);
		rightInstructionView.setVisibility(View.VISIBLE);
	}

	public void setRightRangeText(String rightRangeText) {
		if (!TextUtils.isEmpty(rightRangeText)) {
			rightRangeView.setText(rightRangeText);
			rightRangeView.setVisibility(View.VISIBLE);
		} else {
			rightRangeView.setVisibility(View.GONE);
		}
	}

	public void setRightSignText(int rightTxtRes) {
		setRightSignText(getContext().getString(rightTxtRes));
	}

	/**
	 * 设置连签按钮显示内容
	 * 
	 * @param rightText
	 *            eg.(String)连签
	 */
	public void setRightSignText(String rightText) {
		if (!TextUtils.isEmpty(rightText)) {
			rightSignView.setText(rightText);
			rightSignView.setVisibility(View.VISIBLE);
		} else {
			rightSignView.setVisibility(View.GONE);
		}
	}

	public void setRightText(int rightTxtRes) {
		setRightText(getContext().getString(rightTxtRes));
	}

	/**
	 * 右侧文字显示
	 * 
	 * @param rightText
	 */
	public void setRightText(String rightText) {
		if (!TextUtils.isEmpty(rightText)) {
			rightTitleView.setText(rightText);
			rightTitleView.setVisibility(View.VISIBLE);
		} else {
			rightTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * @param rightTextIconRes
	 */
	public void setRightTextIconVisible(int rightTextIconRes) {

		// Writes the same view as setRightSignText, so this background combines with any sign
		// text, and the view is made visible even if that text was empty.
		rightSignView.setBackgroundResource(rightTextIconRes);
		rightSignView.setVisibility(View.VISIBLE);
	}

	/**
	 * @param rightTextIconOnClickListener
	 */
	public void setRightTextOnclick(OnClickListener rightTextIconOnClickListener) {
		// Attaches to the sign view, the same one the sign-text and text-icon setters fill.
		rightSignView.setOnClickListener(rightTextIconOnClickListener);
	}
}
