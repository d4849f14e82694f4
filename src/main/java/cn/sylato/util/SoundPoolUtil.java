/*
 * Plays one voice prompt at a time from a fixed table of raw audio resources, through a single
 * MediaPlayer held in a static field. Callers take the lazily created instance from getInstance.
 * They then call play for immediate playback, or playDelay to start 100 ms later on the main
 * thread. Both first stop the current prompt, and stop also cancels any delayed start still
 * pending. Prompt 16 is handled specially: stop leaves it playing, and releaseOldPlayer lets it
 * finish before releasing it. releasePlayer cancels pending work and frees the player.
 */
package cn.sylato.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import cn.sylato.UBell.R;

/**
 * 语音工具类
 *
 */

public class SoundPoolUtil {

    /**
     * Static, so every caller shares the one current player. It is replaced on each play and set
     * to null once released.
     */
    private static MediaPlayer mMediaPlayer;
    private static SoundPool soundPool;

    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static SoundPoolUtil soundPoolUtil;

    /**
     * Table index of the last prompt requested. stop reads it to decide whether to halt playback,
     * and resets it to 0 after sparing prompt 16.
     */
    int voiceId; // 正在播放的音频ID
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between playDelay posting a start and that start running or being cancelled.
     */
    private Runnable pendingPlayRunnable;// 延迟播放的任务（用于取消）

    // 配网
    public static int SOUND_INPUT_LOCATION = 31;
    /**
     * IDs 31 to 42 index the entries after the thirty flow prompts in resId, so each value must
     * equal its resource's position in that array.
     */
    public static int SOUND_INPUT_ADDR = 32;
    public static int SOUND_CONNECT_POWER = 33;
    public static int SOUND_INPUT_DEV_NAME = 34;
    public static int SOUND_RESET_3 = 35;
    public static int SOUND_INPUT_PW = 36;
    public static int SOUND_QR_SHOT_CAMERA = 37;
    public static int SOUND_ADD_OK_POWER = 38;
    public static int SOUND_INSERT_CARD = 39;
    public static int SOUND_SCAN_QRCODE = 40;
    public static int SOUND_ADD_SUCCESS_2 = 41;
    public static int SOUND_SURE_CONEECT = 42;


    // 语音文件
    /*
     * A.普通添加流程
     */
    public static int SOUND_add1_dev_power_on = 1;
    /**
     * IDs 1 to 30 equal positions 1 to 30 in resId, so changing a value plays a different file.
     */
    public static int SOUND_add2_bt_find_dev = 2;
    public static int SOUND_add3_wifi_check_dev = 3;
    public static int SOUND_add4_config_dev_info = 4;
    public static int SOUND_add5_sure_wifi_24ghz = 5;
    public static int SOUND_add6_input_wifi_info = 6;
    public static int SOUND_add7_dev_scanning10 = 7;
    public static int SOUND_add8_dev_scanning20 = 8;
    public static int SOUND_add9_dev_scanning30 = 9;

    /*
     * B.4G流程
     */
    public static int SOUND_add10_success_fully_charged = 10;
    public static int SOUND_add11_timeout = 11;
    public static int SOUND_add12_four_g_card_insert = 12;
    public static int SOUND_add13_four_g_no_card_insert = 13;
    public static int SOUND_add14_four_g_ensure_card_insert = 14;
    public static int SOUND_add15_dev_conectting = 15;
    public static int SOUND_add16_phone_scanning = 16;

    /*
     * C.路由器流程
     */
    public static int SOUND_add17_sellect_dev = 17;
    public static int SOUND_add18_reset_dev = 18;
    public static int SOUND_add19_zj_router_check_light = 19;
    public static int SOUND_add20_zj_camera_check_dev = 20;
    public static int SOUND_add21_zj_check_net = 21;
    public static int SOUND_add22_zj_ap_connect = 22;
    public static int SOUND_add23_get_wifi_list = 23;
    public static int SOUND_add24_input_wifi_pw = 24;
    public static int SOUND_add25_relay_router_reset = 25;
    public static int SOUND_add26_sellect_available_wifi = 26;
    public static int SOUND_add27_enter_wifi_pw = 27;
    public static int SOUND_add28_enter_home_location = 28;
    public static int SOUND_add29_success_add = 29;
    public static int SOUND_add30_zj_long_press_reset = 30;

