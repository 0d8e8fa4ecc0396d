/*
 * Shows the terms page from PlayerData's agreement link in a WebView and records acceptance. Agree
 * saves it through PlayerData, returns RESULT_OK and closes the screen, while Not Agree only shows
 * a dialog and leaves the screen open. A non-empty NOCONFIRM extra makes the screen view-only: the
 * confirm buttons are hidden, and a back button closes the screen without setting a result.
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import torvito.CallService;
import torvito.KeyHash;

public class ActivityTerms extends Activity implements View.OnClickListener{

	Context mContex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView further down, or the window rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		KeyHash.getKey(this);
        setContentView(R.layout.terms_condition);
        WebView wView = (WebView) findViewById(R.id.webViewUse);
        wView.loadUrl(PlayerData.sInitialDat.strAgreementLinkTh);
        
        
        findViewById(R.id.btAgree).setOnClickListener(this);
        findViewById(R.id.btNotAgree).setOnClickListener(this);
        
        ((Button)findViewById(R.id.btAgree)).setTypeface(MyLabel.GetFont(this, "CSPraJad_bold") );
        ((Button)findViewById(R.id.btNotAgree)).setTypeface(MyLabel.GetFont(this, "CSPraJad_bold") );
        
        Intent intent = getIntent();
        if(intent != null)
        {
        	String strNoConfirm = intent.getStringExtra("NOCONFIRM");
        	// Only in this case does bt_back get a listener; otherwise its visibility is whatever
        	// the layout gives it.
        	if( strNoConfirm != null && !strNoConfirm.isEmpty() )
        	{
        		findViewById(R.id.bt_back).setVisibility(View.VISIBLE);        		
        		findViewById(R.id.bt_back).setOnClickListener(this);        		

            	findViewById(R.id.frame_confirm).setVisibility(View.GONE);  
        	}
        }
        mContex = this;
	}				

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.btNotAgree )
		{
			// Declining never finishes the activity, so the caller gets no RESULT_OK unless the
			// user agrees.
			CallService.ShowDialog(this, "", "กรุณากด agree เพื่อยอมรับเงื่อนไข และข้อตกลงสำหรับการใช้แอพลิเคชั่น MTL Fit", false, null);
		}else 
		if( v.getId() == R.id.btAgree ){					
			PlayerData.saveAcceptTerm(this);
			setResult(RESULT_OK);
			this.finish();
		}else
		if( v.getId() == R.id.bt_back ){					
			this.finish();
		}
	}

	
	
}
