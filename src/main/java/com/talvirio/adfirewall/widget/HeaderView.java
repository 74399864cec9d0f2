/*
 * Custom header bar that inflates its layout into itself, with a title and a button on each side
 * whose look and meaning come from XML attributes. init reads the title and two style integers,
 * inflates the layout, and then styles each button. Each style stores an action number in
 * leftAction or rightAction. A click on either icon is passed, with its stored number, to the
 * single registered OnHeaderClickListener, and is dropped when none is set.
 */
package com.talvirio.adfirewall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.adfirewall.R;

public class HeaderView extends LinearLayout implements View.OnClickListener {
	RelativeLayout leftButton;
	RelativeLayout rightButton;
	ImageView leftIcon;
	ImageView rightIcon;
	
	private TextView titleText;
	private int leftAction;
	private int rightAction;
	private OnHeaderClickListener clickListener;
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs);
	}

    /**
     * All attribute values are read before the TypedArray is recycled. Views are looked up only
     * after inflate, because findViewById searches the children that inflate adds to this view.
     */
    void init(Context context, AttributeSet attrs){
    	// Both styles default to 0, which hides the button.
    	TypedArray a = context.obtainStyledAttributes(
    			attrs,
    			R.styleable.HeaderView, 0, 0);

    	String title = a.getString(R.styleable.HeaderView_headerText);
    	int leftStyle = a.getInteger(R.styleable.HeaderView_headerLeftBtn,0);
    	int rightStyle = a.getInteger(R.styleable.HeaderView_headerRightBtn,0);
    	a.recycle();

    	LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflator.inflate(R.layout.custom_header, this);
    	
    	/** 左键 */
    	this.leftButton = (RelativeLayout)findViewById(R.id.header_lbtn);
    	leftIcon = (ImageView) findViewById(R.id.slidingbutton); 
    	leftIcon.setOnClickListener(this);
    	setupLeftButton(leftStyle);
    	
    	/** 标题 */
    	titleText = (TextView) findViewById(R.id.header_text);
    	titleText.setText(title);

    	/** 右键 */
    	this.rightButton = (RelativeLayout)findViewById(R.id.header_rbtn);
    	rightIcon = (ImageView) findViewById(R.id.header_rbtn_img);
    	rightIcon.setOnClickListener(this);
    	setupRightButton(rightStyle);
    }
    
    /** 左键显示样式 */
    private void setupLeftButton(int style) {
		// 0 hides the button area. 1 shows the back icon with action 1. 2 and unknown values keep
		// the layout icon and leave leftAction 0, which no listener acts on.
		switch (style) {
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		case 0: this.leftButton.setVisibility(View.INVISIBLE); break;
		case 1: this.leftIcon.setImageResource(R.drawable.header_icon_back); leftAction = 1; break;
		//CHECKSTYLE:OFF
		case 2: break;
		//CHECKSTYLE:ON
		}
	}
    
    /** 右键显示样式 */
	private void setupRightButton(int style) {
		// 0 hides the button area. 1 shows the settings icon with action 2. 2 shows the add icon
		// with action 3. 3 keeps the layout icon with action 0.
		switch (style) {
		case 0: this.rightButton.setVisibility(View.INVISIBLE); break;
		case 1: this.rightIcon.setImageResource(R.drawable.header_setting); rightAction = 2; break;
		case 2: this.rightIcon.setImageResource(R.drawable.header_icon_add); rightAction = 3; break;
		//CHECKSTYLE:OFF
		case 3: break;
		//CHECKSTYLE:ON
		}
	}

	@Override
	public void onClick(View view) {
		// The listener receives the header itself rather than the tapped icon, together with the
		// stored action; for example, right style 2 sends action 3.
		switch (view.getId()) {
    		case R.id.slidingbutton:
    			if (this.clickListener != null) this.clickListener.onHeaderClick(this, leftAction);
    			break;
    		case R.id.header_rbtn_img:
    			if (this.clickListener != null) this.clickListener.onHeaderClick(this, rightAction);
    			break;
		}
	}
	
	/**
	 * Setting a listener replaces the earlier one, and null stops click delivery.
	 */
	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.clickListener=listener;
    }
	
	/**
	 * action is 0, 1, 2 or 3, as assigned by the two setup methods.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(View v, int action);
	}

}