    // 语音资源，下标对应上面的语音ID
    private int[] resId = {
            0,// 下标0不使用
            R.raw.add1_dev_power_on,
            R.raw.add2_bt_find_dev,
            R.raw.add3_wifi_check_dev,
            R.raw.add4_config_dev_info,
            R.raw.add5_sure_wifi_24ghz,
            R.raw.add6_input_wifi_info,
            R.raw.add7_dev_scanning10,
            R.raw.add8_dev_scanning20,
            R.raw.add9_dev_scanning30,
            R.raw.add10_success_fully_charged,
            R.raw.add11_timeout,
            R.raw.add12_four_g_card_insert,
            R.raw.add13_four_g_no_card_insert,
            R.raw.add14_four_g_ensure_card_insert,
            R.raw.add15_dev_conectting,
            R.raw.add16_phone_scanning,
            R.raw.add17_sellect_dev,
            R.raw.add18_reset_dev,
            R.raw.add19_zj_router_check_light,
            R.raw.add20_zj_camera_check_dev,
            R.raw.add21_zj_check_net,
            R.raw.add22_zj_ap_connect,
            R.raw.add23_get_wifi_list,
            R.raw.add24_input_wifi_pw,
            R.raw.add25_relay_router_reset,
            R.raw.add26_sellect_available_wifi,
            R.raw.add27_enter_wifi_pw,
            R.raw.add28_enter_home_location,
            R.raw.add29_success_add,
            R.raw.add30_zj_long_press_reset,
            R.raw.v1,
            R.raw.v2,
            R.raw.v3,
            R.raw.v4,
            R.raw.v5,
            R.raw.v6,
            R.raw.v7,
            R.raw.v8,
            R.raw.v9,
            R.raw.v10,
            R.raw.v8_1,
            R.raw.v9_1
    };

    /**
     * 取消延迟播放任务
     */
    private void cancelPendingPlay() {
        // Removing by the stored Runnable cancels only that delayed start, and clearing the field
        // marks that nothing is pending.
        if (pendingPlayRunnable != null) {
            mainHandler.removeCallbacks(pendingPlayRunnable);
            pendingPlayRunnable = null;
        }
    }

    public static SoundPoolUtil getInstance() {

        // The SoundPool is configured for one stream on the music stream type. It is built in the
        // same block, so it is created only once alongside the instance.
        if (soundPoolUtil == null) {
            soundPoolUtil = new SoundPoolUtil();
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入最多播放音频数量,
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();

        }
        return soundPoolUtil;
    }

    /**
     * 播放语音
     *
     * @param resId 语音ID
     */
    public void play(Context context, int resId) {
        // Stopping first cancels any pending delayed start, so it cannot replace this prompt 100
        // ms later. releaseOldPlayer then frees the previous player, or defers its release until
        // it completes if it is still playing.
        stop();
        releaseOldPlayer();
        try {
            // The parameter shadows the field, so this.resId is the table and the parameter
            // indexes it. An index outside 0 to 42 throws inside the try and is caught below, and
            // index 0 holds no resource.
            mMediaPlayer = MediaPlayer.create(context, this.resId[resId]);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // voiceId is recorded even when creating the player failed, so stop treats this request as
        // the current one.
        voiceId = resId;
    }

    public void playDelay(Context context, int resId) {
        // Unlike play, the old player is released only when the delayed task runs, so a prompt
        // stopped here is still held until then.
        stop();// 停止旧音频
        try {
            // 延迟100ms执行（使用主线程Handler）
            pendingPlayRunnable = () -> {
                // This runs on the main looper. Clearing the field first means a cancel issued
                // after this point has nothing to remove.
                pendingPlayRunnable = null;// 执行时清空引用
                releaseOldPlayer();
                mMediaPlayer = MediaPlayer.create(context, this.resId[resId]);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setLooping(false);
                    mMediaPlayer.start();
                }
                voiceId = resId;
            };
            // A second playDelay within 100 ms calls stop, which cancels the first posted task, so
            // only the last request plays.
            mainHandler.postDelayed(pendingPlayRunnable, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 释放旧播放器；仍在播放的（如音频16）播放完后再释放
     */
    private static void releaseOldPlayer() {
        // Prompt 16 can still be playing here because stop spares it. Its completion listener
        // releases it later, while the field is cleared at once so the next prompt gets a fresh
        // player.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
            } else {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        }
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Cancelling first keeps a pending delayed start from creating a new player after
        // teardown.
        cancelPendingPlay();

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // The field is nulled after release, so a later play creates a new player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    public void stop() {
        cancelPendingPlay();

        // Prompt 16 is not stopped, so it plays to the end. Instead voiceId is cleared, so a
        // second stop call, made before another prompt starts, halts it.
        if (voiceId != SOUND_add16_phone_scanning) {
            if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } else {
            voiceId = 0;
        }
    }
}
