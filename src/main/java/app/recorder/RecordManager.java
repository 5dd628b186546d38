/*
 * Each method fetches AudioRecordUtil's shared instance and makes one call on it. startRecord
 * registers the listener before starting, so the listener is in place before recording begins. The
 * holder class creates the single RecordManager when it is first loaded.
 */
package app.recorder;

import com.syvinix.engine.JustRecordCallback;
import com.web.old.fly.record.AudioRecordUtil;

/**
 * Process-wide singleton that forwards recording calls to the shared AudioRecordUtil instance.
 */
public class RecordManager {
    public static RecordManager getInstance() {
        return RecordManagerHolder.get();
    }



    public void cancel() {
        AudioRecordUtil.Companion.getInstance().cancelRecord();
    }


    public void startRecord(String fileName, String filePath, JustRecordCallback callback) {
        // With a null path nothing happens: no listener is added and no recording starts.
        if (filePath != null) {
            AudioRecordUtil.Companion.getInstance().addRecordListener(callback);
            AudioRecordUtil.Companion.getInstance().startRecord(filePath, fileName);
        }

    }

    public void stopRecord() {
        AudioRecordUtil.Companion.getInstance().stopRecord();
    }


    public static class RecordManagerHolder {
        public static final RecordManager INSTANCE = new RecordManager();

        public static RecordManager get() {
            return INSTANCE;
        }
    }
}
