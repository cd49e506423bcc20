/*
 * Shows a bottom overlay of up to four linked wheels and reports the chosen path back to the
 * calling script. jsmethod_open passes its context to DataLoadAsyncTask, which loads a top-level
 * name array and three maps from a parent name to its children off the UI thread, then builds,
 * styles and inserts the view. Turning a wheel calls onChanged, which rebuilds the wheels below it
 * through updateCities, updateAreas and updateArea1 and records the current names in the mCurrent*
 * fields. The OK, cancel and mask handlers and getActive read those names, find the matching
 * objects again in datas by name and sub, and send results through the stored moduleContext.
 * hiddenView slides the panel away and sends its result only when the animation ends.
 */
package com.uzmap.pkg.uzmodules.fourStageLinkage;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzmodules.fourStageLinkage.adapter.ArrayWheelAdapter;
import com.uzmap.pkg.uzmodules.fourStageLinkage.widget.OnWheelChangedListener;
import com.uzmap.pkg.uzmodules.fourStageLinkage.widget.OnWheelClickedListener;
import com.uzmap.pkg.uzmodules.fourStageLinkage.widget.WheelView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for wheel changes, item clicks and tap-ups; one instance holds one
 * overlay at a time, and reopening replaces it.
 */
public class FourStageSelector extends UZModule implements OnWheelChangedListener, OnWheelClickedListener, WheelView.onTapUpListener {

	private Button okBtn;
	private Button cancelBtn;

	private RelativeLayout navigation;

	private static final String TAG = "lyh";

	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;
	private WheelView mArea1;
	/**
	 * The same wheels in level order, from province at 0 to the fourth level at 3;
	 * jsmethod_setActive indexes it by the positions of its actives array, and it is filled only
	 * in onPostExecute.
	 */
	private WheelView[] weelViews;

	// 所有省(省级)
	private String[] mProvinceDatas;

	// key:部分省(省级),value:所有市(一级)
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	// key:部分市(一级)，value：所有区(市级)
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();

	// key:部分区(市级)，value: 所有区(区级)
	private Map<String, String[]> mArea1DatasMap = new HashMap<String, String[]>();

	/**
	 * Names currently selected per level, kept in step by the update methods and onChanged; they
	 * are the keys that pick each lower wheel's items and that find the objects in datas.
	 */
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentAreaName = "";
	private String mCurrentArea1Name = "";

	/**
	 * Root of the overlay, covering the window with the mask background; null before the first
	 * open and after removal.
	 */
	private View view;

	/**
	 * Context of the last open call; every later result, including those from button taps, is sent
	 * through it.
	 */
	private UZModuleContext moduleContext;

	/**
	 * Item layout and text ids used by every ArrayWheelAdapter; they must be resolved before the
	 * first update call builds an adapter.
	 */
	private int layoutID, textViewId;

	/**
	 * Filled only by initJsonData, from the raw resource.
	 */
	private JSONObject mJsonObj;

	private Config config;

	public LinearLayout selectorContainer;

	/**
	 * Screen height in pixels; hiddenView uses it as a top margin to push the overlay below the
	 * screen after the slide.
	 */
	private int windowHeight;

	/**
	 * Top offset of the panel in dp, from open's y; converted with dipToPix where it is used.
	 */
	private int y;

	/**
	 * Panel height in dp, from open's height with a default of 244; it also sets the slide
	 * distance of both animations.
	 */
	private int height;

	/**
	 * Tree that the result lookups walk by name and sub; it comes from the data file, or from
	 * config.dataArray when that is set.
	 */
	private JSONArray datas;

	/**
	 * Read only by showView, to decide whether to reset the overlay's size and top margin before
	 * sliding.
	 */
	private boolean isShow;

	/**
	 * Set by the OK button when it closes the panel, so hiddenView's end handler sends the
	 * selection; cleared there once it is sent.
	 */
	private boolean enterClick;

	/**
	 * Tells hiddenView's end handler to remove the overlay from the window.
	 */
	private boolean isClose;

	/**
	 * Parses the data on a worker thread, then builds and inserts the overlay on the UI thread. A
	 * data file that cannot be read or parsed is reported and cancels the task, so onPostExecute
	 * does not run and no data from an earlier open is shown again.
	 */
	private class DataLoadAsyncTask extends AsyncTask<UZModuleContext, Void, Void> {

