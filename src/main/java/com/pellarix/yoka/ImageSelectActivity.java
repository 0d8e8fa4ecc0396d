package com.pellarix.yoka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import torvito.DisplaySizeUtil;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditSDK;

public class ImageSelectActivity extends Activity implements  View.OnClickListener{

    Context mCon;
    ImageView imgUse;
    MyEditText userNameView, passwordView;
    String filepath;
    public static ImageSelectActivity ac = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A static handle to the latest instance.
        ac=this;

        // set google analytic
        MainActivity.TrackScreenName(ImageSelectActivity.this, "Login");

        // This must come before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_seleted);
        mCon = this;
        filepath = getIntent().getStringExtra("path");
        imgUse = (ImageView) findViewById(R.id.image_seleted);
              
        int sx = DisplaySizeUtil.ScreenX(this);
        // The box is 3/4 of the screen width, with the integer division done first. A width of
        // 1080 gives 270*3 = 810, and so does a width of 1082.
        int sy = (sx/4)*3;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imgUse.getLayoutParams();
        lp.width = sx;
        lp.height = sy;
        imgUse.setLayoutParams(lp);
        Picasso.with(this).load(new File(filepath)).resize(sx,sy).centerInside().into(imgUse);
        
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
     }

    public void onLogInClick(View v)
    {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_ok) {
            // Only the file's own name is split on "_" (a "_" with no "/" after it), so folders
            // such as the user's e-mail may hold "_". The name must contain at least one "_", or
            // strFile[1] throws. The first two pieces are kept, and the rest is replaced by the
            // current HHmmss. For example, "/p_q/IMG_5_old.jpg" at 14:30:05 becomes
            // "/p_q/IMG_5_143005.jpg".
            String[] strFile = filepath.split("_(?=[^/]*$)");
            Date dateNow = new Date();
            String timeName = new SimpleDateFormat("HHmmss", new Locale("th", "TH")).format(dateNow);
            String outFilePath = strFile[0] + "_" + strFile[1] + "_" + timeName + ".jpg";
            PGEditSDK.instance().startEdit(this, PGEditActivity.class, filepath, outFilePath);
        }
        if (v.getId() == R.id.bt_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
