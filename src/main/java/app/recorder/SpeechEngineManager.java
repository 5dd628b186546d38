/*
 * Keeps one shared SpeechRecorder and a prepared flag. initOrUpdate creates the recorder on first
 * use, or reloads the existing recorder's engines with a new config. The anonymous subclass built
 * in createEngine sets prepared once the recorder reports onPrepared. withEngine then calls
 * onReady only when a recorder exists and prepared is set, and otherwise calls onNotReady with the
 * current, possibly null, recorder.
 */
package app.recorder;

import com.syvinix.config.ConfigEntity;
import com.syvinix.engine.RecordEngineFactory;
import com.syvinix.utils.ContextUtils;

import io.flutter.Log;

import java.util.Objects;

public class SpeechEngineManager {
    public static final class SpeechEngineManagerHolder {

        public static SpeechEngineManager INSTANCE = new SpeechEngineManager();
    }



    public static SpeechEngineManager getInstance() {
        Log.e("------", "------------0--------------");
        return SpeechEngineManager.SpeechEngineManagerHolder.INSTANCE;
    }



    public boolean prepared;
    public SpeechRecorder engine;


    public String sessionId = "-1";




    public SpeechRecorder getEngine() {
        return engine;
    }

    public void withEngine(EngineInitCallback callback) {
        Objects.requireNonNull(callback, "初始化引擎回调为空");
        if (engine != null && prepared) {
            callback.onReady(engine);
        } else {
            callback.onNotReady(engine);
        }
    }

    public void initOrUpdate(EngineInitCallback callback,ConfigEntity config) {


        if (engine == null) {

            createEngine(config,callback);

        } else {
            // When the recorder already exists the callback is not called here, and prepared keeps
            // its earlier value.
            engine.loadEngines(config);

        }

    }

    public final void createEngine(ConfigEntity config,EngineInitCallback initCallback) {
        // A null config leaves engine null, so the next initOrUpdate tries to create it again.
        if (config==null){
            return;
        }
        engine = new SpeechRecorder(ContextUtils.getContext(),
                config,
                sessionId){


            @Override
            public void onPrepared(RecordEngineFactory.RecordEngineType engine, long time) {
                super.onPrepared(engine, time);
                // prepared becomes true only after onReady returns, so a withEngine call made
                // inside onReady still reports onNotReady.
                if (initCallback!=null){
                    initCallback.onReady(this);
                }

                SpeechEngineManager.this.prepared = true;
            }
        };


    }
}
