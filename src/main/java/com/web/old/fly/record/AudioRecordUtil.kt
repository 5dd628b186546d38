/*
 * Records microphone audio into a PCM file on a background thread and then wraps that file into a
 * WAV file, reporting progress through a JustRecordCallback. A single instance, reached through
 * the companion's instance property, holds shared state that the caller's thread and the one
 * recording thread both use. The volatile flags isRecording and isCancel are set by the caller and
 * read by the worker loop. startRecord submits the work; stopRecord and cancelRecord clear the
 * flag and block until that work ends. Those two calls differ only in whether the PCM data is
 * converted or deleted.
 */
package com.web.old.fly.record

import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import com.syvinix.engine.JustRecordCallback

class AudioRecordUtil private constructor() {
    private val mSampleRateInHz = 16000// 采样率，单位:赫兹
    private val mChannelConfig = 1// 声道数量: MONO：单声道  STEREO：立体声

    private val mAudioFormat = 2// 采样精度: 8bit or 16bit
    /**
     * Computed once from the same rate, channel and format values passed to AudioRecord, and
     * reused as the recorder buffer, the read chunk and the copy chunk in pcmToWave.
     */
    private var mBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat) // 音频缓冲区大小
    /**
     * With a single thread, at most one recording task runs at a time, and a new one starts only
     * after the previous one has finished.
     */
    private var mExecutorService = Executors.newSingleThreadExecutor() // 录音线程池

    private var mListener: JustRecordCallback? = null
    private var mRecord: AudioRecord? = null
    private var mPcmFile: File? = null

    /**
     * Holds the pending recording task so that stopRecord and cancelRecord can wait for it with
     * get().
     */
    private var mFuture:Future<*> ?= null

    /**
     * Written on the caller's thread and read by the worker loop, which is why it is volatile.
     */
    @Volatile
    private var isRecording = false  // 录音中的状态位

    /**
     * Tells the worker, after its loop exits, whether to delete both files instead of converting.
     */
    @Volatile
    private var isCancel = false
    private var startRecordTime = 0L
    private var stopRecordTime = 0L
    private var recordLength : Long = 0

    var wavFile: File? = null
        private set
    private var curTime: Long = 0

    fun addRecordListener(callback: JustRecordCallback) {
        this.mListener = callback
    }

    /**
     * 取消录音
     */
    @Synchronized
    fun cancelRecord() {
        // Unlike stopRecord, this sets isCancel before waiting. The worker then deletes the files
        // and calls onCancelJustRecord instead of producing a WAV.
        if (!isRecording) return
        this.isRecording = false
        this.isCancel = true
        try {
            mFuture?.run { get() }
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            mFuture = null
        }
    }

    /**
     * 释放录音对象
     */
    fun releaseRecord() {
        // Called by the worker before it creates a recorder and again in its finally block, so
        // each task leaves no recorder behind.
        if (mRecord != null && mRecord!!.recordingState != AudioRecord.RECORDSTATE_STOPPED) {
            mRecord?.stop()
        }
        mRecord?.release()
        mRecord = null
    }


    /**
     * 开始录音
     */
    fun startRecord(filePath: String, fileName: String) {
        // Blocks until any earlier recording task has finished, so the two tasks never share
        // mRecord or the files.
        stopRecord()
        // Set before submission so the worker loop runs, and so that an immediate stopRecord still
        // waits on this task.
        this.isRecording = true
        mFuture = mExecutorService.submit(Runnable {
            try {
                releaseRecord()
                mRecord = AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz, mChannelConfig, mAudioFormat, mBufferSize)
                // After this early return, the finally block still clears isRecording and releases
                // the recorder.
                if (mRecord!!.state == AudioRecord.STATE_UNINITIALIZED) {
                    Log.e("AudioRecordUtil", "AudioRecord初始化失败")
                    mListener!!.onErrorJustRecord("录音初始化失败，请检查是否有占用麦克风的应用，关闭其后再重试")
                    return@Runnable
                }
                mPcmFile = createFile(filePath, "$fileName.pcm")
                wavFile = createFile(filePath, "$fileName.wav")
                this.mRecord!!.startRecording()
                startRecordTime = System.currentTimeMillis()       // 开始录音时间
                isCancel = false
                if (mRecord!!.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                    mListener!!.onErrorJustRecord("录音意外终止，请检查是否有占用麦克风的应用，关闭其后再重试")
                    releaseRecord()
                    isRecording = false
                    return@Runnable
                }
                mListener!!.onStartJustRecord(this.wavFile!!.absolutePath, fileName)
                val buffer = ByteArray(mBufferSize)
                val outputStream = FileOutputStream(mPcmFile!!.absoluteFile)
                // Exits when stopRecord or cancelRecord clears isRecording, or when the recorder
                // leaves its recording state.
                while (this.isRecording  == true) {
                    if (mRecord!!.recordingState != 3) {
                        break
                    }
                    mRecord!!.read(buffer, 0, mBufferSize)
                    outputStream.write(buffer)
                }
                outputStream.close()

                stopRecordTime = System.currentTimeMillis()        // 停止录音时间
                if (!isCancel) {
                    // Whole seconds, truncated. For example, 301500 ms gives 301, which exceeds
                    // 300, so an error is reported and no WAV is written.
                    recordLength =(stopRecordTime - startRecordTime) / 1000
                    Log.e("AudioRecordUtil","recordLength="+(stopRecordTime - startRecordTime))
                    if (recordLength > 300) {  // 录音时间大于5分钟
                        mListener!!.onErrorJustRecord("录音出现错误(录音未及时停止)，请重试")
                        return@Runnable
                    }
                    pcmToWave(mPcmFile!!.absolutePath, wavFile!!.absolutePath, fileName)
                } else {
                    mPcmFile?.delete()
                    wavFile?.delete()
                    mListener?.onCancelJustRecord(true, fileName)      // 停止录音时录音被取消
                    isCancel = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mListener!!.onErrorJustRecord("录音出现错误，请重试(异常:$e)")
            } finally {
                this.isRecording = false
                releaseRecord()
            }
        })
    }

    /**
     * 停止录音
     */
    @Synchronized
    fun stopRecord() {
        // Leaves isCancel false, so the worker converts the PCM data to WAV before get() returns.
        if (!this.isRecording) return
        this.isRecording  = false
        try {
            mFuture?.run { get() }
        } catch (e: Exception) {
            e.printStackTrace()
        }finally {
            mFuture = null
        }
    }

    /**
     * 创建录音文件
     */
    private fun createFile(path: String, fileName: String): File {
        // mkdir creates only the last directory level. An existing file is kept and returned as it
        // is.
        val dir = File(path)
        val target = File(dir, fileName)
        if (!dir.exists()) {
            dir.mkdir()         // 当前目录不存在则创建
        }
        if (!target.exists()) {
            target.createNewFile() // 文件不存在则创建文件
        }
        return target
    }

    /**
     * 将pcm文件转成wav文件
     * @param inputPath：pcm文件路径
     * @param outputPath：wav文件路径
     * @param fileName：文件名称
     */
    private fun pcmToWave(inputPath: String, outputPath: String, fileName: String) {
        // Writes the 44-byte header first, then copies the PCM bytes after it, and finally reports
        // the WAV path and size.
        val longSampleRate = mSampleRateInHz.toLong()
        val channels = mChannelConfig
        // Bytes per second at 16 bits per sample. With the fields as set, 16 * 16000 * 1 / 8 =
        // 32000.
        val byteRate = 16 * longSampleRate * channels / 8
        val data = ByteArray(mBufferSize)
        val inputStream = FileInputStream(inputPath)
        val outputStream = FileOutputStream(outputPath)
        val totalAudioLen: Long = inputStream.channel.size()
        // The RIFF size field counts everything after its own first 8 bytes: the audio plus the
        // remaining 36 header bytes.
        val totalDataLen = totalAudioLen + 36      // 加上头文件大小
        writeWaveFileHeader(outputStream, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate)

        while (inputStream.read(data) != -1) {
            outputStream.write(data)
        }
        inputStream.close()
        outputStream.close()

        mListener!!.onFinishJustRecord(this.wavFile!!.absolutePath, this.wavFile!!.length(), fileName)
    }

    /**
     * 写入Wav文件头
     */
    private fun writeWaveFileHeader(outputStream: FileOutputStream, totalAudioLen: Long,
                                    totalDataLen: Long, longSampleRate: Long, channels: Int, byteRate: Long) {
        // Each 32-bit value is written low byte first. For example, the rate 16000 = 0x3E80
        // becomes 0x80, 0x3E, 0, 0.
        val header = byteArrayOf('R'.toByte(), 'I'.toByte(), 'F'.toByte(), 'F'.toByte(),        // RIFF/WAVE header
                (totalDataLen and 0xff).toByte(),
                (totalDataLen shr 8 and 0xff).toByte(),
                (totalDataLen shr 16 and 0xff).toByte(),
                (totalDataLen shr 24 and 0xff).toByte(), 'W'.toByte(), 'A'.toByte(), 'V'.toByte(), 'E'.toByte(), 'f'.toByte(), 'm'.toByte(), 't'.toByte(), ' '.toByte(), 16, 0, 0, 0, 1, 0, channels.toByte(), 0,
                (longSampleRate and 0xff).toByte(),  // 采样率
                (longSampleRate shr 8 and 0xff).toByte(),
                (longSampleRate shr 16 and 0xff).toByte(),
                (longSampleRate shr 24 and 0xff).toByte(),
                (byteRate and 0xff).toByte(),
                (byteRate shr 8 and 0xff).toByte(),
                (byteRate shr 16 and 0xff).toByte(),
                (byteRate shr 24 and 0xff).toByte(), 2, 0, 16, 0, 'd'.toByte(), 'a'.toByte(), 't'.toByte(), 'a'.toByte(), (totalAudioLen and 0xff ).toByte(),
                (totalAudioLen shr 8 and 0xff).toByte(),
                (totalAudioLen shr 16 and 0xff).toByte(),
                (totalAudioLen shr 24 and 0xff).toByte()
        )
        outputStream.write(header, 0, 44)
    }

    /**
     * The constructor is private, so Holder.INSTANCE, created when Holder is first loaded, is the
     * only instance.
     */
    companion object {
        val instance: AudioRecordUtil
            get() = Holder.INSTANCE
    }

    object Holder {
        val INSTANCE = AudioRecordUtil()
    }

}
