// Stand-in for MobTech's MobLink SDK (not served): the path and params a link carries into the app.
package com.mob.moblink;

import java.util.HashMap;
import java.util.Map;

public class Scene {
    private final String path;
    private final Map<String, Object> params;

    public Scene(String path, Map<String, Object> params) {
        this.path = path;
        this.params = params == null ? new HashMap<>() : params;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
