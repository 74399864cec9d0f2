/*
 * Lets the user type feedback and post it to a fixed server, and copy a number string to the
 * clipboard. A send tap goes through sendFeedback, which rejects blank text and checks the
 * network, then submitComment posts on a new thread. The post carries UpdateManager's request
 * params plus the text. The thread returns to the UI thread through runOnUiThread to show a
 * success or failure toast. Only success clears the input box, so after a failure the text stays
 * for another try.
 */
package com.talvirio.adfirewall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvirio.adfirewall.stats.HttpPoster;
import com.talvirio.adfirewall.stats.NetworkException;
import com.talvirio.adfirewall.stats.UpdateManager;
import com.talvirio.adfirewall.install.AndroidUtils;
import com.talvirio.adfirewall.widget.HeaderView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity {
	
	/**
	 * Read by sendFeedback and cleared by showSendSuccess after a post succeeds.
	 */
	TextView contentText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_feedback);
		contentText = (TextView) findViewById(R.id.content);
		HeaderView backHeader = (HeaderView) findViewById(R.id.back);
		backHeader.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {

			@Override
			public void onHeaderClick(View v, int which) {
				switch (which) {
				case 1:
					finish();
					break;
				default:
					break;
				}
			}
		});
		
		Button sendBtn = (Button) findViewById(R.id.sendbutton);
		sendBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
			
		});
		
		Button copyBtn = (Button) findViewById(R.id.copybutton);
		copyBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				copyNumber();
			}
			
		});
	}

	private void copyNumber(){
		// The confirmation toast is shown before the clipboard write.
		AndroidUtils.showToast(R.string.feedback_copynum_success, this);
		String num = AndroidUtils.getString(this, R.string.feedback_num);
		
		// Uses the older text-only clipboard class from android.text, which takes a plain String
		// through setText.
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(num);
	}
	
	private void sendFeedback(){
		// Trimmed, so input made only of spaces or newlines is rejected as empty.
		String content = contentText.getText().toString().trim();
		
		if (content == null || content.equals("")){
			AndroidUtils.showToast(R.string.feedback_error_content, this);
			return;
		} else {
			// If isNetworkAvailable returns false, this method shows nothing itself and leaves the
			// text in place.
			if (AndroidUtils.isNetworkAvailable(this)) {
				submitComment(this, content);
			}
		}
	}
	
	private void showSendSuccess(){
		AndroidUtils.showToast(getString(R.string.feedback_send_success), this);
		contentText.setText("");
	}
	
	
	/**
	 * The post blocks, so it runs on a new thread. The context is used only to reach UpdateManager
	 * through the application context, and text is the trimmed feedback.
	 */
	public void submitComment(final Context context, final String text){
		Thread thread = new Thread(){
			@Override
			public void run(){
				HttpPoster httpPoster = new HttpPoster();
		        ArrayList<BasicNameValuePair> params = UpdateManager.getInstance(context.getApplicationContext()).buildRequestParams();
		        // The feedback is added last, under the field name "comments", after the shared
		        // request params.
		        params.add(new BasicNameValuePair("comments", text));

		        try {
		            httpPoster.post("http://203.0.113.10/userstatnew/comments.php", params);
		            // Toasts and the text view must be touched on the UI thread, so both outcomes
		            // are posted back with runOnUiThread.
		            runOnUiThread(new Runnable() {
		                public void run() {
		                    showSendSuccess();
		                }
		            });
		        } catch (NetworkException e) {
		            e.printStackTrace();
		            // Failure keeps the typed text and shows the lib_update_1 message.
		            runOnUiThread(new Runnable() {
		                public void run() {
		                    AndroidUtils.showToast(R.string.lib_update_1, FeedbackActivity.this);
		                }
		            });
		        }
			}
		};
		
		thread.start();
	}
	
}
