/*
 * Builds a four-level selection configuration from one module call's options, copying each
 * supplied value into a public field and keeping the field's initializer wherever an option is
 * absent or null. An array in datas is handed to parseData, which returns the top-level names plus
 * three maps; each map is keyed by a parent name and gives its children's names. Any other datas
 * value is kept as a string in dataPath. Repeated names get a "__tag" suffix so that every map key
 * stays unique.
 */
package com.uzmap.pkg.uzmodules.fourStageLinkage;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {
    /**
     * Shared by every parse and reset only when the module is cleaned, so the duplicate-name
     * suffixes stay distinct across instances and calls until then.
     */
    public static int flag = 0;

    /**
     * dataArray holds datas only when it is an array; dataPath is set only in the other case.
     */
    public JSONArray dataArray;
    public String dataPath, fixedOn;

    public boolean animation = true;

    public int row = 5, col = 4;
    public int height = UZUtility.dipToPix(35);
    public int normalTextSize = 18, activeTextSize = 20;
    public int rowSpacing = UZUtility.dipToPix(5), colSpacing = UZUtility.dipToPix(10);

    public String maskBg = "rgba(0,0,0,0.2)";
    public String bg = "#fff";
    public String normalColor = "#888", activeColor = "#f00", selectedColor = "#f00", dividerColor = "#FFEEEEEE";

    public int leftMargin = 0, rightMargin = 0;

    public String cancelText = "取消";
    public int cancelTextSize = 12;
    public int cancelWidth = UZUtility.dipToPix(90);
    public int cancelHeight = UZUtility.dipToPix(35);
    public String cancelBg = "#fff", cancelBgActive = "#ccc";
    public String cancelTextColor = "#888", cancelTextColorActive = "#fff";

    public String okText = "确定";
    public int okTextSize = 12;
    public int okWidth = UZUtility.dipToPix(90);
    public int okHeight = UZUtility.dipToPix(35);
    public String okBg = "#fff", okBgActive = "#ccc";
    public String okTextColor = "#888", okTextColorActive = "#fff";

    /**
     * Top-level names in input order, where a repeated name may carry a "__tag" counter suffix.
     */
    public String[] mProvinceDatas;
    /** key - 省 value - 市 */
    public Map<String, String[]> mCitisDatasMap = new HashMap<>();
    /** key - 市 values - 区 */
    public Map<String, String[]> mAreaDatasMap = new HashMap<>();

    /**
     * Keyed by a third-level name plus "__tag" and its JSON object's hashCode, giving the
     * fourth-level names beneath it.
     */
    public Map<String, String[]> mArea1DatasMap = new HashMap<>();

    public String titleText = "请选择";
    public int titleSize = 12;
    public int titleHeight = UZUtility.dipToPix(44);
    public String titleHeaderBg = "#eee";
    public String titleColor = "#888";
    public String titleAlignment = "center";

    public String lineColor = "rgba(0,0,0,0)";

    /**
     * One starting index per level; levels not covered by actives stay 0.
     */
    public int[] currentSelectedIndex = new int [4];

    public boolean btnActionClose = true, emptyActionClose = true;



	public Config(UZModuleContext moduleContext) {
		btnActionClose = moduleContext.optBoolean("btnActionClose", true);
		emptyActionClose = moduleContext.optBoolean("emptyActionClose", true);

		dataArray = moduleContext.optJSONArray("datas");
		if (dataArray != null) {
			// The wrapper's four fields replace the constructor's empty maps as a whole, not entry
			// by entry.
			DataWrapper dw = parseData(dataArray);
			if (dw != null) {
				mProvinceDatas = dw.mProvinceDatas;
				mCitisDatasMap = dw.mCitisDatasMap;
				mAreaDatasMap = dw.mAreaDatasMap;
				mArea1DatasMap = dw.mArea1DatasMap;
			}
		} else {
			dataPath = moduleContext.optString("datas");
		}

		lineColor = moduleContext.optString("lineColor", "rgba(0,0,0,0)");

		JSONArray actives = moduleContext.optJSONArray("actives");
		if (actives != null) {
			// Only the first four actives are copied; for example, [2,0,1,3,5] yields 2,0,1,3.
			for (int i = 0, len = actives.length(); i < len && i < 4; i++) {
				currentSelectedIndex[i] = actives.optInt(i);
			}
		}

		JSONObject layoutObj = moduleContext.optJSONObject("layout");
		if (layoutObj != null) {
			// isNull is true both for a missing key and for JSON null, so either case keeps the
			// default.
			if (!layoutObj.isNull("row")) {
				row = layoutObj.optInt("row");
			}
			if (!layoutObj.isNull("col")) {
				col = layoutObj.optInt("col");
			}
			if (!layoutObj.isNull("height")) {
				// Heights, spacings, widths and margins are given in dip and stored as pixels;
				// text sizes are stored unconverted.
				height = UZUtility.dipToPix(layoutObj.optInt("height"));
			}
			if (!layoutObj.isNull("size")) {
				normalTextSize = layoutObj.optInt("size");
			}

			// Unlike the guarded options, dividerColor and both margins are assigned whenever
			// layout exists, so a missing margin becomes 0.
			dividerColor = layoutObj.optString("dividerColor", "#FFEEEEEE");

			if (!layoutObj.isNull("sizeActive")) {
				activeTextSize = layoutObj.optInt("sizeActive");
			}
			if (!layoutObj.isNull("rowSpacing")) {
				rowSpacing = UZUtility.dipToPix(layoutObj.optInt("rowSpacing"));
			}
			if (!layoutObj.isNull("colSpacing")) {
				colSpacing = UZUtility.dipToPix(layoutObj.optInt("colSpacing"));
			}
			if (!layoutObj.isNull("maskBg")) {
				maskBg = layoutObj.optString("maskBg");
			}
			if (!layoutObj.isNull("bg")) {
				bg = layoutObj.optString("bg");
			}
			if (!layoutObj.isNull("color")) {
				normalColor = layoutObj.optString("color");
			}
			if (!layoutObj.isNull("colorActive")) {
				activeColor = layoutObj.optString("colorActive");
			}
			if (!layoutObj.isNull("colorSelected")) {
				selectedColor = layoutObj.optString("colorSelected");
			}
			leftMargin = UZUtility.dipToPix(layoutObj.optInt("leftMargin"));
			rightMargin = UZUtility.dipToPix(layoutObj.optInt("rightMargin"));
		}

		JSONObject cacelObj = moduleContext.optJSONObject("cancel");
		if (cacelObj != null) {
			if (!cacelObj.isNull("text")) {
				cancelText = cacelObj.optString("text");
			}
			if (!cacelObj.isNull("size")) {
				cancelTextSize = cacelObj.optInt("size");
			}
			if (!cacelObj.isNull("w")) {
				cancelWidth = UZUtility.dipToPix(cacelObj.optInt("w"));
			}
			if (!cacelObj.isNull("h")) {
				cancelHeight = UZUtility.dipToPix(cacelObj.optInt("h"));
			}
			if (!cacelObj.isNull("bg")) {
				cancelBg = cacelObj.optString("bg");
			}
			if (!cacelObj.isNull("bgActive")) {
				cancelBgActive = cacelObj.optString("bgActive");
			}
			if (!cacelObj.isNull("color")) {
				cancelTextColor = cacelObj.optString("color");
			}
			if (!cacelObj.isNull("colorActive")) {
				cancelTextColorActive = cacelObj.optString("colorActive");
			}
		}
		// Read without a fallback argument, so a missing key gets optBoolean's own default rather
		// than the field's true.
		animation = moduleContext.optBoolean("animation");
		JSONObject okObj = moduleContext.optJSONObject("ok");
		if (okObj != null) {
			if (!okObj.isNull("text")) {
				okText = okObj.optString("text");
			}
			if (!okObj.isNull("size")) {
				okTextSize = okObj.optInt("size");
			}
			if (!okObj.isNull("w")) {
				okWidth = UZUtility.dipToPix(okObj.optInt("w"));
			}
			if (!okObj.isNull("h")) {
				okHeight = UZUtility.dipToPix(okObj.optInt("h"));
			}
			if (!okObj.isNull("bg")) {
				okBg = okObj.optString("bg");
			}
			if (!okObj.isNull("bgActive")) {
				okBgActive = okObj.optString("bgActive");
			}
			if (!okObj.isNull("color")) {
				okTextColor = okObj.optString("color");
			}
			if (!okObj.isNull("colorActive")) {
				okTextColorActive = okObj.optString("colorActive");
			}
		}

		JSONObject titleObj = moduleContext.optJSONObject("title");
		if (titleObj != null) {
			if (!titleObj.isNull("text")) {
				titleText = titleObj.optString("text");
			}
			if (!titleObj.isNull("size")) {
				titleSize = titleObj.optInt("size");
			}
			if (!titleObj.isNull("h")) {
				titleHeight = UZUtility.dipToPix(titleObj.optInt("h"));
			}
			if (!titleObj.isNull("bg")) {
				titleHeaderBg = titleObj.optString("bg");
			}
			if (!titleObj.isNull("color")) {
				titleColor = titleObj.optString("color");
			}
			// Read with an explicit "center" fallback instead of an isNull guard.
			titleAlignment = titleObj.optString("alignment", "center");
		}

		// Stays null unless the caller passes fixedOn.
		if (!moduleContext.isNull("fixedOn")) {
			fixedOn = moduleContext.optString("fixedOn");
		}
	}

	/**
	 * Walks up to four nested levels of {name, sub} objects; it returns null only for a null
	 * array.
	 */
	public static DataWrapper parseData(JSONArray datas) {
	    if (datas == null) {
	        return null;
        }

        DataWrapper dw = new DataWrapper();

		// Every top-level entry gets a name slot, but only entries with a sub array get a
		// mCitisDatasMap entry.
		dw.mProvinceDatas = new String[datas.length()];
		for (int i = 0; i < datas.length(); i++) {
			// 遍历所有省的数据
			JSONObject provinceJO = datas.optJSONObject(i);
			String province = provinceJO.optString("name");
			dw.mProvinceDatas[i] = province;
			JSONArray cities = provinceJO.optJSONArray("sub");
			if (cities != null) {
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					// 遍历省下面的所有市的数据
					JSONObject cityJO = cities.optJSONObject(j);
					String city = cityJO.optString("name");
					cityNames[j] = city;
					JSONArray areas = cityJO.optJSONArray("sub");
					if (areas != null) {
						// A second-level entry without sub keeps its plain name and gets no
						// mAreaDatasMap entry.
						String[] areaNames = new String[areas.length()];
						for (int k = 0; k < areas.length(); k++) {
							// 遍历市下面所有区的数据
							JSONObject areaJO = areas.optJSONObject(k);
							String area = areaJO.optString("name");
							// Third-level names always carry their JSON object's hashCode, so
							// equal names under different parents usually get different keys;
							// ArrayWheelAdapter strips the suffix for display.
							areaNames[k] = area+"__tag"+areaJO.hashCode();
							JSONArray streets = areaJO.optJSONArray("sub");
							if (streets != null) {
								String[] streetNames = new String[streets.length()];
								for (int l = 0, len = streets.length(); l < len; l++) {
									streetNames[l] = streets.optJSONObject(l).optString("name");
								}
								// The street list is stored only when sub is present, under the
								// same suffixed key put into areaNames.
								dw.mArea1DatasMap.put(area+"__tag"+areaJO.hashCode(), streetNames);
							}
						}

						// 市-区/县的数据
						if (!dw.mAreaDatasMap.containsKey(city)) {
							dw.mAreaDatasMap.put(city, areaNames);
						} else {
							// A later duplicate of a second-level name is renamed in cityNames so
							// that the array and the map key agree; with flag at 0, two "X"
							// entries give "X" and "X__tag0".
							cityNames[j] = city + "__tag" + (flag++);
							dw.mAreaDatasMap.put(cityNames[j], areaNames);
						}
					}
				}

				// 省-市的数据
				if (!dw.mCitisDatasMap.containsKey(province)) {
					dw.mCitisDatasMap.put(province, cityNames);
				} else {
					// A duplicate top-level name is renamed in mProvinceDatas the same way, using
					// the next value of the shared counter.
					dw.mProvinceDatas[i] = province + "__tag" + (flag++);
					dw.mCitisDatasMap.put(dw.mProvinceDatas[i], cityNames);
				}
			}
		}
		return dw;
	}
}
