/*
 * Builds themed dialogs from a fixed layout. The Builder collects a title, optional content and up
 * to two buttons, and create() inflates the layout, fills it and returns a new dialog. Any button
 * whose text was never set is hidden. Content given to the Builder replaces whatever the layout's
 * content area holds. Setters return the Builder so calls can be chained, and each setter for the
 * same part overwrites the earlier value. show() displays the dialog and then reads the display
 * metrics.
 */
package com.talvirio.adfirewall.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirio.adfirewall.R;
import com.talvirio.adfirewall.install.Logger;

public class CustomDialog extends Dialog {
	
	private Context context;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
        this.context = context;
	}
	
	@Override  
    public void show() {  
        super.show();  
        WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));  
        Display display = windowManager.getDefaultDisplay();  
        DisplayMetrics dm = new DisplayMetrics();  
        display.getMetrics(dm);  
    }  
	
	public static class Builder {
		
        private Context context;
        
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        private String title, positiveText, negativeText;
        
        private View content;
        
        /**
         * No setter changes this, so the positive button always dismisses after its listener runs.
         */
        private boolean dismissOnClick = true;
        
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The int overloads resolve a resource id through the context, and the String overloads
         * take the text as given.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View content) {
            this.content = content;
            return this;
        }
        
        /**
         * Each call builds a fresh TextView with 5-pixel padding and text size 16. It replaces any
         * earlier content, including a view set through setContentView.
         */
        public Builder setContentText(int contenttext) {
        	TextView tv = new TextView(context);
        	tv.setTextColor(context.getResources().getColor(R.color.font_medium));
        	tv.setPadding(5, 5, 5, 5);
        	tv.setTextSize(16);
        	tv.setText(contenttext);
            this.content = tv;
            return this;
        }
        
        public Builder setContentText(String contenttext) {
        	TextView tv = new TextView(context);
        	tv.setTextColor(context.getResources().getColor(R.color.font_medium));
        	tv.setPadding(5, 5, 5, 5);
        	tv.setTextSize(16);
        	tv.setText(contenttext);
            this.content = tv;
            return this;
        }

        public Builder setPositiveButton(int buttonText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(buttonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String buttonText, DialogInterface.OnClickListener listener) {
            this.positiveText = buttonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int buttonText, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(buttonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String buttonText, DialogInterface.OnClickListener listener) {
            this.negativeText = buttonText;
            this.negativeListener = listener;
            return this;
        }

        @SuppressWarnings({ "deprecation", "unused" })
		public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call to create builds a new dialog from the Builder's current fields, so the
            // Builder can be reused.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            Button pButton = (Button)layout.findViewById(R.id.positiveButton);
            Button nButton = (Button)layout.findViewById(R.id.negativeButton);
            // When text is set, the button shows it, and a click runs the listener with
            // BUTTON_POSITIVE and then dismisses the dialog. Without a listener the button is
            // still shown, but no click handler is attached.
            if (positiveText != null) {
                Logger.warning("Builder", "positiveButtonText = " + positiveText);
                pButton.setText(positiveText);
               	if (positiveListener != null) pButton
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        if (dismissOnClick)  dialog.dismiss(); 
                    }
                });
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE); 
            }

            if (negativeText != null) {
                // The negative button gets its text and click handler only when a listener is
                // present. Its click always dismisses the dialog after the listener runs with
                // BUTTON_NEGATIVE.
                if (negativeListener != null) { nButton.setText(negativeText); nButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeListener.onClick(dialog,
                        DialogInterface.BUTTON_NEGATIVE); dialog.dismiss(); }
                }); }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE); 
            }
                        
            // The content area is cleared first so that only the Builder's view remains in it.
            // With no content set, the layout's own children stay.
            if (content != null) {
            	((LinearLayout) layout.findViewById(R.id.content)).removeAllViews(); 
                ((LinearLayout) layout.findViewById(R.id.content)).addView(content); 
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
	
}
