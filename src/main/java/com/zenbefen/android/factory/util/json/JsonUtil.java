package com.zenbefen.android.factory.util.json;

import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.ModuleBean;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.util.ConfigureUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    /**
     * The key's value as text; "" when the object is null or has no such key.
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        // A JSON null gives "" too, not the text "null".
        if (obj == null || !obj.has(key) || obj.isNull(key)) {
            return "";
        }
        return obj.optString(key, "");
    }

    /**
     * The object's fields as a JSON object text.
     */
    public static String getJsonFromObject(Object object) {
        JSONObject json = new JSONObject();
        // Inherited fields are written as well; on a clash of names the superclass field is
        // written last and wins.
        for (Class<?> cls = object.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // A null field leaves no key.
                    json.put(field.getName(), field.get(object));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    public static List<ModuleBean> parseModuleList(JSONArray array) throws JSONException {
        List<ModuleBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an entry is not an object. sign, name and style are read
            // from the same map kept as module_data.
            Map<String, String> module_data = ConfigureUtils.toMap(array.getJSONObject(i).toString());
            ModuleBean bean = new ModuleBean();
            bean.setSign(module_data.get("sign"));
            bean.setName(module_data.get("name"));
            bean.setStyle(module_data.get("style"));
            bean.setModule_data(module_data);
            list.add(bean);
        }
        return list;
    }

    /**
     * The comments of a comment list answer.
     */
    public static ArrayList<CommentBean> getCommentBeanList(String json) {
        return parseList(json, CommentBean.class);
    }

    public static String map2json(Map<String, String> map) {
        // A null map gives "{}".
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    /**
     * Fills a new bean's fields from the JSON keys of the same names: text fields take the value as
     * text, list fields a list of texts.
     */
    public static <T> T parseObject(JSONObject obj, Class<T> cls) {
        try {
            T bean = cls.newInstance();
            for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // A key missing or null in the JSON leaves the field at its default.
                    if (Modifier.isStatic(field.getModifiers()) || !obj.has(field.getName()) || obj.isNull(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getType() == String.class) {
                        // Numbers and booleans come as text: 5 becomes "5".
                        field.set(bean, obj.optString(field.getName()));
                    } else if (List.class.isAssignableFrom(field.getType())) {
                        JSONArray array = obj.optJSONArray(field.getName());
                        ArrayList<String> values = new ArrayList<>();
                        // A key whose value is not an array gives an empty list.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            values.add(array.optString(i));
                        }
                        field.set(bean, values);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            // Any failure, such as a class without a no-argument constructor, is rethrown naming
            // the class.
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }

    /**
     * The beans of a JSON array, or of a single object as a list of one; null when the text is
     * no JSON.
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> cls) {
        try {
            Object value = new JSONTokener(json).nextValue();
            ArrayList<T> list = new ArrayList<>();
            if (value instanceof JSONObject) {
                // A single object becomes a list of one.
                list.add(parseObject((JSONObject) value, cls));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not objects are skipped.
                    if (array.optJSONObject(i) != null) {
                        list.add(parseObject(array.getJSONObject(i), cls));
                    }
                }
            } else {
                // JSON null, a string or a number give null, as broken text does.
                return null;
            }
            return list;
        } catch (Exception e) {
            // A bean that cannot be built also makes the whole result null.
            return null;
        }
    }

    /**
     * The tags of a module's lists (id, name); null when the text is no JSON.
     */
    public static ArrayList<TagBean> getTagBeanList(String json) {
        return parseList(json, TagBean.class);
    }

    /**
     * The server's text settings (about); null when the text is no JSON.
     */
    public static List<UserBean> getSettingList(String json) {
        return parseList(json, UserBean.class);
    }
}
