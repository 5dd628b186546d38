/*
 * Callback for an engine config request: success delivers a non-null bean, while failure carries
 * no details.
 */
package com.dratador.student.record.engine;

import com.web.old.fly.bean.EngineConfigBean;

import org.jetbrains.annotations.NotNull;

public interface EngineConfigCallback {

    void onConfigSuccess(@NotNull EngineConfigBean engineConfigBean);

    void onConfigFailure();

}
