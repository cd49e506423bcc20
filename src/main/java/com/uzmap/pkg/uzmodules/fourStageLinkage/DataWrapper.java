package com.uzmap.pkg.uzmodules.fourStageLinkage;

import java.util.HashMap;
import java.util.Map;

/**
 * The four levels of names that Config.parseData reads from the "datas" array. Each name is the
 * key of its children's list in the next level's map.
 */
public class DataWrapper {
    /** 所有省(一级) */
    public String[] mProvinceDatas;
    /** key - 省 value - 市 */
    public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /** key - 市 value - 区 */
    public Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
    /** key - 区 value - 第四级 */
    public Map<String, String[]> mArea1DatasMap = new HashMap<String, String[]>();
}
