/*
 * A static facade that records, uploads, downloads, plays and transcribes short voice messages,
 * keeping every file in FileUtils.VOICE_DATA_DIR. initWithGameId must run first: it stores the
 * context and game ids, creates the player and recorder, and starts background work to fetch the
 * server address and prune the directory. A message then moves through
 * beginRecordingOnMoreThan10s, stopAudioOnCompletion and sendAudioOnCompletion. Each step hands
 * its file to the next under fixed names (RecordAudio, RecordAudioBak, ClientRecAudio<millis>,
 * <id>). Worker results come back through Handlers bound to the main looper, so listeners always
 * run on the UI thread. All methods share the static fields below, so calls are not isolated from
 * one another.
 */
package com.evtatra.voicechat.vcinterface;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.evtatra.voicechat.amr.AmrPlayer;
import com.evtatra.voicechat.amr.AmrRecorder;
import com.evtatra.voicechat.amr.ExtAudioRecorder;
import com.evtatra.voicechat.callback.DownloadCallBackListener;
import com.evtatra.voicechat.callback.PlayCallBackListener;
import com.evtatra.voicechat.callback.SendCallBackListener;
import com.evtatra.voicechat.callback.StopCallBackListener;
import com.evtatra.voicechat.callback.TimeOutCallBackListsener;
import com.evtatra.voicechat.callback.VoiceToWordCallBackListener;
import com.evtatra.voicechat.callback.VolumeCallBackListener;
import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.network.DownloadVoice;
import com.evtatra.voicechat.network.GetVoiceServerIp;
import com.evtatra.voicechat.network.UploadVoice;
import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.JsonParser;
import com.evtatra.voicechat.util.SortUtil;
import com.evtatra.voicechat.util.ThreadPoolManager;
import com.evtatra.voicechat.util.VoiceChatLog;
import com.evtatra.voicechat.util.WriteAudioUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音聊天系统接口
 */
public class VoiceChatInterface {

    /** STREAM_ALARM,系统闹铃音频流 */
    public static final int STREAM_ALARM = AudioManager.STREAM_ALARM;
    /** STREAM_MUSIC,音乐输出流 */
    public static final int STREAM_MUSIC = AudioManager.STREAM_MUSIC;
    /** STREAM_NOTIFICATION,系统通知音频流 */
    public static final int STREAM_NOTIFICATION = AudioManager.STREAM_NOTIFICATION;
    /** STREAM_SYSTEM,系统音频流 */
    public static final int STREAM_SYSTEM = AudioManager.STREAM_SYSTEM;

    /**
     * Created once by initWithGameId and reused by every recording call; the recording methods
     * dereference it before or without a null check, so they need init first.
     */
    static ExtAudioRecorder extRecorderInstance;
    static AmrRecorder recorderInstance;
    static AmrPlayer playerInstance;
    /**
     * Background task that fills VoiceMessageParam.voiceIp/voicePort; it is replaced (after
     * disconnect) whenever an upload or download finds no address.
     */
    static GetVoiceServerIp getIpInstance;
    static DownloadVoice downloadInstance;
    static UploadVoice uploadInstance;
    /**
     * Application context captured in initWithGameId; setVoice2Word and UploadVoice read it, so
     * they need init to have run.
     */
    static Context context;
    static AudioManager audioManager;

    /**
     * A single Timer thread runs both the countdown and the volume tasks; clearTimerTask cancels
     * the tasks but keeps this Timer for reuse.
     */
    static Timer timer;
    static TimerTask timerTask;
    static TimerTask soundMeterTimerTask;
    /**
     * Seconds counted by timerTask during a recording; stopAudioOnCompletion reads it as the
     * duration and resets it to 0, as does cancelRecordingOnCompletion.
     */
    static int time;

    /**
     * Passed to SpeechUtility.createUtility as "appid=" + value when voice-to-text is enabled.
     */
    static String strAppID = "";          //里面新增了讯飞语音转文字的服务，这里是设置讯飞的APPID
    static String appName;                //客户名字
    static String appVer;                 //客户版本
    /**
     * Controls both convertVoice2Word and the upload success path, which keeps the wav under the
     * voice id only while this is true.
     */
    static boolean isVoice2WordOpen = false;  //是否开启语音转文本
    static boolean isRecord; //是录制模式还是播放模式
    static String SDK_VERSION = "1.0.203.2016_4_26.Android";