		@Override
		protected Void doInBackground(UZModuleContext... params) {
			// Built on the worker thread; onPostExecute and the UI handlers read it later.
			config = new Config(params[0]);
			// A dataPath takes precedence over data passed inline in the call.
			if (!TextUtils.isEmpty(config.dataPath)) {
				String p = makeRealPath(config.dataPath);
				// The stream, and with it the reader over it, is closed on every way out.
				try (InputStream in = UZUtility.guessInputStream(p)) {
					if (in == null) {
						callback(params[0], "指定文件不存在 或者 数据格式不正确");
						cancel(false);
						return null;
					}
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					StringBuilder json = new StringBuilder();
					while ((line = br.readLine()) != null) {
						json.append(line);
					}
					JSONArray data = new JSONArray(json.toString());
					// Fields are overwritten only after parsing succeeds, so a bad file leaves the
					// maps as they were.
					DataWrapper dw = Config.parseData(data);
					datas = data;
					mProvinceDatas = dw.mProvinceDatas;
					mCitisDatasMap = dw.mCitisDatasMap;
					mAreaDatasMap = dw.mAreaDatasMap;
					mArea1DatasMap = dw.mArea1DatasMap;
				} catch (JSONException e) {
					e.printStackTrace();
					callback(params[0], "指定文件不存在 或者 数据格式不正确");
					cancel(false);
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					callback(params[0], "指定文件不存在 或者 数据格式不正确");
					cancel(false);
					return null;
				}
			}else{
				// Without a file, the maps that Config built from the call are used.
				mProvinceDatas = config.mProvinceDatas;
				mCitisDatasMap = config.mCitisDatasMap;
				mAreaDatasMap = config.mAreaDatasMap;
				mArea1DatasMap = config.mArea1DatasMap;
			}
			// An inline dataArray replaces datas even after a file was read, so the result lookups
			// then use it.
			if(config.dataArray != null){
				datas = config.dataArray;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no province array, or with a missing city or area map, no overlay is built and
			// open sends nothing.
			if (mProvinceDatas == null || mCitisDatasMap == null || mAreaDatasMap == null) {
				return;
			}
			// 获取窗口管理器
			WindowManager wm = mContext.getWindowManager();
			// 获取屏幕信息
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			windowHeight = outMetrics.heightPixels;
			// The defaults place the panel at the bottom: if pixToDip gives 640 for the screen, y
			// = 640 - 244 = 396 and height = 244.
			y = moduleContext.optInt("y", UZCoreUtil.pixToDip(windowHeight) - 244);
			height = moduleContext.optInt("height", 244);
			// A second open replaces the earlier overlay instead of stacking another one over it.
			if (view != null) {
				removeViewFromCurWindow(view);
				view = null;
			}
			int citysLayoutId = UZResourcesIDFinder.getResLayoutID("mo_four_stage_selector_citys");
			view = View.inflate(mContext, citysLayoutId, null);
			// A tap on the mask outside the panel either slides the panel away, which ends in a
			// cancel event, or, when emptyActionClose is off, reports the current selection with
			// eventType hide and leaves the panel open.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (config.emptyActionClose) {
						isClose = true;
						hiddenView("hide");
					} else {
						performClick("hide");
					}
				}
			});
			selectorContainer = (LinearLayout) view.findViewById(UZResourcesIDFinder.getResIdID("selectorContainer"));

			// 模块的背景和遮罩背景
			Bitmap bg = getBitmap(config.bg);
			int wheel_layout_id = UZResourcesIDFinder.getResIdID("wheel_layout");
			if (bg != null) {
				view.findViewById(wheel_layout_id).setBackgroundDrawable(new BitmapDrawable(bg));
			} else {
				view.findViewById(wheel_layout_id).setBackgroundColor(UZUtility.parseCssColor(config.bg));
			}
			// An empty listener consumes taps on the panel so they do not fall through to the mask
			// listener and close it. The navigation bar in initView does the same.
			view.findViewById(wheel_layout_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			Bitmap bgMask = getBitmap(config.maskBg);
			if(bgMask != null){
				view.setBackgroundDrawable(new BitmapDrawable(bgMask));
			}else{
				view.setBackgroundColor(UZUtility.parseCssColor(config.maskBg));
			}
			// initView needs view and selectorContainer, so it runs after both are set.
			initView();
			layoutID = UZResourcesIDFinder.getResLayoutID("mo_four_stage_selector_main");
			textViewId = UZResourcesIDFinder.getResIdID("textView");
			// Only the province wheel gets an adapter here; the update calls below build the other
			// three from the selected names.
			ArrayWheelAdapter<String> mAdapter = new ArrayWheelAdapter<String>(mContext, mProvinceDatas);
			mAdapter.setItemResource(layoutID);
			mAdapter.setItemTextResource(textViewId);
			mProvince.setViewAdapter(mAdapter);
			setOnclick();

			// mArea1's visible row count is set inside updateArea1 instead.
			mProvince.setVisibleItems(config.row);
			mCity.setVisibleItems(config.row);
			mCity.setOnTapUpListener(FourStageSelector.this);
			mArea.setVisibleItems(config.row);
			showLevel(config.col);

			// Static styling shared through Constans; each open overwrites these values for all
			// instances.
			Constans.color = UZUtility.parseCssColor(config.normalColor);
			Constans.colorActive = UZUtility.parseCssColor(config.selectedColor);
			Constans.size = config.normalTextSize;
			Constans.sizeActive = config.activeTextSize;
			Constans.itemHeight = config.height;
			Constans.dividerColor = UZUtility.parseCssColor(config.dividerColor);

			// Each call rebuilds its wheel and the ones below it from the current names, so every
			// level name is set before any callback can read it.
			updateCities();
			updateAreas();
			updateArea1();

			// anim is used when present, otherwise animation.
			boolean animation = moduleContext.isNull("anim") ? moduleContext.optBoolean("animation") : moduleContext.optBoolean("anim");
			RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			String fixedOn = moduleContext.optString("fixedOn");
			insertViewToCurWindow(view, fp, fixedOn);
			weelViews = new WheelView[4];
			weelViews[0] = mProvince;
			weelViews[1] = mCity;
			weelViews[2] = mArea;
			weelViews[3] = mArea1;
			// Initial positions come from config and are applied only after all four adapters
			// exist and the overlay is inserted.
			mProvince.setCurrentItem(config.currentSelectedIndex[0]);
			mCity.setCurrentItem(config.currentSelectedIndex[1]);
			mArea.setCurrentItem(config.currentSelectedIndex[2]);
			mArea1.setCurrentItem(config.currentSelectedIndex[3]);
			// Margins go on the first and last visible wheels, after showLevel has hidden the
			// others.
			marginSetting();
			if (animation) {
				// With isShow false, showView skips its layout reset and only plays the slide-in.
				isShow = false;
				showView();
			}
		}

	}

	/**
	 * Finds and styles the navigation bar, both buttons, the title and the border, and takes the
	 * four wheels from view; it sizes selectorContainer at the end, so both must already be set.
	 */
	private void initView() {
		navigation = (RelativeLayout) view.findViewById(UZResourcesIDFinder.getResIdID("rl_navigation"));
		cancelBtn = (Button) view.findViewById(UZResourcesIDFinder.getResIdID("btn_cancle"));
		int activeColor = UZUtility.parseCssColor(config.cancelTextColorActive);
		int normalColor = UZUtility.parseCssColor(config.cancelTextColor);
		// Text uses activeColor while pressed and normalColor otherwise, for enabled buttons.
		cancelBtn.setTextColor(getColorStateList(activeColor, normalColor));
		cancelBtn.setText(config.cancelText);
		cancelBtn.setTextSize(config.cancelTextSize);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();
		lp.width = config.cancelWidth;
		lp.height = config.cancelHeight;
		cancelBtn.setLayoutParams(lp);
		Drawable cancelBgNormal = null;
		Drawable cancelBgActive = null;
		// Button backgrounds follow the same image-or-color rule as the panel, combined into a
		// pressed/normal state list.
		Bitmap cancelBgNormalBmp = getBitmap(config.cancelBg);
		if (cancelBgNormalBmp != null) {
			cancelBgNormal = new BitmapDrawable(cancelBgNormalBmp);
		} else {
			cancelBgNormal = new ColorDrawable(UZUtility.parseCssColor(config.cancelBg));
		}
		Bitmap cancelBgActiveBmp = getBitmap(config.cancelBgActive);
		if (cancelBgActiveBmp != null) {
			cancelBgActive = new BitmapDrawable(cancelBgActiveBmp);
		} else {
			cancelBgActive = new ColorDrawable(UZUtility.parseCssColor(config.cancelBgActive));
		}
		cancelBtn.setBackgroundDrawable(addStateDrawable(cancelBgActive, cancelBgNormal));
		int titleId = UZResourcesIDFinder.getResIdID("titleText");
		TextView title = (TextView) view.findViewById(titleId);
		title.setTextColor(UZUtility.parseCssColor(config.titleColor));
		title.setTextSize(config.titleSize);
		title.setText(config.titleText);
		String titleAlignment = config.titleAlignment;
		// Any alignment other than left or right, including none, centres the title.
		if ("left".equals(titleAlignment)) {
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else if ("right".equals(titleAlignment)) {
			title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			title.setGravity(Gravity.CENTER);
		}
		int borderId = UZResourcesIDFinder.getResIdID("border");
		view.findViewById(borderId).setBackgroundColor(UZUtility.parseCssColor(config.lineColor));

		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
		mp.height = config.titleHeight;
		title.setLayoutParams(mp);
		navigation.setBackgroundColor(UZUtility.parseCssColor(config.titleHeaderBg));
		okBtn = (Button) view.findViewById(UZResourcesIDFinder.getResIdID("btn_enter"));

		int activeColorOkBtn = UZUtility.parseCssColor(config.okTextColorActive);
		int normalColorOkBtn = UZUtility.parseCssColor(config.okTextColor);
		okBtn.setTextColor(getColorStateList(activeColorOkBtn, normalColorOkBtn));
		okBtn.setText(config.okText);
		okBtn.setTextSize(config.okTextSize);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) okBtn.getLayoutParams();
		lp1.width = config.okWidth;
		lp1.height = config.okHeight;
		okBtn.setLayoutParams(lp1);
		Drawable okBgNormal = null;
		Drawable okBgActive = null;
		Bitmap okBgNormalBmp = getBitmap(config.okBg);
		if (okBgNormalBmp != null) {
			okBgNormal = new BitmapDrawable(okBgNormalBmp);
		} else {
			okBgNormal = new ColorDrawable(UZUtility.parseCssColor(config.okBg));
		}
		Bitmap okBgActiveBmp = getBitmap(config.okBgActive);
		if (okBgActiveBmp != null) {
			okBgActive = new BitmapDrawable(okBgActiveBmp);
		} else {
			okBgActive = new ColorDrawable(UZUtility.parseCssColor(config.okBgActive));
		}
		okBtn.setBackground(addStateDrawable(okBgActive, okBgNormal));

		int provinceId = UZResourcesIDFinder.getResIdID("id_province");
		mProvince = (WheelView) view.findViewById(provinceId);
		int cityId = UZResourcesIDFinder.getResIdID("id_city");
		mCity = (WheelView) view.findViewById(cityId);
		int areaId = UZResourcesIDFinder.getResIdID("id_area");
		mArea = (WheelView) view.findViewById(areaId);
		int areaId1 = UZResourcesIDFinder.getResIdID("id_area1");
		mArea1 = (WheelView) view.findViewById(areaId1);
		navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Container height is the taller button plus row wheel rows plus 10 dp: with okHeight 44,
		// cancelHeight 40, height 35 and row 5 it is 44 + 175 + dipToPix(10).
		int top = config.okHeight > config.cancelHeight ? config.okHeight : config.cancelHeight;
		int total = top + config.height * config.row + UZUtility.dipToPix(10);
		selectorContainer.getLayoutParams().height = total;
	}

	public FourStageSelector(UZWebView webView) {
		super(webView);
	}

	/**
	 * Stores the context for every later callback, then loads the data asynchronously; the overlay
	 * appears only when onPostExecute runs.
	 */
	public void jsmethod_open(UZModuleContext moduleContext) {
		this.moduleContext = moduleContext;
		new DataLoadAsyncTask().execute(moduleContext);
	}

	/**
	 * Puts leftMargin on the first wheel and rightMargin on the last wheel that showLevel left
	 * visible; for col 3 the last is mArea. Any other col sets no margins.
	 */
	public void marginSetting() {
		if (config.col == 1) {
			ViewGroup.MarginLayoutParams mpProvince = (ViewGroup.MarginLayoutParams) mProvince.getLayoutParams();
			mpProvince.leftMargin = config.leftMargin;
			mpProvince.rightMargin = config.rightMargin;
		}
		if (config.col == 2) {
			ViewGroup.MarginLayoutParams mpProvince = (ViewGroup.MarginLayoutParams) mProvince.getLayoutParams();
			mpProvince.leftMargin = config.leftMargin;
			ViewGroup.MarginLayoutParams mpCity = (ViewGroup.MarginLayoutParams) mCity.getLayoutParams();
			mpCity.rightMargin = config.rightMargin;
		}
		if (config.col == 3) {
			ViewGroup.MarginLayoutParams mpProvince = (ViewGroup.MarginLayoutParams) mProvince.getLayoutParams();
			mpProvince.leftMargin = config.leftMargin;
			ViewGroup.MarginLayoutParams mpArea = (ViewGroup.MarginLayoutParams) mArea.getLayoutParams();
			mpArea.rightMargin = config.rightMargin;
		}
		if (config.col == 4) {
			ViewGroup.MarginLayoutParams mpProvince = (ViewGroup.MarginLayoutParams) mProvince.getLayoutParams();
			mpProvince.leftMargin = config.leftMargin;
			ViewGroup.MarginLayoutParams mpArea1 = (ViewGroup.MarginLayoutParams) mArea1.getLayoutParams();
			mpArea1.rightMargin = config.rightMargin;
		}
	}

	/**
	 * Change listeners go on all four wheels, but click listeners only on the first three, and
	 * onItemClicked only logs.
	 */
	private void setOnclick() {
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mArea.addChangingListener(this);
		mArea1.addChangingListener(this);
		mProvince.addClickingListener(this);
		mCity.addClickingListener(this);
		mArea.addClickingListener(this);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel starts the slide and sends the cancel event at once, without waiting for
				// the animation; the end handler then removes the overlay because isClose is set.
				isClose = true;
				hiddenView("cancel");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("eventType", "cancel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.success(jsonObject, false);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With btnActionClose, the result goes out from hiddenView after the slide with
				// eventType ok; without it, the selection is sent at once and the panel stays.
				if (config.btnActionClose) {
					isClose = true;
					enterClick = true;
					hiddenView("ok");
				} else {
					performClick("ok");
				}
			}
		});
	}

	/**
	 * Only toggles visibility; the overlay stays in the window and keeps its selection.
	 */
	public void jsmethod_hide(UZModuleContext moduleContext) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void jsmethod_show(UZModuleContext moduleContext) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void jsmethod_close(UZModuleContext moduleContext) {
		isClose = true;
		// With animation, the overlay is removed at the end of the slide and no result event is
		// sent; otherwise it is removed at once.
		if (moduleContext.isNull("anim") ? moduleContext.optBoolean("animation") : moduleContext.optBoolean("anim")) {
			hiddenView(null);
		} else {
			removeViewFromCurWindow(view);
			view = null;
		}
	}

	public void jsmethod_getActive(UZModuleContext moduleContext) {
		callbackForActive(moduleContext);
	}

	/**
	 * Sets wheel positions from the first level onward; an array longer than four is ignored
	 * entirely, and wheels beyond a shorter array's length are not set by this loop.
	 */
	public void jsmethod_setActive(UZModuleContext moduleContext) {
		JSONArray jsActives = moduleContext.optJSONArray("actives");
		if (jsActives != null) {
			int jsActivesLen = jsActives.length();
			if (jsActivesLen > weelViews.length) {
				return;
			} else {
				for (int i = 0; i < jsActivesLen; i++) {
					weelViews[i].setCurrentItem(jsActives.optInt(i));
				}
			}
		}
	}

	/**
	 * Sends the level1 to level4 names plus selectedInfo, the matching data objects from the top
	 * level down, stopping at the first level whose name is not found; it has the same shape as
	 * the button results but no eventType.
	 */
	public void callbackForActive(UZModuleContext moduleContext) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(mCurrentProviceName)) {
				jsonObject.put("level1", mCurrentProviceName);
			}
			if (!TextUtils.isEmpty(mCurrentCityName)) {
				// The pattern removes __tag and any digits after it, wherever it occurs:
				// "North__tag12" becomes "North".
				jsonObject.put("level2", mCurrentCityName.replaceAll("__tag(\\d){0,}", ""));
			}
			if (!TextUtils.isEmpty(mCurrentAreaName)) {
				jsonObject.put("level3", mCurrentAreaName.replaceAll("__tag(\\d){0,}", ""));
			}
			if (!TextUtils.isEmpty(mCurrentArea1Name)) {
				jsonObject.put("level4", mCurrentArea1Name.replaceAll("__tag(\\d){0,}", ""));
			}
			// Level one is looked up with its name as it stands; the lower levels use the stripped
			// names.
			JSONObject provinceJsonObject = getJSONObjectByName(datas, mCurrentProviceName);
			JSONObject cityJsonObject;
			JSONObject areaJsonObject;
			JSONObject area1JsonObject;
			// An empty city name means there is nothing below level one to look up.
			if (provinceJsonObject == null || TextUtils.isEmpty(mCurrentCityName)) {
				cityJsonObject = null;
				areaJsonObject = null;
				area1JsonObject = null;
			} else {
				cityJsonObject = getJSONObjectByName(provinceJsonObject.optJSONArray("sub"), mCurrentCityName.replaceAll("__tag(\\d){0,}", ""));
				if (cityJsonObject != null) {
					areaJsonObject = getJSONObjectByName(cityJsonObject.optJSONArray("sub"), mCurrentAreaName.replaceAll("__tag(\\d){0,}", ""));
					if (areaJsonObject != null) {
						area1JsonObject = getJSONObjectByName(areaJsonObject.optJSONArray("sub"), mCurrentArea1Name.replaceAll("__tag(\\d){0,}", ""));
					} else {
						area1JsonObject = null;
					}
				} else {
					areaJsonObject = null;
					area1JsonObject = null;
				}
			}
			JSONArray jsonArray = new JSONArray();
			if (provinceJsonObject != null) {
				// Copies without "sub": datas keeps its children for later lookups.
				jsonArray.put(generateSelectedInfo(provinceJsonObject));
			}
			if (cityJsonObject != null) {
				jsonArray.put(generateSelectedInfo(cityJsonObject));
			}
			if (areaJsonObject != null) {
				jsonArray.put(generateSelectedInfo(areaJsonObject));
			}
			if (area1JsonObject != null) {
				// The fourth-level object is added as found, with any sub it has.
				jsonArray.put(area1JsonObject);
			}
			jsonObject.put("selectedInfo", jsonArray);
			moduleContext.success(jsonObject, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slides selectorContainer down by the panel height plus 50 dp over 300 ms; with height 244
	 * that is dipToPix(294) pixels. fillAfter keeps it shifted until the end handler moves the
	 * overlay itself.
	 */
	public void hiddenView(String eventType) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, UZUtility.dipToPix(height) + UZUtility.dipToPix(50));
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.i(TAG, "animation start ...");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The end handler runs later; if a close without animation has cleared view in the
				// meantime, nothing further happens.
				if (selectorContainer != null && view != null) {
					selectorContainer.clearAnimation();
					ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					// A top margin of windowHeight places the whole overlay below the screen once
					// the animation is cleared.
					mp.setMargins(0, windowHeight, 0, 0);
					view.setLayoutParams(mp);
					// Only an OK close sets enterClick, so only it sends the selection here, with
					// the eventType passed in.
					if (enterClick) {
						JSONObject jsonObject = new JSONObject();
						try {
							enterClick = false;
							if (!TextUtils.isEmpty(eventType)) {
								jsonObject.put("eventType", eventType);
							}
							if (!TextUtils.isEmpty(mCurrentProviceName)) {
								jsonObject.put("level1", mCurrentProviceName);
							}
							if (!TextUtils.isEmpty(mCurrentCityName)) {
								jsonObject.put("level2", mCurrentCityName.replaceAll("__tag(\\d){0,}", ""));
							}
							if (!TextUtils.isEmpty(mCurrentAreaName)) {
								jsonObject.put("level3", mCurrentAreaName.replaceAll("__tag(\\d){0,}", ""));
							}
							if (!TextUtils.isEmpty(mCurrentArea1Name)) {
								jsonObject.put("level4", mCurrentArea1Name.replaceAll("__tag(\\d){0,}", ""));
							}
							JSONObject provinceJsonObject = getJSONObjectByName(datas, mCurrentProviceName);
							JSONObject cityJsonObject;
							JSONObject areaJsonObject;
							JSONObject area1JsonObject;

							if (provinceJsonObject == null || TextUtils.isEmpty(mCurrentCityName)) {
								cityJsonObject = null;
								areaJsonObject = null;
								area1JsonObject = null;
							} else {
								cityJsonObject = getJSONObjectByName(provinceJsonObject.optJSONArray("sub"), mCurrentCityName.replaceAll("__tag(\\d){0,}", ""));
								if (cityJsonObject != null) {
									areaJsonObject = getJSONObjectByName(cityJsonObject.optJSONArray("sub"), mCurrentAreaName.replaceAll("__tag(\\d){0,}", ""));
									if (areaJsonObject != null) {
										area1JsonObject = getJSONObjectByName(areaJsonObject.optJSONArray("sub"), mCurrentArea1Name.replaceAll("__tag(\\d){0,}", ""));
									} else {
										area1JsonObject = null;
									}
								} else {
									areaJsonObject = null;
									area1JsonObject = null;
								}
							}
							JSONArray jsonArray = new JSONArray();
							if (provinceJsonObject != null) {
								jsonArray.put(generateSelectedInfo(provinceJsonObject));
							}
							if (cityJsonObject != null) {
								jsonArray.put(generateSelectedInfo(cityJsonObject));
							}
							if (areaJsonObject != null) {
								jsonArray.put(generateSelectedInfo(areaJsonObject));
							}
							if (area1JsonObject != null) {
								jsonArray.put(area1JsonObject);
							}
							jsonObject.put("selectedInfo", jsonArray);
							moduleContext.success(jsonObject, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A mask close passes hide, which is reported to the script as cancel.
					if (!TextUtils.isEmpty(eventType) && "hide".equals(eventType)) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("eventType", "cancel");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						moduleContext.success(jsonObject, false);
					}
					if (isClose) {
						removeViewFromCurWindow(view);
						view = null;
					}
					view = null;
				}
			}
		});
		selectorContainer.startAnimation(animation);
	}

	/**
	 * Iterates every key and copies all of them except sub into a new object; nested values are
	 * put as the same objects.
	 */
	public JSONObject generateSelectedInfo(JSONObject data) {
		JSONObject jsonObject = new JSONObject();
		Iterator<String> iterator = data.keys();
		try {
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (!"sub".equals(key)) {
					jsonObject.put(key, data.opt(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Sends the same result shape as an OK close, with the given eventType, without hiding the
	 * panel; does nothing when no overlay exists.
	 */
	public void performClick(String eventType) {
		if (selectorContainer != null && view != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				if (!TextUtils.isEmpty(eventType)) {
					jsonObject.put("eventType", eventType);
				}
				if (!TextUtils.isEmpty(mCurrentProviceName)) {
					jsonObject.put("level1", mCurrentProviceName);
				}
				if (!TextUtils.isEmpty(mCurrentCityName)) {
					jsonObject.put("level2", mCurrentCityName.replaceAll("__tag(\\d){0,}", ""));
				}
				if (!TextUtils.isEmpty(mCurrentAreaName)) {
					jsonObject.put("level3", mCurrentAreaName.replaceAll("__tag(\\d){0,}", ""));
				}
				if (!TextUtils.isEmpty(mCurrentArea1Name)) {
					jsonObject.put("level4", mCurrentArea1Name.replaceAll("__tag(\\d){0,}", ""));
				}
				JSONObject provinceJsonObject = getJSONObjectByName(datas, mCurrentProviceName);
				JSONObject cityJsonObject;
				JSONObject areaJsonObject;
				JSONObject area1JsonObject;
				if (provinceJsonObject == null || TextUtils.isEmpty(mCurrentCityName)) {
					cityJsonObject = null;
					areaJsonObject = null;
					area1JsonObject = null;
				} else {
					cityJsonObject = getJSONObjectByName(provinceJsonObject.optJSONArray("sub"), mCurrentCityName.replaceAll("__tag(\\d){0,}", ""));
					if (cityJsonObject != null) {
						areaJsonObject = getJSONObjectByName(cityJsonObject.optJSONArray("sub"), mCurrentAreaName.replaceAll("__tag(\\d){0,}", ""));
						if (areaJsonObject != null) {
							area1JsonObject = getJSONObjectByName(areaJsonObject.optJSONArray("sub"), mCurrentArea1Name.replaceAll("__tag(\\d){0,}", ""));
						} else {
							area1JsonObject = null;
						}
					} else {
						areaJsonObject = null;
						area1JsonObject = null;
					}
				}
				JSONArray jsonArray = new JSONArray();
				if (provinceJsonObject != null) {
					jsonArray.put(generateSelectedInfo(provinceJsonObject));
				}
				if (cityJsonObject != null) {
					jsonArray.put(generateSelectedInfo(cityJsonObject));
				}
				if (areaJsonObject != null) {
					jsonArray.put(generateSelectedInfo(areaJsonObject));
				}

				if (area1JsonObject != null) {
					jsonArray.put(area1JsonObject);
				}
				jsonObject.put("selectedInfo", jsonArray);
				moduleContext.success(jsonObject, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear scan that returns the first element whose name equals value; elements without a name
	 * compare as an empty string, and a null array gives null.
	 */
	public JSONObject getJSONObjectByName(JSONArray jsonArray, String value) {
		if (jsonArray == null) {
			return null;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			String name = jsonObject.optString("name", "");
			if (name.equals(value)) {
				return jsonObject;
			}
		}
		return null;
	}

	public void showView() {
		if (isShow) {
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			mp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mp.height = UZUtility.dipToPix(height);
			mp.setMargins(0, UZUtility.dipToPix(y), 0, 0);
			view.setLayoutParams(mp);
		}
		// Starts the container at the panel height plus 50 dp below its place and slides it up
		// over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, UZUtility.dipToPix(height) + UZUtility.dipToPix(50), 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the finished animation leaves the container at its laid-out position.
				selectorContainer.clearAnimation();
			}
		});
		selectorContainer.startAnimation(animation);
	}

	/**
	 * Returns the part of the string after the first occurrence of the separator.
	 * 
	 * @param str
	 *            The string to check
	 * @param separator
	 *            The separator to find
	 * @return the substring after the separator, or "" if it is not found
	 */
	public String substringAfter(String str, String separator) {
		if (isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Reads the city from the city wheel's position in the current province's list; an
		// out-of-range position gives an empty name, whose area lookup then yields one empty item.
		int pCurrent = mCity.getCurrentItem();
		String[] datas = mCitisDatasMap.get(mCurrentProviceName);
		if (datas != null && pCurrent < datas.length) {
			mCurrentCityName = datas[pCurrent];
		} else {
			mCurrentCityName = "";
		}
		String[] areas = mAreaDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, areas);
		adapter.setItemResource(layoutID);
		adapter.setItemTextResource(textViewId);
		mArea.setViewAdapter(adapter);
		// A new city always starts its area wheel at row 0, so mCurrentAreaName is that first
		// entry; an empty array gives an empty name.
		mArea.setCurrentItem(0);
		if (areas.length > 0) {
			mCurrentAreaName = areas[0];
		} else {
			mCurrentAreaName = "";
		}
		// The fourth level depends on the area name just set, so it is rebuilt last.
		updateArea1();
	}

	/**
	 * 根据当前的区，更新第四级WheelView的信息
	 */
	public void updateArea1() {
		// This is the only place where mArea1's visible row count is set.
		mArea1.setVisibleItems(config.row);
		Log.i("====>>>>", mCurrentAreaName);
		// Keyed by the area name alone, so two areas with the same name share one list.
		String[] area1 = mArea1DatasMap.get(mCurrentAreaName);
		if (area1 == null) {
			area1 = new String[] { "" };
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, area1);
		adapter.setItemResource(layoutID);
		adapter.setItemTextResource(textViewId);
		mArea1.setViewAdapter(adapter);
		mArea1.setCurrentItem(0);
		// Row 0 is selected, so its name becomes the current fourth-level name.
		mCurrentArea1Name = area1[0];
	}

	/**
	 * 根据当前的省, 更新市WheelView的信息
	 */
	private void updateCities() {
		// Before initView has found the wheels, position 0 is used.
		int pCurrent = 0;
		if (mProvince != null) {
			pCurrent = mProvince.getCurrentItem();
		}

		if (mProvinceDatas != null && mProvinceDatas.length > 0 && pCurrent < mProvinceDatas.length) {
			mCurrentProviceName = mProvinceDatas[pCurrent];
		} else {
			mCurrentProviceName = "";
		}

		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		// A list padded below has length 2 with an empty second entry, so on a later pass it is
		// recognised here and the city wheel goes back to row 0, the real city. A genuine two-city
		// list whose second name is empty matches too.
		if (cities != null && cities.length == 2 && TextUtils.isEmpty(cities[1])) {
			mCity.setCurrentItem(0);
		}
		// This is the only put into mCitisDatasMap: the padded array replaces the one-entry list
		// under the same province key.
		if (cities != null && cities.length == 1) {
			String[] aNewCities = new String[2];
			aNewCities[0] = cities[0];
			aNewCities[1] = "";
			mCitisDatasMap.put(mCurrentProviceName, aNewCities);
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, aNewCities);
			adapter.setItemResource(layoutID);
			adapter.setItemTextResource(textViewId);
			mCity.setViewAdapter(adapter);
			mCity.setCurrentItem(0);
			// Both branches end by resetting the city wheel to 0 and rebuilding the areas below
			// it.
			updateAreas();
		} else {

			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, cities);
			adapter.setItemResource(layoutID);
			adapter.setItemTextResource(textViewId);
			mCity.setViewAdapter(adapter);
			mCity.setCurrentItem(0);
			updateAreas();
		}
	}

	// 加载地址库
	private void initJsonData() {
		try {
			StringBuffer sb = new StringBuffer();
			// Reads the raw resource named city in 1024-byte chunks, decoding each chunk on its
			// own, and keeps the parsed object in mJsonObj; errors are only logged and leave
			// mJsonObj unchanged.
			int resRawID = UZResourcesIDFinder.getResRawID("city");
			InputStream is = mContext.getResources().openRawResource(resRawID);
			byte[] data = new byte[1024];
			int len = 0;
			while ((len = is.read(data)) != -1) {
				sb.append(new String(data, 0, len, "UTF-8"));
			}
			is.close();
			mJsonObj = new JSONObject(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Province and city changes rebuild everything below from the wheel positions; area and
		// fourth-level changes take the name at newValue from the list for the current parent.
		if (wheel == mProvince) {
			updateCities();
		} else if (wheel == mCity) {
			updateAreas();
		} else if (wheel == mArea) {
			// With no areas for the current city, the area wheel shows a single empty row and
			// nothing is updated.
			if (mAreaDatasMap == null || mAreaDatasMap.get(mCurrentCityName) == null) {
			} else {
				mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
				updateArea1();
			}
		} else if (wheel == mArea1) {
			Log.i("debug", "mCurrentArea1Name : " + mCurrentArea1Name);
			if (mArea1DatasMap == null) {
				;
			} else {
				String[] arr = mArea1DatasMap.get(mCurrentAreaName);
				if (arr != null) {
					mCurrentArea1Name = arr[newValue];
					Log.i("debug", "mCurrentArea1Name : " + mCurrentArea1Name);
				}
			}
		}
	}

	/**
	 * Shows the first three names joined with no separator in a short toast.
	 */
	public void showChoose(View v) {
		String str = mCurrentProviceName + mCurrentCityName + mCurrentAreaName;
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports msg through the given context's success callback; doInBackground calls it from the
	 * worker thread when the data file fails.
	 */
	public void callback(UZModuleContext moduleContext, String msg) {
		JSONObject ret = new JSONObject();

		try {
			ret.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, false);
	}

	public Bitmap generateBitmap(String srcPath) {
		String src = UZUtility.makeRealPath(srcPath, getWidgetInfo());
		Bitmap result = null;
		if (!isBlank(src)) {
			InputStream stream = null;
			try {
				String p = null;
				if (src.contains("android_asset")) {
					String fileName = src.substring(src.lastIndexOf('/') + 1, src.length()).toLowerCase(Locale.CHINESE);
					File dest = new File(getContext().getExternalCacheDir(), fileName);
					p = dest.getAbsolutePath();
					copy(UZUtility.guessInputStream(src), dest);
				} else if (src.contains("file://")) {
					p = substringAfter(src, "file://");
				} else {
					p = srcPath;
				}
				stream = UZUtility.guessInputStream(p);
				result = BitmapFactory.decodeStream(stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * True for null, empty, or text that is all whitespace by Character.isWhitespace.
	 */
	public boolean isBlank(CharSequence cs) {
		if (cs == null) {
			return true;
		}

		int csLen = cs.length();
		if (csLen == 0) {
			return true;
		}

		for (int i = 0; i < csLen; i++) {
			if (Character.isWhitespace(cs.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates the file if absent and overwrites it from the start; both streams are closed even if
	 * the copy fails.
	 */
	private void copy(InputStream input, File output) throws IOException {
		OutputStream out = null;
		try {
			if (!output.exists()) {
				output.createNewFile();
			}
			out = new FileOutputStream(output);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			if (input != null) {
				input.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * StateListDrawable uses the first state set that matches, so the empty catch-all set must
	 * come last, and pressed takes precedence over focused.
	 */
	public static StateListDrawable addStateDrawable(Drawable pressedDrawable, Drawable normalDrawable) {
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		sd.addState(new int[] { android.R.attr.state_focused }, normalDrawable);
		sd.addState(new int[] {}, normalDrawable);
		return sd;
	}

	/**
	 * Pressed and enabled gives activeColor; enabled alone gives normalColor.
	 */
	public static ColorStateList getColorStateList(int activeColor, int normalColor) {
		int[][] states = new int[][] { new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, new int[] { android.R.attr.state_enabled } };
		int[] colors = new int[] { activeColor, normalColor, };
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}

	/**
	 * Returns null for an empty uri or for data that does not decode; callers then parse the same
	 * string as a color.
	 */
	public Bitmap getBitmap(String uri) {
		Bitmap bmp = null;
		if (!TextUtils.isEmpty(uri)) {
			InputStream is = null;
			try {
				String p = makeRealPath(uri);
				is = UZUtility.guessInputStream(p);
				bmp = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}

	/**
	 * Only logs; a click changes no selection.
	 */
	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		if (wheel == mProvince) {
			Log.v(TAG, "onItemClicked  mProvince  itemIndex =  " + itemIndex);
		} else if (wheel == mCity) {
			Log.v(TAG, "onItemClicked  mCity  itemIndex =  " + itemIndex);
		} else if (wheel == mArea) {
			Log.v(TAG, "onItemClicked  mArea  itemIndex =  " + itemIndex);
		}
	}

	/**
	 * 显示第几级(一级，二级等)联动
	 * 
	 * @param level
	 */
	public void showLevel(int level) {
		// Wheels are hidden from the deepest level up; level 4, or any value outside 1 to 3,
		// leaves all four visible.
		switch (level) {
		case 1:
			mCity.setVisibility(View.GONE);
			mArea.setVisibility(View.GONE);
			mArea1.setVisibility(View.GONE);
			break;
		case 2:
			mArea.setVisibility(View.GONE);
			mArea1.setVisibility(View.GONE);
			break;
		case 3:
			mArea1.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Static state in Config outlives the instance, so it is reset when the module is cleaned up.
	 */
	@Override
	protected void onClean() {
		super.onClean();
		Config.flag = 0;
	}

	/**
	 * setBackground is used from API 17 upward, and the older call below that.
	 */
	public void setBackground(View view, Drawable d) {
		if (Build.VERSION.SDK_INT > 16) {
			view.setBackground(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	/**
	 * Registered on the city wheel only. 300 ms after a tap, a padded two-entry city list sends
	 * the wheel back to row 0, so the empty padding row does not stay selected.
	 */
	@Override
	public void onTapUp() {
		mCity.postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] cities = mCitisDatasMap.get(mCurrentProviceName);
				if (cities != null && cities.length == 2 && TextUtils.isEmpty(cities[1])) {
					mCity.setCurrentItem(0);
				}
			}
		}, 300);
	}
}
