/*
 * Records 16-bit mono PCM from the microphone at 8000 Hz on its own thread and, after each buffer
 * read, sends a decibel-style level to the handler as a Double in Message.obj. The constructor
 * builds the recorder and starts the thread itself; run() loops until pause() clears isRun, then
 * stops and releases the recorder.
 */
package com.telnenia.app.common;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 从麦克风录音，并把当前音量（分贝）发送给handler。
 *
 */
public class RecordThread extends Thread
{
    /**
     * 接收音量分贝值的handler
     */
    private Handler handler;
    /**
     * Volatile so that a pause() call from another thread is seen by the loop in run().
     */
    private volatile boolean isRun = false;
    private AudioRecord audioRecord;
    private int bufferSize;
    private static int SAMPLE_RATE_IN_HZ = 8000;

    public RecordThread(Handler handler)
    {
        this.handler = handler;
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize);
        // Creating the object starts recording at once, so callers never call start() themselves.
        start();
    }

    @Override
    public void run()
    {
        audioRecord.startRecording();
        byte[] buffer = new byte[bufferSize];
        isRun = true;
        while (isRun)
        {
            int r = audioRecord.read(buffer, 0, bufferSize);
            int v = 0;

            for (int i = 0; i < buffer.length; i++)
            {
                v += buffer[i] * buffer[i];
            }
            if (null != handler)
            {
                Message message = new Message();
                // Takes 10·log10 of the mean squared byte value per byte read; for example v =
                // 1000 and r = 10 give 10·log10(100) = 20.
                double value = 10* Math.log10(v / (double) r);
                message.obj = value;
                handler.sendMessage(message);
            }

            // Logs the mean square before the logarithm is applied.
            Log.d("spl", String.valueOf((float) v / r));
        }
        audioRecord.stop();
        audioRecord.release();
    }

    public void pause()
    {
        // This only ends the loop; run() then stops and releases the recorder and the thread
        // finishes. Resuming needs a new RecordThread.
        isRun = false;
    }

    @Override
    public void start()
    {
        if (!isRun)
        {
            super.start();
        }
    }
}