    /**
     * 初始化语音系统
     *
     * @param ctx
     * @param GID
     * @param ZID
     * @param UID
     * @param clientName
     * @param clientVer
     * @return
     */
    public static boolean initWithGameId(Context ctx, int GID, int ZID, int UID, String clientName, String clientVer) {
        VoiceChatLog.d("------------开始初始化语音SDK------------");
        VoiceChatLog.d("当前SDK版本：" + SDK_VERSION);
        VoiceChatLog.d("当前系统Android：" + Build.MODEL + " Version:" + Build.VERSION.SDK_INT + " Release:" + Build.VERSION.RELEASE);
        VoiceChatLog.d("GID=" + GID + " ZID=" + ZID + " UID=" + UID + " appName=" + clientName + " appVer=" + clientVer);
        // Every later call depends on these statics, so re-calling init overwrites the context and
        // names but keeps the existing player and recorder.
        context = ctx;
        appName = clientName;
        appVer = clientVer;
        // Made once, like the player and recorder below, so repeated init calls share one Timer
        // thread.
        if (timer == null) {
            timer = new Timer();
        }
        // A null AudioManager is only logged; the speaker and solo methods check for null and then
        // do nothing.
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            VoiceChatLog.d("获取系统服务失败: audioManager is null");
        }

        VoiceChatLog.d("初始化语音文件目录...");
        // Sets VOICE_DATA_DIR and the init flag that deleteFileByThread and clearAllAudioFile
        // check before touching the directory.
        FileUtils.initDataPath(ctx);
        VoiceChatLog.d("初始化语音文件目录完成");
        // Stored globally so sendAudioOnCompletion and downloadVoiceFile can rebuild
        // GetVoiceServerIp later without the caller passing the ids again.
        VoiceMessageParam.GameID = GID;
        VoiceMessageParam.ZoneID = ZID;
        VoiceMessageParam.UserID = UID;

