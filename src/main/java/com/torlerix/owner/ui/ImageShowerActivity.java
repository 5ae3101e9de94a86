/*
 * Shows one bitmap full screen in a zoomable gallery, taken from the BitmapPath file or else from
 * a bitmap parcelable extra. Gestures on the gallery drive it: a double tap toggles the zoom and a
 * confirmed single tap closes the screen. When a Title extra is present, a title bar is shown. Its
 * right button closes the screen with an OK result that carries the AdditionInt extra back.
 */
package com.torlerix.owner.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torlerix.owner.R;
import com.torlerix.owner.adapter.GalleryAdapter;
import com.torlerix.owner.util.BaseActivity;
import com.torlerix.owner.util.BitmapUtil;
import com.torlerix.owner.util.Util;
import com.torlerix.owner.widget.MyImageView;
import com.torlerix.owner.widget.PicGallery;
import com.torlerix.owner.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ImageShowerActivity extends BaseActivity
{
    private PicGallery gallery;
    private GalleryAdapter mAdapter;
    /**
     * Static, and overwritten from the default display each time initViews runs.
     */
    public static int screenWidth, screenHeight;
    private static final String TAG = "PictureViewFra";
    private String mTitle;
    private String mTitleRightBtnText;
    private boolean mTweetShow = false;
    private List<Bitmap> mListBitmap = new ArrayList<Bitmap>();
    private int mAdditionInt;

    public GalleryAdapter getAdapter()
    {
        return mAdapter;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getIntentData();
        // The top flag is set before setContentView and only when a Title extra exists; initViews
        // repeats the same check to configure the bar.
        if (!Util.isEmpty(mTitle))
            setHasTop(true);
        setContentView(R.layout.imageshower);
        initViews();
    }

    private void getIntentData()
    {
        String bitmapPath = getIntent().getStringExtra("BitmapPath");
        Bitmap bitmap = null;
        // Both sizes passed as 0. If the file load yields null, the parcelable extra is tried; if
        // both are missing, the list stays empty.
        if(!Util.isEmpty(bitmapPath))
            bitmap = BitmapUtil.getBitmapFromLocal(bitmapPath, 0,0);
        if(bitmap == null)
            bitmap = getIntent().getParcelableExtra("bitmap");
        if(bitmap != null)
        {
            mListBitmap.add(bitmap);
        }
        mTitle = getIntent().getStringExtra("Title");
        mTitleRightBtnText = getIntent().getStringExtra("TitleRightBtnText");
        // Defaults to -1 when the caller supplied no AdditionInt; it is only echoed back in the
        // result intent.
        mAdditionInt = getIntent().getIntExtra("AdditionInt", -1);
        log("ImageShowerActivity : mAdditionInt = " + mAdditionInt);
    }
    
    public void initViews()
    {
        screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        
        gallery = (PicGallery) findViewById(R.id.pic_gallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setDetector(new GestureDetector(this, new MySimpleGesture()));

        mAdapter = new GalleryAdapter(this);
        // mListBitmap holds at most one bitmap, filled by getIntentData before this runs.
        mAdapter.setData(mListBitmap);
        gallery.setAdapter(mAdapter);
        if(!Util.isEmpty(mTitle))
        {
            setTitleBar(mTitle, mOperationListener);
            if(!Util.isEmpty(mTitleRightBtnText))
                setTitleBarRightBtnHide(false, mTitleRightBtnText);
        }
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            View view = gallery.getSelectedView();
            if (view instanceof MyImageView)
            {
                MyImageView imageview = (MyImageView) view;
                // Toggle: any scale above the minimum snaps back to the minimum, otherwise it
                // jumps to the maximum. A view at minimum zoom goes to max on a double tap and
                // returns to minimum on the next.
                if (imageview.getScale() > imageview.getMiniZoom())
                {
                    imageview.zoomTo(imageview.getMiniZoom());
                } 
                else
                {
                    imageview.zoomTo(imageview.getMaxZoom());
                }
            }
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // GestureDetector confirms a single tap only after the double-tap timeout passes, so a
            // double tap does not also close the screen.
            finish();
            return true;
        }
    }
    
    private TitleBar.OperationListener mOperationListener = new TitleBar.OperationListener(){

        @Override
        public void operationEvent(View v)
        {
            Intent intent = new Intent();
            intent.putExtra("AdditionInt", mAdditionInt);
            // -1 equals Activity.RESULT_OK; the caller receives the AdditionInt it passed in, or
            // -1.
            setResult(-1, intent);
            finish();
        }

        @Override
        public void backEvent()
        {
            finish();
        }
        
    };
}
