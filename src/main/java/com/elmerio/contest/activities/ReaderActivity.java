/*
 * Shows a titled text page. The title is a string resource id from the PARAM_PAGE_NAME extra, and
 * the body comes from the raw resource in PARAM_RESOURCE. A background thread reads that file and
 * posts the text to a Handler, which loads it into the WebView as UTF-8 HTML. Until then, and when
 * no extras arrive, the view shows only "Loading...".
 */
package com.elmerio.contest.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmerio.contest.Constants;
import com.elmerio.contest.R;
import com.elmerio.contest.Utils;

public class ReaderActivity extends AppCompatActivity {

    private final static String MIME_TYPE = "text/html";
    private final static String ENCODING = "UTF-8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reader);

        final WebView webView = (WebView) this.findViewById(R.id.webView);
        webView.loadDataWithBaseURL(null, "Loading...", MIME_TYPE, ENCODING, null);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            TextView tv = (TextView) findViewById(R.id.textView);
            // The extra must hold a string resource id, since it is passed straight to getString.
            tv.setText(getString(extras.getInt(Constants.PARAM_PAGE_NAME)));

            // Created during onCreate on the UI thread, so handleMessage runs there and may touch
            // the WebView.
            final Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {

                    super.handleMessage(msg);
                    // A null result leaves the "Loading..." placeholder in place.
                    if (msg.obj != null)
                        webView.loadDataWithBaseURL(null, msg.obj.toString(), MIME_TYPE, ENCODING, null);

                }
            };

            // Read the raw resource off the UI thread and post the text back
            final int resourceId = extras.getInt(Constants.PARAM_RESOURCE);
            final Context context = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.obj = Utils.getRawFileText(context, resourceId);
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes by default; this finish call repeats it.
        finish();
    }
}
