/*
 * Parses the open call's parameters into public fields that the grid view reads. The defaults are
 * 300 by 300, 3 columns and a 15 dp margin. Each image is loaded, cut to a thumbnail and stored
 * next to its resolved path at the same index.
 */
package com.dorrobex.imageDrageSort;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {
	public int x;
	public int y;
	public int w=300;
	public int h=300;
	public int column=3;
	/**
	 * The margin is already in pixels here; the layout override below converts it the same way.
	 */
	public int margin=UZUtility.dipToPix(15);
	public String markPath;
	public Bitmap deleteIcon;
	public int markSize;
	public ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();
	public ArrayList<String> imagePaths = new ArrayList<String>();
	public String fixedOn;
	public boolean fixed;
	public Config(UZModuleContext moduleContext){
		JSONObject rect = moduleContext.optJSONObject("rect");
		if(rect != null){
			// optInt without a default gives 0, so a rect missing w or h leaves that size at 0,
			// not 300.
			x = rect.optInt("x");
			y = rect.optInt("y");
			w = rect.optInt("w");
			h = rect.optInt("h");
		}
		JSONObject styles = moduleContext.optJSONObject("styles");
		if(styles != null){
			JSONObject layout = styles.optJSONObject("layout");
			if(layout !=null){
				column = layout.optInt("column",3);
				margin = UZUtility.dipToPix(layout.optInt("margin",15));
			}
			JSONObject mark = styles.optJSONObject("mark");
			if(mark!=null){
				markPath = mark.optString("icon");
				// deleteIcon stays null when the icon fails to load; DeletableImageView then draws
				// no icon.
				deleteIcon = UZUtility.getLocalImage(moduleContext.makeRealPath(markPath));
				markSize = UZUtility.dipToPix(mark.optInt("size",20));
			}
		}
		JSONArray array = moduleContext.optJSONArray("imgArray");
		if(array != null){
			for(int i=0; i < array.length();i++){
					Bitmap img = UZUtility.getLocalImage(moduleContext.makeRealPath(array.optString(i)));
					// Scales and center-crops to a 300 by 400 pixel thumbnail. imgs and imagePaths
					// are appended together so their indices stay matched.
					Bitmap thumbimg = ThumbnailUtils.extractThumbnail(img, 300,400);
					imgs.add(thumbimg);
					imagePaths.add(moduleContext.makeRealPath(array.optString(i)));
			}
		}
		fixedOn = moduleContext.optString("fixedOn");
		// Both default when absent: fixedOn to the value optString returns and fixed to false.
		fixed = moduleContext.optBoolean("fixed");
	}

}
