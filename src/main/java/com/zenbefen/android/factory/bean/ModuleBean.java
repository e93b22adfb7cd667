package com.zenbefen.android.factory.bean;

import java.util.Map;

/**
 * One module of the app configuration: its sign, menu name, style (the screen that shows it) and
 * all its settings as module_data.
 */
public class ModuleBean {
    private String sign;
    private String name;
    private String style;
    /**
     * Stored as given, not copied, so changes to the map show through getModule_data.
     */
    private Map<String, String> module_data;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public Map<String, String> getModule_data() {
        return module_data;
    }

    public void setModule_data(Map<String, String> module_data) {
        this.module_data = module_data;
    }
}