        // The null checks make the player, recorder and IP fetcher singletons across repeated init
        // calls.
        if (playerInstance == null) {
            VoiceChatLog.d("初始化播放器...");
            playerInstance = new AmrPlayer();
            VoiceChatLog.d("初始化播放器完成");
        }
        if (extRecorderInstance == null) {
            VoiceChatLog.d("初始化录音设备...");
            extRecorderInstance = ExtAudioRecorder.getInstanse(false);
            VoiceChatLog.d("初始化播放器完成");
        }
        if (getIpInstance == null) {
            getIpInstance = new GetVoiceServerIp(GID, ZID, appName, appVer);
        }
        //初始化语音服务
        VoiceChatLog.d("启动获取语音上传服务器地址线程");
        // Runs asynchronously; init returns before the address is known, so an early send or
        // download may take the "no server address" branch.
        ThreadPoolManager.getInstance().execute(getIpInstance);
        VoiceChatLog.d("启动旧语音文件清理线程");
        // Must follow FileUtils.initDataPath, otherwise deleteFileByThread only logs and skips the
        // pruning.
        deleteFileByThread();    //启动时删除掉旧的文件
        VoiceChatLog.d("------------语音SDK初始化完成------------");
        // Always true; failures above are only logged.
        return true;
    }

    /**
     * 声音播放设备
     *
     * @param streamType
     */
    public static void setAudioStreamType(int streamType) {
        // Silently ignored before init, since the player does not exist yet.
        if (playerInstance != null)
            playerInstance.setAudioStreamType(streamType);
    }

    /**
     * 获取客户名字
     */
    public static String getAppName() {
        return appName;
    }

    /**
     * 获取客户版本
     */
    public static String getAppVersion() {
        return appVer;
    }

    /**
     * 为方便实时将内存垃圾的删除
     */
    public static void systemGC() {
        System.gc();
    }

    /**
     * 设置是否开启语音转文本
     *
     * @param isOpen : 是否开启
     * @param strappid： 语音转文字需要的xuifei 平台申请后的Android appid
     */
    public static void setVoice2Word(boolean isOpen, String strappid) {
        strAppID = strappid;
        isVoice2WordOpen = isOpen;
        // When isOpen is false only the flags change; nothing set up by an earlier enable is torn
        // down.
        if (isVoice2WordOpen) {
            // Uses the static context, so this must be called after initWithGameId.
            SpeechUtility.createUtility(context, "appid=" + strAppID);
            Setting.setShowLog(false);
            WriteAudioUtils.initRecognizer(context);
        }
    }

    /**
     * 获取语音转文字状态--是否开启
     *
     * @return: 是否开启
     */
    public static boolean getVoice2WordIsOpen() {
        return isVoice2WordOpen;
    }

    /**
     * 是否输出调试日志
     *
     * @param flag
     */
    public static void setLogDebug(boolean flag) {
        VoiceChatLog.setDebug(flag);
    }

    /**
     * 设置服务器地址
     *
     * @param ip   ip地址
     * @param port 端口
     */
    public static void setServerAddress(String ip, int port) {
        // Sets the address in VoiceMessageParam; send and download check that shared address
        // before starting any network work.
        VoiceMessageParam.setServerAddress(ip, port);
    }

    /**
     * 设置socket读事件超时时间
     *
     * @param milliseconds 毫秒数
     */
    public static void setSocketReadTimeOut(int milliseconds) {
        // Stored globally and takes effect for network tasks that read VoiceMessageParam
        // afterwards.
        VoiceMessageParam.SOCKET_READ_TIMEOUT = milliseconds;
    }

    /**
     * 设置声音回传音量 - 双声道
     *
     * @param volume 0 ~ 1
     */
    public static void setPlayVolume(float volume) {
        // Ignored before init; range per the doc is 0 to 1 for both channels.
        if (playerInstance != null)
            playerInstance.setVolume(volume);
    }

    /**
     * 设置声音回传音量
     *
     * @param leftVolume  左声道 0 ~ 1
     * @param rightVolume 右声道 0 ~ 1
     */
    public static void setChannelVolume(float leftVolume, float rightVolume) {
        if (playerInstance != null)
            playerInstance.setChannelVolume(leftVolume, rightVolume);
    }

    /**
     * 设置录音的最大限制
     *
     * @param maxtime
     */
    public static void setRecordMaxTime(int maxtime) {
        // Compared against the per-second tick count: the countdown starts once time exceeds this
        // minus 10, and onTimeUp fires once time reaches it.
        VoiceMessageParam.record_long_time = maxtime;
    }

    /**
     * 设置录音的最小限制
     *
     * @param mintime
     */
    public static void setRecordMinTime(int mintime) {
        // stopAudioOnCompletion discards a recording whose tick count is below this value.
        VoiceMessageParam.record_short_time = mintime;
    }

    /**
     * 设置通话音频通道是否独占
     */
    public static void setRecordSolo(boolean solo) {
        // Applies to STREAM_VOICE_CALL only; a no-op when the AudioManager could not be obtained.
        if (audioManager != null)
            audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, solo);
    }


    /**
     * 开始录音,实时回传音量大小,录音剩余不足10秒时回传剩余时间.
     *
     * @param timeListener
     * @param volumeListener
     * @return
     */
    public static int beginRecordingOnMoreThan10s(final TimeOutCallBackListsener timeListener, final VolumeCallBackListener volumeListener) {
        // Returns 201 when recording started and 213 when the recorder failed to start and was
        // reset.
        int ret = 0;
        // Starting again while a recording runs stops the old one, clears its tasks and resets
        // time, so the new recording counts from zero.
        if (extRecorderInstance.isRecording()) {
            extRecorderInstance.stop();
            VoiceChatLog.d("已取消上次录音");
            clearTimerTask();
            time = 0;
        }
        // Removes a previous recording that was stopped but never sent, so a later send cannot
        // upload stale audio.
        FileUtils.deleteFile(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.amr");
        FileUtils.deleteFile(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.wav");
        //添加音量监测时间划分
        final Handler uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        VoiceChatLog.d("剩余时间");
                        if (timeListener != null) {
                            // arg1 carries the tick count; with record_long_time 60 and arg1 55
                            // the listener gets 5.
                            timeListener.onTimeRemain(VoiceMessageParam.record_long_time - msg.arg1);
                        }
                        break;
                    case 1:
                        VoiceChatLog.d("时间到");
                        if (timeListener != null) {
                            // The timer task keeps running after the limit, so this fires again
                            // every second until stop or cancel clears the tasks.
                            timeListener.onTimeUp(206);
                        }
                        break;
                    case 10:
                        VoiceChatLog.d("返回声音的大小" + msg.obj);
                        if (volumeListener != null) {
                            volumeListener.onVolume((Double) msg.obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // if start recording succeed, so we create a timerTask
        if (!extRecorderInstance.start()) {
            VoiceChatLog.e("error occur, try to reset recorder");
            extRecorderInstance.reset();
            ret = 213;
        } else {
            // Cleared so a stale duration from the last message is not reused;
            // stopAudioOnCompletion sets it again.
            FileUtils.duration = 0;
            // Runs once per second from delay 0, so the first tick happens at once and time
            // reaches 1 at the start.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    time++;
                    // Worked example with limit 60: ticks 51–59 post remaining 9..1, and tick 60
                    // onward posts time-up.
                    if (time >= VoiceMessageParam.record_long_time) {
                        uiHandler.sendEmptyMessage(1);
                    } else if (time > VoiceMessageParam.record_long_time - 10) { // 小于10s，打印提醒。
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = time;
                        uiHandler.sendMessage(msg);
                    }
                }
            };
            //添加音量监测时间划分
            soundMeterTimerTask = new TimerTask() {
                @Override
                public void run() {
                    double recordVolume = extRecorderInstance.getAmplitude();
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = recordVolume;
                    uiHandler.sendMessage(msg);
                }
            };
            // The first argument is the delay and the second the period, both in milliseconds.
            timer.schedule(timerTask, 0, 1000);
            timer.schedule(soundMeterTimerTask, VoiceMessageParam.VOLUME_INTERVAL, VoiceMessageParam.VOLUME_INTERVAL);
            VoiceChatLog.d("录音开始");
            ret = 201;
        }
        return ret;

    }

    /**
     * Cancels both tasks and purges the Timer queue; the Timer itself stays usable for the next
     * recording.
     */
    private static void clearTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (soundMeterTimerTask != null) {
            soundMeterTimerTask.cancel();
            soundMeterTimerTask = null;
        }
        // Assumes timer exists, which initWithGameId guarantees.
        timer.purge();
    }

    /**
     * 结束录音
     *
     * @param stopListener
     * @return 返回调用停止接口时的错误码
     */
    public static int stopAudioOnCompletion(StopCallBackListener stopListener) {
        // Returns 203 before init, 211 when nothing is recording, 207 or 212 for a discarded short
        // clip, and 204 otherwise.
        int ret = 0;

        if (extRecorderInstance == null) {
            VoiceChatLog.e("录音设备还没有准备好.");
            return 203;
        }

        ret = 204;
        // Tasks are cleared before the recording check so no tick can change time between that
        // check and the duration read.
        clearTimerTask();
        // time is zeroed here as well, so a spurious stop cannot leak a count into the next
        // recording.
        if (!extRecorderInstance.isRecording()) {
            VoiceChatLog.w("当前没有设备正在录音.");
            time = 0;
            return 211;
        } // end of if

        // The recorder must be stopped before the wav is converted or deleted, so the file is
        // complete.
        extRecorderInstance.stop();
        VoiceChatLog.d("停止录音");

        // With record_short_time 2, a recording stopped after the first tick has time 1 and is
        // dropped.
        if (time < VoiceMessageParam.record_short_time) {
            VoiceChatLog.d("录音时间过短，不发送语音");
            FileUtils.duration = 0;
            // Only the wav is removed here; no amr has been made yet for a short clip.
            if (!FileUtils.deleteFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav")) {
                VoiceChatLog.e("删除wav录音文件失败");
                ret = 212;
            } else {
                ret = 207;
            }
            VoiceChatLog.d("录音取消");
        } else {
            // FileUtils.duration keeps the tick count for later use by FileUtils.
            FileUtils.duration = time;
            // On success, the amr and wav are parked as RecordAudioBak files;
            // sendAudioOnCompletion only looks for those names.
            if (FileUtils.wav2amr(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav")) {
                FileUtils.renameFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.amr", FileUtils.VOICE_DATA_DIR + "RecordAudioBak.amr");//重命名为临时文件
                FileUtils.renameFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav", FileUtils.VOICE_DATA_DIR + "RecordAudioBak.wav");//重命名为临时文件
            } else {
                VoiceChatLog.e("wav转换amr失败");
            }
            // Reported even when conversion failed; in that case no Bak amr exists and a following
            // send returns 211.
            stopListener.totalTime(time);//返回录音时间
        } // end of if

        // Reset so the next beginRecordingOnMoreThan10s counts from zero.
        time = 0;

        return ret;
    }


    /**
     * 发送
     *
     * @param listener: 发送回调接口
     * @return 返回调用发送接口时的错误码
     */
    public static int sendAudioOnCompletion(final SendCallBackListener listener) {
        // Returns 211 with no recording to send, 210 when the upload thread started, and 402 when
        // a server-address fetch was started instead.
        int ret = 0;
        // The millisecond timestamp gives each upload its own file pair, so a new recording cannot
        // overwrite files still being uploaded.
        final String timestamppath = FileUtils.VOICE_DATA_DIR + "ClientRecAudio" + System.currentTimeMillis();
        final String uploadamrfile = timestamppath + ".amr";
        final String uploadwavfile = timestamppath + ".wav";

        // Requires a prior successful stopAudioOnCompletion; if the Bak amr is missing, nothing is
        // renamed and 211 is returned.
        if (!FileUtils.renameFile(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.amr", uploadamrfile)) {
            VoiceChatLog.w("上传失败, 录音文件不存在");
            return 211;
        } else {
            // The wav rename result is not checked; the upload goes on even if only the amr
            // exists.
            FileUtils.renameFile(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.wav", uploadwavfile);
        }

        // A missing address or a port of 0 both count as "no server", which sends control to the
        // re-fetch branch.
        if (VoiceMessageParam.voiceIp != null && VoiceMessageParam.voicePort != 0) { //有语音服务器地址时上传录音，否则重新获取服务器地址
            //上传handler
            Handler uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (listener != null) {
                        switch (msg.what) {
                            case 0:
                                VoiceChatLog.e("上传失败");
                                FileUtils.deleteFile(uploadamrfile);
                                VoiceChatLog.e("delete amr file:" + uploadamrfile);
                                FileUtils.deleteFile(uploadwavfile);
                                VoiceChatLog.e("delete amr file:" + uploadwavfile);
                                listener.onSend(406, null);
                                break;
                            case 1:
                                VoiceChatLog.d("上传成功，得到id");
                                Bundle bundle = msg.getData();
                                File file = new File(uploadwavfile);
                                // The wav is kept as <id>.wav only when voice-to-text is on,
                                // because convertVoice2Word looks the file up by that id path;
                                // otherwise it is deleted.
                                if (isVoice2WordOpen) {
                                    long id = bundle.getLong("id");
                                    File newFile = new File(FileUtils.VOICE_DATA_DIR + id + ".wav");
                                    file.renameTo(newFile);
                                    VoiceChatLog.d("renameFile " + uploadwavfile + " to " + FileUtils.VOICE_DATA_DIR + id + ".wav");
                                } else {
                                    file.delete();
                                    VoiceChatLog.d("delete wav file:" + uploadwavfile);
                                }
                                listener.onSend(401, bundle);
                                break;
                            case 2:
                                VoiceChatLog.e("取消上传");
                                FileUtils.deleteFile(uploadamrfile);
                                VoiceChatLog.e("delete amr file:" + uploadamrfile);
                                FileUtils.deleteFile(uploadwavfile);
                                VoiceChatLog.e("delete amr file:" + uploadwavfile);
                                listener.onSend(407, null);
                                break;
                            case 3:
                                VoiceChatLog.e("上传失败, Socket Time Out!");
                                FileUtils.deleteFile(uploadamrfile);
                                VoiceChatLog.e("delete amr file:" + uploadamrfile);
                                FileUtils.deleteFile(uploadwavfile);
                                VoiceChatLog.e("delete amr file:" + uploadwavfile);
                                listener.onSend(406, null);
                                break;
                            default:
                                VoiceChatLog.e("上传失败");
                                FileUtils.deleteFile(uploadamrfile);
                                VoiceChatLog.e("delete amr file:" + uploadamrfile);
                                FileUtils.deleteFile(uploadwavfile);
                                VoiceChatLog.e("delete amr file:" + uploadwavfile);
                                listener.onSend(406, null);
                                break;
                        }
                    }


                }
            };

            //上传录音文件
            uploadInstance = new UploadVoice(uiHandler, context);
            // UploadVoice gets both paths.
            uploadInstance.setUploadFileName(uploadamrfile, uploadwavfile);
            // The upload runs on the pool thread; the result arrives later via uiHandler, not
            // through the return value.
            ThreadPoolManager.getInstance().execute(uploadInstance);
            VoiceChatLog.d("录音发送已启动");
            // 210 only means the upload was started; the final outcome is the 401/406/407 code
            // passed to onSend.
            ret = 210;
        } else {
            VoiceChatLog.w("没有语音服务器地址，无法上传");
            VoiceChatLog.d("尝试获取语音服务器地址");
            // The old fetcher is disconnected before being replaced, so two fetches are not left
            // running.
            if (getIpInstance != null) {
                getIpInstance.disconnect();
            }
            // Uses the ids and client names stored by initWithGameId, so this branch also needs
            // init first.
            getIpInstance = new GetVoiceServerIp(VoiceMessageParam.GameID, VoiceMessageParam.ZoneID, appName, appVer);
            ThreadPoolManager.getInstance().execute(getIpInstance);
            // The recording goes back under its Bak names, so the caller's retry once the address
            // has been fetched finds it.
            FileUtils.renameFile(uploadamrfile, FileUtils.VOICE_DATA_DIR + "RecordAudioBak.amr");
            FileUtils.renameFile(uploadwavfile, FileUtils.VOICE_DATA_DIR + "RecordAudioBak.wav");
            ret = 402;
        }
        return ret;

    }

    /**
     * 取消录音
     *
     * @return: 返回错误码
     */
    public static int cancelRecordingOnCompletion() {
        // Returns 203 before init, 211 when not recording, 212 if the file delete fails, and 205
        // otherwise.
        int ret = 0;

        if (extRecorderInstance == null) {
            VoiceChatLog.e("录音设备还没有准备好.");
            return 203;
        }

        ret = 205;

        if (!extRecorderInstance.isRecording()) {
            VoiceChatLog.e("当前没有设备正在录音.");
            return 211;
        } // end of if

        // Stop, reset and task clearing all happen before the delete, so no tick runs after the
        // counter is reset.
        extRecorderInstance.stop();
        FileUtils.duration = 0;
        time = 0;
        clearTimerTask();
        // Deletes RecordAudio.wav, the recorder's file; no conversion happens on this path and
        // nothing is sent.
        if (!FileUtils.deleteFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav")) {
            VoiceChatLog.e("删除录音文件失败");
            ret = 212;
        } else {
            VoiceChatLog.d("录音取消");
        } // end of if

        return ret;
    }


    /**
     * 根据语音id获取amr录音的名字
     *
     * @param id :语音id
     * @return amr录音的名字
     */
    public static String getVoiceNameByID(long id) {
        // Builds the path without checking that the file exists.
        String name = FileUtils.VOICE_DATA_DIR + id + ".amr";
        return name;
    }

    /**
     * 根据语音id判断此amr录音语音文件是否存在
     *
     * @param id :语音id
     * @return amr录音语音文件是否存在
     */
    public static boolean isVoiceFileExist(long id) {
        // Only the amr is checked; a matching wav may or may not exist.
        String path = FileUtils.VOICE_DATA_DIR + id + ".amr";
        if (FileUtils.isFileExist(path)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据语音id删除语音文件
     *
     * @param id :语音id
     * @return 返回是否成功删除语音文件
     */
    public static boolean deleteVoiceFileByID(long id) {
        String amrfile = FileUtils.VOICE_DATA_DIR + id + ".amr";
        String wavfile = FileUtils.VOICE_DATA_DIR + id + ".wav";
        // The && short-circuits: if the amr delete fails, the wav is not attempted, and the result
        // is true only when both deletes succeed.
        return FileUtils.deleteFile(amrfile) && FileUtils.deleteFile(wavfile);
    }

    /**
     * 根据语音id下载语音文件
     *
     * @param id       :语音id
     * @param listener
     * @return
     */
    public static int downloadVoiceFile(long id, final DownloadCallBackListener listener) {
        // Codes from DownloadVoice: 1 success, 2 cancelled (507), 0 wrong size, 3 timeout or other
        // (506). Each branch reads the id from the bundle for logging.
        final Handler uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 1:
                        VoiceChatLog.d("语音:" + bundle.getLong("id") + " 下载成功");
                        if (listener != null) {
                            listener.onSuccess(bundle);
                        }
                        break;
                    case 0:
                        VoiceChatLog.w("语音:" + bundle.getLong("id") + " 下载失败 ,下载的文件大小不对");
                        if (listener != null) {
                            listener.onFailed(506, bundle);
                        }
                        break;
                    case 3:
                        VoiceChatLog.w("语音:" + bundle.getLong("id") + " 下载失败, Socket Time Out!");
                        if (listener != null) {
                            listener.onFailed(506, bundle);
                        }
                        break;
                    case 2:
                        VoiceChatLog.w("语音:" + bundle.getLong("id") + " 取消下载");
                        if (listener != null) {
                            listener.onFailed(507, bundle);
                        }
                        break;
                    default:
                        VoiceChatLog.w("语音:" + bundle.getLong("id") + " 下载失败");
                        if (listener != null) {
                            listener.onFailed(506, bundle);
                        }
                        break;
                }

            }
        };
        int ret;
        // Same address rule as sending; returns 508 when the download started and 502 when an
        // address fetch was started instead.
        if (VoiceMessageParam.voiceIp != null && VoiceMessageParam.voicePort != 0) {
            //下载语音文件
            downloadInstance = new DownloadVoice(uiHandler, id);
            // Runs on the pool thread; success and failure come back only through the listener.
            ThreadPoolManager.getInstance().execute(downloadInstance);
            VoiceChatLog.d("正在去录音服务器下载录音文件");
            ret = 508;
        } else {
            VoiceChatLog.w("没有语音服务器地址，无法下载");
            VoiceChatLog.d("尝试获取语音服务器地址");
            // Replaces any running fetcher, as in sendAudioOnCompletion.
            if (getIpInstance != null) {
                getIpInstance.disconnect();
            }
            getIpInstance = new GetVoiceServerIp(VoiceMessageParam.GameID, VoiceMessageParam.ZoneID, appName, appVer);
            ThreadPoolManager.getInstance().execute(getIpInstance);
            ret = 502;
        }
        return ret;
    }

    /**
     * 获取设置播放过程监听器接口
     *
     * @param listener
     */
    public static void setPlayCallBackListener(PlayCallBackListener listener) {
        // Ignored before init; playAudio(id, listener) sets the listener the same way.
        if (playerInstance != null)
            playerInstance.setPlayCallBackListener(listener);
    }

    /**
     * 获取当前播放位置
     */
    public static int getCurrentPlayPosition() {
        // Returns the player position only while it is playing, and -1 otherwise.
        if (playerInstance.isPlaying())
            return playerInstance.getCurrentPosition();
        return -1;
    }

    /**
     * 播放amr格式音频
     *
     * @param id
     * @return 播放是否成功
     */
    public static int playAudio(long id) {
        // Returns 0 when <id>.amr is missing; otherwise returns the duration from
        // AmrPlayer.startPlay.
        String path = FileUtils.VOICE_DATA_DIR + id + ".amr";
        int duration = 0;
        if (FileUtils.isFileExist(path)) {
            VoiceChatLog.d("录音文件的位置为：" + path);
            VoiceChatLog.d("录音文件的大小为：" + FileUtils.FormetFileSize(FileUtils.getFileSize(FileUtils.VOICE_DATA_DIR + id + ".amr")));
            // Uses whatever listener was last set on the shared player.
            duration = playerInstance.startPlay(path);
        } else {
            VoiceChatLog.w("file " + id + ".amr not exist!");
        }
        return duration;
    }

    /**
     * 根据语音id和回调监听器listener播放amr录音语音文件
     *
     * @param id :语音id
     * @return 返回语音播放的时长
     */
    public static int playAudio(long id, PlayCallBackListener listener) {
        String path = FileUtils.VOICE_DATA_DIR + id + ".amr";
        int duration = 0;
        if (FileUtils.isFileExist(path)) {
            VoiceChatLog.d("录音文件的位置为：" + path);
            VoiceChatLog.d("录音文件的大小为：" + FileUtils.FormetFileSize(FileUtils.getFileSize(FileUtils.VOICE_DATA_DIR + id + ".amr")));
            // Replaces the shared listener, so it also applies to later playAudio(id) calls.
            playerInstance.setPlayCallBackListener(listener);
            duration = playerInstance.startPlay(path);
        } else {
            VoiceChatLog.w("file " + id + ".amr not exist!");
        }
        return duration;
    }

    private static void playByThread(String path, PlayCallBackListener listener) {
        playerInstance.startPlay(path);
    }

    /**
     * 将语音转换为文字
     *
     * @param id       :语音id
     * @param listener
     * @return
     */
    public static int convertVoice2Word(long id, final VoiceToWordCallBackListener listener) {
        // Returns 604 when transcription started and 603 otherwise; failures before that point go
        // to listener.onError right away.
        int ret = 603;
        if (!isVoice2WordOpen) {
            Bundle values = new Bundle();
            values.putLong("id", id);
            values.putString("error", "游戏并没有开启语音转文字！！");
            VoiceChatLog.d("游戏并没有开启语音转文字");
            if (listener != null) {
                listener.onError(values);
            }
        } else {
            // Expects the wav kept as <id>.wav by the upload success path, which only happens
            // while voice-to-text was on during the upload.
            String path = FileUtils.VOICE_DATA_DIR + id + ".wav";
            //语音转化handler
            final Handler uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // WriteAudioUtils reports 1 with "words", or 0 with "error"; other codes are
                    // only logged and the listener is not called.
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 0:
                            VoiceChatLog.d("语音" + bundle.getLong("id") + "转文字失败：" + bundle.getString("error"));
                            if (listener != null) {
                                listener.onError(bundle);
                            }
                            break;
                        case 1:
                            VoiceChatLog.d("语音" + bundle.getLong("id") + "转文字结果：" + bundle.getString("words"));
                            if (listener != null) {
                                listener.onSuccess(bundle);
                            }
                            break;
                        default:
                            VoiceChatLog.d("语音转文字失败：未知错误");
                            break;
                    }
                }
            };
            if (FileUtils.isFileExist(path)) {
                VoiceChatLog.d("convertVoice2Word start id:" + id);
                // The recognizer set up in setVoice2Word does the work; the result comes back
                // through uiHandler.
                WriteAudioUtils.sendAudio2Server(id, uiHandler);
                ret = 604;
            } else {
                // The error bundle has the same "id"/"error" keys as the handler's failure case,
                // so listeners can treat both alike.
                Bundle values = new Bundle();
                values.putLong("id", id);
                values.putString("error", "文件不存在");
                if (listener != null) {
                    listener.onError(values);
                }
            }
        }
        return ret;
    }

    /**
     * 获取设备了扬声器还是听筒
     */
    public static boolean getAudioSpeakerOn() {
        boolean res;
        // true means speaker, matching setAudioSpeakerOn; any mode other than MODE_NORMAL, or a
        // missing AudioManager, reads as earpiece.
        if (audioManager != null && audioManager.getMode() == AudioManager.MODE_NORMAL) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * 设备是否用了扬声器
     *
     * @param settingBoolean：true为扬声器，false为听筒
     */
    public static void setAudioSpeakerOn(boolean settingBoolean) {
        if (audioManager == null) {
            VoiceChatLog.d("audioManager is null");
            return;
        }
        // Speaker and earpiece are chosen by switching the global audio mode, which affects the
        // whole device audio routing, not only this player.
        if (settingBoolean) {
            VoiceChatLog.d("扬声器模式");
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            VoiceChatLog.d("扬声器模式");
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * 判断是否是暂停状态
     *
     * @return 返回是否播放是暂停状态
     */
    public static boolean isAudioPause() {
        // Returns false before init instead of throwing.
        if (playerInstance == null) {
            return false;
        } else {
            return playerInstance.isPause();
        }
    }

    /**
     * 判断是否正在播放
     *
     * @return 返回是否播放成功
     */
    public static boolean isAudioPlaying() {
        // Returns false before init instead of throwing.
        if (playerInstance == null) {
            return false;
        } else {
            return playerInstance.isPlaying();
        }
    }

    public static void resumeAudioPlay() {
        // Each player control below is a no-op before init.
        if (playerInstance != null)
            playerInstance.resumePlay();
    }

    public static void pauseAudioPlay() {
        if (playerInstance != null)
            playerInstance.pausePlay();
    }

    public static void stopAudioPlay() {
        if (playerInstance != null)
            playerInstance.stopPlay();
    }

    //取消下载
    private static void cancelDownload() {
        // Cancels only the most recently started download; earlier DownloadVoice tasks are no
        // longer referenced.
        if (downloadInstance != null && downloadInstance.isDownloading == true)
            downloadInstance.cancelDownload();
    }

    //取消上传
    private static void cancelUpload() {
        // Cancels only the most recently started upload, the one held in uploadInstance.
        if (uploadInstance != null && uploadInstance.isUploading == true)
            uploadInstance.cancelUpload();
    }

    //启动读取文件目录线程,当总文件超过10M时，删除到剩5M
    private static void deleteFileByThread() {
        // Needs FileUtils.initDataPath to have run; otherwise it only logs.
        if (!FileUtils.isIsInit()) {
            VoiceChatLog.d("请先调用initWithGameId初始化语音目录");
        } else {
            //开辟子线程防止，防止主线程耗时过长
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    VoiceChatLog.d("deleteFileByThread录音目录的位置为：" + FileUtils.VOICE_DATA_DIR);
                    VoiceChatLog.d("录音目录的大小为：" + FileUtils.FormetFileSize(FileUtils.getDirSize(FileUtils.VOICE_DATA_DIR)));
                    // Pruning starts above 10 MB (10485760 bytes). Files go one at a time in the
                    // order SortUtil.bubbleSort leaves them, rechecking the size after each delete
                    // until it drops under 5 MB (5242880). Example: 12 MB of 1 MB files loses
                    // eight files, leaving 4 MB.
                    if (FileUtils.getDirSize(FileUtils.VOICE_DATA_DIR) > (1024 * 1024 * 10)) {
                        File file = new File(FileUtils.VOICE_DATA_DIR);
                        if (file.isDirectory()) {
                            File[] flist = file.listFiles();
                            //文件排序一下从早到迟
                            SortUtil.bubbleSort(flist);
                            // The directory size is re-read from disk after every delete, which
                            // costs a full scan per file removed.
                            for (int i = 0; i < flist.length; i++) {
                                VoiceChatLog.d("删除文件： " + flist[i].getName());
                                flist[i].delete();
                                if (FileUtils.getDirSize(FileUtils.VOICE_DATA_DIR) < (1024 * 1024 * 5)) {
                                    return;
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            });
        }
    }

    /**
     * 清理所有录音文件
     */
    public static void clearAllAudioFile() {
        // Deletes every file in the directory, including Bak and in-flight upload files, without
        // checking for a running recording or upload.
        if (!FileUtils.isIsInit()) {
            VoiceChatLog.d("请先调用initWithGameId初始化语音目录");
        } else {
            VoiceChatLog.d("clearAllAudioFile 录音目录的位置为：" + FileUtils.VOICE_DATA_DIR);
            File file = new File(FileUtils.VOICE_DATA_DIR);
            if (file.isDirectory()) {
                // Only the direct children are deleted, one level deep.
                File[] flist = file.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    VoiceChatLog.d("删除文件： " + flist[i].getName());
                    flist[i].delete();
                }
            }
        }
    }


    /*
    *
    *
    * 下面是讯飞语音转文字的增加的功能
    *
    *
    * */

    /**
     * 从讯飞SDK中解析的回传的语音文字
     *
     * @param results：语音转文字的字符
     * @return
     */
    public static String getRecognizerStr(RecognizerResult results) {
        // The text comes from JsonParser; the "sn" field is read separately only to key the map.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If the JSON fails to parse, sn stays null; LinkedHashMap accepts a null key, so the
            // text is still returned.
            sn = resultJson.optString("sn");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> mResults = new LinkedHashMap<String, String>();

        // The map holds just this one entry, so the joined result equals text.
        mResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mResults.keySet()) {
            resultBuffer.append(mResults.get(key));
        }
        return resultBuffer.toString();
    }

}
