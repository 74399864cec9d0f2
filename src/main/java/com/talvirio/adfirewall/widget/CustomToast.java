/*
 * Toast whose view comes from a custom layout holding a single text field. showMessage inflates a
 * fresh view, sets the message and the duration, and then shows the toast.
 */
package com.talvirio.adfirewall.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirio.adfirewall.R;

public class CustomToast extends Toast{ 
    
    View view;  
    Context context;  
      
    /**
     * The context kept here, not the one passed to showMessage, is used to inflate the view.
     */
    public CustomToast(Context context) {  
        super(context);
        this.context = context;
    }  
    
    private void inflateView() {  
        //LayoutInflater用于加载xml布局文件，成为view对象。
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        //xml转view对象
        view = mInflater.inflate(R.layout.custom_toast, null); 
        //使用自定义的布局
        setView(view);  
    }  
  
    /**
     * view is null until inflateView runs, so this is only called from showMessage after
     * inflation.
     */
    private void setMessage(String msg) {
		TextView text = (TextView) view.findViewById(R.id.toasttext);  
		text.setText(msg);
    }  
    
    public void showMessage(Context context, String msg, int duration) {
    	// A new view is inflated on every call, and this must come before setMessage, which reads
    	// view.
    	inflateView();
		setMessage(msg);
		setDuration(duration);
		show();
    }

}
