/*
 * Streams 16-bit mono PCM at 8000 Hz from a native source to an AudioTrack on its own thread. The
 * run loop keeps pulling buffers through JNIInterface and writing them to the track until isPlay
 * turns false, and then releases the track. pause and rePlay flip a volatile flag that the loop
 * checks on each pass, and stopPlay ends the loop.
 */
package com.renvovio.newzetta;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.renvovio.Lancensapp.JNIInterface;

import java.util.Arrays;

public class AudioPlayer extends Thread{
    private AudioTrack mAudioTrack ;
    private int outBufSize = AudioTrack.getMinBufferSize(8000,
            AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
    private byte[] outBuf;
    private volatile boolean isPlay;
    private volatile boolean isPause;

    public AudioPlayer() {
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,
                4096,AudioTrack.MODE_STREAM);
        // The buffer is fixed at 9000 bytes, which replaces the field's minimum-buffer value; at 2
        // bytes per sample that is 4500 samples, about 0.56 s of 8000 Hz mono audio.
        outBufSize = 9000;
        outBuf = new byte[outBufSize];
        isPlay = true;
    }

    @Override
    public void run() {
        super.run();
        // isPlay and isPause are volatile, so calls made on other threads are seen here on the
        // next pass.
        while (isPlay){
            if (!isPause){
                int ret;
                //Android 6.0及以下使用GetAudioBuf获取Pcm数据，以上使用getPcmAudio
                if (Build.VERSION.SDK_INT <= 23){
                    ret = JNIInterface.GetAudioBuf(outBuf);
                }else {
                    ret = JNIInterface.getPcmAudio(outBuf);
                }
                int k = 0;
                // Only a positive byte count is played; zero or a negative result skips straight
                // to the next read.
                if (ret > 0){
                    // The track is started lazily, on the first data that arrives while it is
                    // stopped.
                    if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
                        mAudioTrack.play();
                    //循环写入直到本次获取的数据全部写完
                    while (ret > k) {
                        // write may accept fewer bytes than asked, so k moves forward by what was
                        // taken. A negative error code drops the rest of this buffer.
                        int a = mAudioTrack.write(outBuf, k, ret - k);
                        if (a < 0) {
                            break;
                        }
                        k += a;
                    }
                }
            }else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Release happens here on the player thread, once stopPlay or setPlay(false) ends the
        // loop.
        mAudioTrack.release();
    }

    public void stopPlay(){
        if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.stop();
        }
        isPlay = false;
    }

    public void pause(){
        isPause = true;
        // While paused the loop only sleeps, one second per pass, and the buffer is cleared.
        Arrays.fill(outBuf, (byte) 0);
    }

    public void rePlay(){
        isPause = false;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }
}
