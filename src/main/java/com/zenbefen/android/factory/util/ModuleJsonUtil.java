/*
 * Turns the JSON array text of an app_list answer into ModuleBean objects, one per array item,
 * copying six string fields from each through JsonUtil.parseJsonBykey, so missing or null keys
 * become empty strings.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ModuleJsonUtil {

    /**
     * The modules of an app_list answer; what was read before a malformed item is kept.
     */
    public static List<ModuleBean> parseAppModule(String data) {
        List<ModuleBean> list = new ArrayList<>();
        // Any parse failure, such as data that is not a JSON array or an item that is not an
        // object, ends the loop; the list then holds the items read so far and is empty rather
        // than null.
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ModuleBean bean = new ModuleBean();
                bean.setModule_id(JsonUtil.parseJsonBykey(item, "module_id"));
                bean.setTitle(JsonUtil.parseJsonBykey(item, "title"));
                bean.setBrief(JsonUtil.parseJsonBykey(item, "brief"));
                bean.setIcon(JsonUtil.parseJsonBykey(item, "icon"));
                bean.setIcon4(JsonUtil.parseJsonBykey(item, "icon4"));
                bean.setOutlink(JsonUtil.parseJsonBykey(item, "outlink"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
