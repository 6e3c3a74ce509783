/*
 * Records microphone audio into a new AMR file under the app's files "voice" directory and plays
 * back the most recently finished recording. startRecording stores the new file's path in
 * recording, and only a successful stopRecording copies it to filePath and sets the length in
 * seconds. cancelRecording drops the unfinished file and clears filePath. For playback, call
 * playPrepare before startPlay; playPrepare first releases any earlier player through stopPlay.
 */
package com.example.xunda.uitls;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.example.xunda.XundaApplication;

import java.io.File;
import java.io.IOException;

/**
 * 录音与播放：每次录音存成一个新文件，播放的是最近录好的文件
 */
public class RecorderUtil {

    /**
     * Non-null only between a successful start and the next stop or cancel, which is how those two
     * methods tell whether a recording is running.
     */
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String recording;//正在录的文件
    /**
     * Set only by a successful stop. Cleared by cancelRecording, so getFilePath then returns null.
     */
    private String filePath;//最近录好的文件
    private long startTime;
    /**
     * Whole seconds, truncated. A failed stop leaves the previous recording's value in place.
     */
    private long timeInterval;//录音时长（秒）

    public void startRecording() {
        File dir = new File(XundaApplication.getApp().getFilesDir(), "voice");
        dir.mkdirs();
        // The millisecond timestamp makes each call produce a new file name, so earlier recordings
        // are not overwritten.
        recording = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recording);
        try {
            recorder.prepare();
            recorder.start();
            // Taken after start() returns, so the time spent in prepare() is not counted in the
            // length.
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            // Releasing and nulling here makes stopRecording and cancelRecording treat the failed
            // start as no recording.
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            // elapsedRealtime ignores wall-clock changes. A 2900 ms recording gives 2900 / 1000 =
            // 2.
            timeInterval = (SystemClock.elapsedRealtime() - startTime) / 1000;
            filePath = recording;
        } catch (RuntimeException e) {
            // 录音太短时 stop 失败，文件不可用
            new File(recording).delete();
        }
        // Runs on both the success and the failure path, so the recorder is always freed.
        recorder.release();
        recorder = null;
    }

    /** 放弃正在录的音；已录好的文件可能已交给别处，不删 */
    public void cancelRecording() {
        if (recorder != null) {
            try {
                // stop() can throw on a very short recording. It is caught so that release and the
                // file delete still run.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            new File(recording).delete();
        }
        filePath = null;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void playPrepare() {
        // Releases any earlier player so only one MediaPlayer is held at a time.
        stopPlay();
        player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (IOException e) {
            // After a failure player is left null, so startPlay does nothing.
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    public void startPlay() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void stopPlay() {
        if (player != null) {
            // stop() is called only while playing. release() runs in both cases.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
