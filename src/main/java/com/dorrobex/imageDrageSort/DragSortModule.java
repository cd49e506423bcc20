/*
 * JavaScript bridge for one draggable image grid. open builds a Config, creates the ImageDragView,
 * wires its long-press, delete and layout-reset listeners, and inserts it into the window. A long
 * press enters edit mode and sends "enterEditMode"; a delete removes the bitmap and path at the
 * same index and rebuilds the children. addImage, show, hide, cancleEditState and startEdit do
 * nothing before open. close clears the view so that open can run again.
 */
package com.dorrobex.imageDrageSort;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragSortModule extends UZModule {

    private ImageDragView mImageDragView;

	public DragSortModule(UZWebView webView) {
		super(webView);
	}

    public void jsmethod_open(final UZModuleContext moduleContext) {
    	// A second open while a grid exists returns without sending any callback.
    	if(mImageDragView != null) return;
    	Config config = new Config(moduleContext);
        // The grid is given config.w as given, the same width the layout params below use.
        mImageDragView = new ImageDragView(mContext, config.imgs, config.imagePaths,config.column, config.w, config);
        mImageDragView.setImagePaths(config.imagePaths);
        mImageDragView.setOnMyLongClickListener(new ImageDragView.OnLongClickListener() {

            @Override
            public void onLongClick() {
                mImageDragView.setEditMode(true);
                mImageDragView.setDeleteIconsVisible(true);
                callback(moduleContext, "enterEditMode");
            }
        });

        mImageDragView.setOnResetLayoutListener(new ImageDragView.OnResetLayoutListener() {

            @Override
            public void onLayoutReset() {
                // Rebuilds every child from the view's current bitmap and path lists.
                mImageDragView.removeAllViews();
                mImageDragView.addAllView();
            }
        });
        mImageDragView.setOnItemDeleteListener(new ImageDragView.OnItemDeleteListener() {

            @Override
            public void onItemDelete(View view, int position) {
                // Removing by the same index from both lists keeps bitmaps and paths aligned.
                mImageDragView.getBitmaps().remove(position);
                mImageDragView.getImagePaths().remove(position);
                mImageDragView.removeAllViews();
                mImageDragView.addAllView();
            }
        });
        
        // The rect values are used as pixel sizes and margins without dp conversion.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(config.w,config.h);
        layoutParams.leftMargin =(config.x);
        layoutParams.topMargin = (config.y);
		insertViewToCurWindow(mImageDragView, layoutParams, config.fixedOn, config.fixed);

        //接口返回
    	callback(moduleContext, true);
    }
    /**
     * Sends {eventType}; if building the JSON throws, no success callback is sent.
     */
    public void callback(UZModuleContext moduleContext, String str){
    	JSONObject ret = new JSONObject();
		try {
			ret.put("eventType", str);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    /**
     * With no grid or no imgArray, it returns without any callback.
     */
    public void jsmethod_addImage(final UZModuleContext moduleContext){
    	if(mImageDragView == null) return;
    	JSONArray array = moduleContext.optJSONArray("imgArray");
    	if (array != null ) {
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			ArrayList<String> imagePaths = new ArrayList<String>();
			for(int i=0; i< array.length();i++){
				String path = array.optString(i);
				// A path that fails to load is still added, as a null bitmap. The stored path is
				// the resolved one, as open stores it.
				bitmaps.add(UZUtility.getLocalImage(moduleContext.makeRealPath(path)));
				imagePaths.add(moduleContext.makeRealPath(path));
			}
			// Both lists are built in the same order, so each bitmap matches the path at the same
			// index.
			mImageDragView.addImage(bitmaps,imagePaths);
		}else{
			return;
		}
    }
    public void jsmethod_close(final UZModuleContext moduleContext) {
        removeViewFromCurWindow(mImageDragView);
        // Clearing the field lets a later open create a new grid.
        mImageDragView = null;
    }
    public void jsmethod_show(UZModuleContext moduleContext){
    	if (mImageDragView != null) {
			mImageDragView.setVisibility(View.VISIBLE);
		}
    }
    public void jsmethod_hide(UZModuleContext moduleContext){
    	if (mImageDragView != null) {
    		mImageDragView.setVisibility(View.GONE);
		}
    }
    public void jsmethod_cancleEditState(UZModuleContext moduleContext){
        if (mImageDragView != null) {
            mImageDragView.setEditMode(false);
            mImageDragView.setDeleteIconsVisible(false);
            // Reports the paths in their current order as imgArray.
            callback(moduleContext, mImageDragView.getImagePaths());
        }
        
    }
    public void jsmethod_startEdit(UZModuleContext moduleContext){
        if (mImageDragView != null) {
            mImageDragView.startEdit();
        }
    }
    public void callback(UZModuleContext moduleContext,boolean status){
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", status);
			moduleContext.success(jsonObject, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    /**
     * A null list produces an empty result object.
     */
    public void callback(UZModuleContext moduleContext,ArrayList<String> imgPaths){
    	JSONObject jsonObject = new JSONObject();
		try {
			if(imgPaths != null){
				jsonObject.put("imgArray", new JSONArray(imgPaths));
			}
			moduleContext.success(jsonObject, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
