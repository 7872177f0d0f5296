/*
 * Shows the terms, about or contact page in a WebView with JavaScript on. It picks the page and
 * the action-bar title from the "type" string extra, and closes on the action-bar up arrow.
 */
package com.talvovik;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvovik.netutils.RetrofitClient;

public class TandCActivity extends AppCompatActivity {

    @BindView(R.id.webview)
    WebView webview;
    String type="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tand_c);
        ButterKnife.bind(this);

        //enable back button on action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webview.getSettings().setJavaScriptEnabled(true);

        // The caller must pass "type". Values other than "1", "2" or "3" load no page and keep the
        // default title.
        type=getIntent().getStringExtra("type");
        if(type.equals("1")){
            getSupportActionBar().setTitle("Terms & Conditions");
            webview.loadUrl(RetrofitClient.terms);
        }else if (type.equals("2")){
            getSupportActionBar().setTitle("About Us");
            webview.loadUrl(RetrofitClient.about);
        }else if (type.equals("3")){
            getSupportActionBar().setTitle("Contact Us");
            webview.loadUrl(RetrofitClient.contact);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow just finishes this screen; the item still goes to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
