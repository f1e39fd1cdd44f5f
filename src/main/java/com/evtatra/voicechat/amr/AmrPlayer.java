/*
 * Plays a recorded audio file from a path through one Android MediaPlayer that is created once and
 * reused for every file. Start, pause, resume, stop, completion and errors are reported to an
 * optional PlayCallBackListener. startPlay must come first: it resets the player and loads the
 * file. After that, pausePlay and resumePlay toggle playback through the isPause and isPlay flags,
 * and stopPlay resets the player again. The MediaPlayer callbacks clear isPlay when a file ends or
 * fails, so the flags follow playback without polling.
 */
package com.evtatra.voicechat.amr;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;

import com.evtatra.voicechat.callback.PlayCallBackListener;
import com.evtatra.voicechat.util.VoiceChatLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AmrPlayer {
	/**
	 * isPlay is set only by a successful startPlay or resumePlay, and cleared by stop, completion
	 * or error; isPause gates resumePlay; both are volatile so writes from the callbacks and the
	 * public methods are seen across threads.
	 */
	private volatile boolean isPlay = false;
	private volatile boolean isPause = false;
	private MediaPlayer mediaPlayer = null;
	PlayCallBackListener listener = null;
	/**
	 * Applied at each startPlay, so a value given to setAudioStreamType takes effect on the next
	 * file, not the one already playing.
	 */
	private int streamType = AudioManager.STREAM_MUSIC;

	public  AmrPlayer(){

		mediaPlayer = new MediaPlayer();
		
		//设置播放音频类型
		mediaPlayer.setAudioStreamType(streamType);
		
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				VoiceChatLog.e("MediaPlayer Error code "+what+" and "+extra);
				if(listener!=null){
					listener.onError(what, extra);
				}
				isPlay = false;
				// Reset puts the player back to idle so the next startPlay can set a new data
				// source; returning true marks the error as handled, so onCompletion is not called
				// as well.
				mp.reset();
				return true;
			}
		});
		
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				VoiceChatLog.d("录音播放完成");
				if(listener!=null){
					listener.onCompleted();
				}
				isPlay = false;
			}
		});
	}
	
	public void setPlayCallBackListener(PlayCallBackListener _listener){
		this.listener = _listener;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 *  开始播放音频文件
	 * @param path 音频文件路径
	 * @return 播放音频长度时间
	 */
	public int startPlay(String path) {
		// Stays 0 if any step below fails, so callers get 0 for a missing or unreadable file.
		int duration = 0;
		
		VoiceChatLog.d("reset mediaplayer");
		// Reset first so the reused player can take a new data source whatever state the previous
		// file left it in.
		mediaPlayer.reset();
		isPause = false;
		isPlay = false;
		
		mediaPlayer.setAudioStreamType(streamType);
		FileInputStream fis = null;
		
		try {
	        File file = new File(path);
	        fis = new FileInputStream(file);
	        
	        mediaPlayer.setDataSource(fis.getFD())  ;  
	        
	        // The synchronous prepare blocks the calling thread until the file is ready, which
	        // lets getDuration report its length in milliseconds before playback starts.
	        mediaPlayer.prepare() ;
	        VoiceChatLog.d("prepare mediaplayer ok");
	        duration = mediaPlayer.getDuration();//获取播放时间
	        mediaPlayer.start() ;
	        VoiceChatLog.d("start mediaplayer ok");
			isPlay = true;
			if(listener!=null){
				listener.onStart();
			}
        } catch (Exception e) {
            // Any failure in opening, loading or starting is reported as onError(-1, -1), and the
            // method then returns 0.
            if(listener!=null){
				listener.onError(-1, -1);
			}
        } finally{
			// The stream is closed whether or not loading succeeded.
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					VoiceChatLog.e("mediaPlayer amr文件读取流关闭异常！");
				}
			}
		}
		return duration;
	}
	/**
	 * 在暂停播放后调用此函数可以继续接着播放
	 */
	public void resumePlay() {
		
		if(mediaPlayer == null) {
			return;
		}
		
		// Acts only after pausePlay, so calling it while playing or stopped does nothing.
		if(isPause){
			mediaPlayer.start();
			VoiceChatLog.d("resume mediaplayer");
			isPlay = true;
			isPause = false;
			if(listener!=null){
				listener.onResume();
			}
		}
	}
	
	/**
	 * 暂停播放，如果想继续播放，调用resumePlay()函数
	 */
	public void pausePlay() {
		
		if(mediaPlayer == null) {
			return;
		}
		// Pausing requires isPlay, so a call before startPlay, after stopPlay or after completion
		// is ignored.
		if(isPlay){
			isPause = true;
			mediaPlayer.pause();
			VoiceChatLog.d("pause mediaplayer");
			if(listener!=null){
				listener.onPause();
			}
		}
	}
	
	/**
	 * 停止播放，播放已经播放完成或者整个播放过程中要停止时使用
	 */
	public void stopPlay() {
		if(mediaPlayer == null) {
			return;
		}
		isPlay = false;
		isPause = false;
		// stop followed by reset leaves the player idle, so replaying needs another startPlay with
		// the path.
		mediaPlayer.stop();
		VoiceChatLog.d("stop mediaplayer");
		//将音频文件状态置为初始化状态，如果需要再次播放这个文件内容，需要再次setDataSource() 
		mediaPlayer.reset();
		if(listener!=null){
			listener.onStop();
		}
	}
	
	public void setVolume(float vol) {
		if(mediaPlayer != null) {
			// Gives both channels the same level; setChannelVolume sets them apart.
			mediaPlayer.setVolume(vol, vol);
		}
	}
	
	public void setChannelVolume(float leftChannelVolume, float rightChannelVolume) {
		if(mediaPlayer != null) {
			mediaPlayer.setVolume(leftChannelVolume, rightChannelVolume);
		}
	}
	
	public void setAudioStreamType(int audioStreamType) {
		this.streamType = audioStreamType;
	}
	
	/**
	 * Milliseconds from the start of the current file, as MediaPlayer reports it.
	 */
	public int getCurrentPosition(){
		return mediaPlayer.getCurrentPosition();
	}

	public boolean isPause()
	{
		return isPause;
	}
	
	/**
	 * Asks MediaPlayer directly, so unlike isPause it reflects the player's own state rather than
	 * this class's flags.
	 */
	public boolean isPlaying(){
		return mediaPlayer.isPlaying();
	}
}
