/*
 * Plays short effects and speech through a SoundPool and music through one ZMusicPlayer, all keyed
 * by ids the caller chooses. load records each id's kind: effects and speech are loaded into the
 * pool at once, while music keeps only its asset path and is opened on first play. Effect requests
 * go through StreamManager, which queues them, starts them on an executor thread and tracks up to
 * 18 active streams, replacing an old one when all slots are busy. Suspension has two independent
 * sources, suspend/resume and callStarted/callFinished, and audio stays paused until both are
 * cleared.
 */
package com.zf;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zf.utils.ZLog;
import com.zf.utils.ZUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

public class ZSoundPlayer

{
  /**
   * Links a caller id to its pool sample id, its kind and the asset path that music is opened from
   * later; music entries carry sample id 0 because they are never loaded into the pool.
   */
  private class SoundInfo {
    public static final int MUSIC = 1;
    public static final int SOUND = 0;
    public static final int SPEECH = 2;
    public int soundId;
    public String path;
    public int type;

    public SoundInfo(int soundId, int type, String path) {
      this.soundId = soundId;
      this.type = type;
      this.path = path;
    }
  }

  /**
   * play queues a request under m_lock and schedules playDeferred, which takes one queued entry on
   * the executor, starts it outside the lock and then stores the new stream in a slot. stop,
   * suspend, resume and setVolume change the queue and the slots under the same lock, so they can
   * interleave with a start that is already running.
   */
  private static class StreamManager {
    /**
     * Volume is mutable so setVolume can change a request that has not started yet.
     */
    private class DeferredSoundInfo {
      public boolean loop;
      public int soundId;
      public float volume;

      public DeferredSoundInfo(int soundId, boolean loop, float volume) {
        this.soundId = soundId;
        this.loop = loop;
        this.volume = volume;
      }
    }

    /**
     * An androidStream of Integer.MIN_VALUE marks the slot as free; reset restores that state
     * after a stop.
     */
    public class Stream {
      public int androidStream;
      public boolean loop;
      public int soundID;

      public Stream() {
        reset();
      }

      public void reset() {
        androidStream = Integer.MIN_VALUE;
        soundID = Integer.MIN_VALUE;
        loop = false;
      }
    }

    /**
     * play keeps this at no more than STREAMS entries by dropping the head before adding.
     */
    private final ArrayDeque<DeferredSoundInfo> m_deferredSounds = new ArrayDeque<DeferredSoundInfo>(STREAMS);
    private ThreadPoolExecutor m_executor;
    /**
     * The sample currently being started outside the lock, and whether stop(int,int) asked to stop
     * it during that start.
     */
    private int mInPlayId = 0;
    private boolean mInPlayStop = false;
    private final Object m_lock = new Object();
    /**
     * Raised by stop(); a start that sees a changed value discards its new stream, so starts that
     * were in flight when stop() ran do not survive it.
     */
    private volatile int m_lastStoppingId = 0;
    private final SoundPool m_soundPool;
    private final Stream[] m_streams = new Stream[STREAMS];
    private volatile boolean m_isSuspended = false;

    public StreamManager() {
      int i = 0;
      this.m_executor = ZUtils.executor(STREAMS,1);
      // Up to 18 simultaneous streams on the music stream.
      this.m_soundPool = new SoundPool(STREAMS, AudioManager.STREAM_MUSIC, 0);
      while (true) {
        if (i >= STREAMS) {
          return;
        }
        this.m_streams[i] = new Stream();
        i++;
      }
    }

    /**
     * Returns the first free slot at once. When every slot is busy it prefers the non-looping slot
     * with the smallest stream id, and takes the smallest id overall only when all slots loop.
     * Example: busy ids 5 (looping), 7 and 9 give slot 7.
     */
    private Stream getOldestUsedStream() {
      Stream oldestStream = this.m_streams[0];
      Stream oldestNonLooping = null;
      Stream[] streams = this.m_streams;
      int count = streams.length;
      for (int i = 0; i < count; i++) {
        Stream stream = streams[i];
        if (stream.androidStream == Integer.MIN_VALUE) {
          return stream;
        }
        if ((!stream.loop) && ((oldestNonLooping == null) || (oldestNonLooping.androidStream > stream.androidStream))) {
          oldestNonLooping = stream;
        }
        if (oldestStream.androidStream > stream.androidStream) {
          oldestStream = stream;
        }
      }
      if (oldestNonLooping != null) {
        oldestStream = oldestNonLooping;
      }
      return oldestStream;
    }

    /**
     * One sample can occupy several slots, so every occupied slot that matches is returned.
     */
    private List<Stream> getStreamsForSound(int soundId) {
      ArrayList<Stream> result = new ArrayList<Stream>();
      Stream[] streams = this.m_streams;
      int count = streams.length;
      for (int j = 0; ; j++) {
        if (j >= count) {
          return result;
        }
        Stream stream = streams[j];
        if ((stream.androidStream != Integer.MIN_VALUE) && (stream.soundID == soundId)) {
          result.add(stream);
        }
      }
    }

    /**
     * Each call consumes at most one queue entry, so callers schedule one call per entry. While
     * suspended it returns before polling, which leaves the entry queued for resumeDeferred.
     */
    private void playDeferred() {
      this.m_executor.execute(new Runnable() {
        public void run() {
          DeferredSoundInfo info;
          int streamId;
          int lastStoppingId;
          // SoundPool loops forever with -1
          int loopForever = -1;

          synchronized (m_lock) {
            if (m_isSuspended) {
              return;
            }
            info = m_deferredSounds.poll();
            // The stop counter is read in the same lock as the poll so the code after play can
            // tell whether stop() ran in between.
            lastStoppingId = m_lastStoppingId;
          }

          if (info == null) {
            return;
          }

          // play runs outside the lock, so this marks the sample as mid-start for stop(int,int) to
          // flag.
          synchronized (m_lock) {
            mInPlayId = info.soundId;
            mInPlayStop = false;
          }

          // A return of 0 means no stream started, and then nothing is stored in a slot.
          streamId = m_soundPool.play(info.soundId, info.volume, info.volume, 0, info.loop ? loopForever : 0, 1.0F);
          if (streamId != 0) {
            // a stop for this sound may have arrived while it was being started
            synchronized (m_lock) {
              if (mInPlayStop) {
                m_soundPool.stop(streamId);
                mInPlayStop = false;
                mInPlayId = -1;
                return;
              }
            }

            synchronized (m_lock) {
              // stop() ran after the snapshot, so this stream is stopped instead of being kept.
              if (lastStoppingId != m_lastStoppingId) {
                m_soundPool.stop(streamId);
              } else {
                // When all 18 slots are busy, the chosen slot's running stream is stopped to make
                // room for the new one.
                Stream stream = getOldestUsedStream();
                if (stream.androidStream != Integer.MIN_VALUE) {
                  m_soundPool.stop(stream.androidStream);
                }
                stream.androidStream = streamId;
                stream.soundID = info.soundId;
                stream.loop = info.loop;
              }
            }
          }
        }
      });
    }

    // keeps only the looping sounds queued and replays them
    private void resumeDeferred()
    {
      // Makes one pass over the queue, bounded by its starting size: looping entries go back on
      // the tail and others are dropped. It then schedules one start per kept entry. Example: [a
      // looping, b, c looping] becomes [a, c] with two starts.
      int count = this.m_deferredSounds.size();
      int loopingSounds = 0;
      DeferredSoundInfo info;
      int i;
      while (true) {
        if (count <= 0) {
          for (i = 0; i < loopingSounds; i++) {
            playDeferred();
          }
          return;
        } else {
          count--;
          info = this.m_deferredSounds.poll();
          if (!info.loop) {
            continue;
          } else {
            this.m_deferredSounds.offer(info);
            loopingSounds++;
          }
        }
      }
    }

    /**
     * Returns the pool sample id that later play, setVolume and stop calls use.
     */
    public int load(AssetFileDescriptor descriptor) {
      return this.m_soundPool.load(descriptor, 0);
    }

    /**
     * A loop of -1 or above 0 makes the sound loop forever; any other value plays it once. When
     * the queue already holds 18 requests, the oldest is dropped.
     */
    public void play(int soundId, float volume, int loop) {
      synchronized (m_lock) {
        if (m_deferredSounds.size() == STREAMS) {
          m_deferredSounds.poll();
        }
        m_deferredSounds.add(new DeferredSoundInfo(soundId, (loop > 0) || (loop == -1), volume));
      }
      playDeferred();
    }

    /**
     * autoResume restarts the streams the pool paused, and resumeDeferred replays only the queued
     * looping requests.
     */
    public void resume() {
      synchronized (m_lock) {
        if (m_isSuspended) {
          m_isSuspended = false;
          this.m_soundPool.autoResume();
          resumeDeferred();
        }
      }
    }

    /**
     * Changes both the running streams of the sample and its queued requests, so a pending start
     * uses the new volume.
     */
    public void setVolume(int soundId, float volume) {
      synchronized (this.m_lock) {
        Iterator<Stream> streamIter = getStreamsForSound(soundId).iterator();
        Stream stream;
        while (streamIter.hasNext()) {
          stream = streamIter.next();
          this.m_soundPool.setVolume(stream.androidStream, volume, volume);
        }
        Iterator<DeferredSoundInfo> deferredIter = this.m_deferredSounds.iterator();
        while (deferredIter.hasNext()) {
          DeferredSoundInfo deferred = deferredIter.next();
          if (deferred.soundId == soundId) {
            deferred.volume = volume;
          }
        }
      }
    }

    /**
     * Frees every occupied slot, empties the queue and raises the stop counter for starts still in
     * flight.
     */
    public void stop() {
      synchronized (this.m_lock) {
        Stream[] streams = this.m_streams;
        int count = streams.length;
        for (int j = 0; ; j++) {
          if (j >= count) {
            this.m_deferredSounds.clear();
            this.m_lastStoppingId = (1 + this.m_lastStoppingId);
            return;
          }
          Stream stream = streams[j];
          if (stream.androidStream != Integer.MIN_VALUE) {
            this.m_soundPool.stop(stream.androidStream);
            stream.reset();
          }
        }
      }
    }

    /**
     * Stops up to loops streams of the sample, lowest stream ids first, and then removes what
     * remains of the count from its queued requests. A negative loops never reaches 0 while
     * counting down, so it removes every match. A loops of 0 removes nothing but still flags a
     * sample that is being started.
     */
    public void stop(int soundId, int loops)
    {
      synchronized (this.m_lock) {
        if(soundId == mInPlayId) {
          mInPlayStop = true;
        }

        List<Stream> soundStreams = getStreamsForSound(soundId);
        Collections.sort(soundStreams, new Comparator<Stream>() {
          @Override
          public int compare(Stream object1, Stream object2) {
            return Integer.signum(object1.androidStream - object2.androidStream);
          }
        });

        for (final Stream stream : soundStreams) {
          if (loops == 0) {
            break;
          }
          loops--;
          m_soundPool.stop(stream.androidStream);
          stream.reset();
        }

        Iterator<DeferredSoundInfo> deferredIter = m_deferredSounds.iterator();
        while (deferredIter.hasNext() && (loops != 0)) {
          if (deferredIter.next().soundId == soundId) {
            deferredIter.remove();
            loops--;
          }
        }
      }
    }

    /**
     * autoPause pauses every active stream; queued entries wait because playDeferred checks the
     * flag.
     */
    public void suspend() {
      synchronized (m_lock) {
        if (m_isSuspended) {
          return;
        }
        m_isSuspended = true;
        this.m_soundPool.autoPause();
      }
    }
  }

  /**
   * Sets both the pool's stream limit and the queue and slot counts.
   */
  private static final int STREAMS = 18;
  private static final String TAG = "ZSoundPlayer";
  /**
   * Set by suspend/resume; audio plays only when this and suspendedByCall are both false.
   */
  volatile boolean manualSuspended;
  private ZMusicPlayer musicPlayer;
  /**
   * Keyed by caller id; duplicate ids are ignored by load.
   */
  private Map<Integer, SoundInfo> sounds;
  private StreamManager streamManager;
  volatile boolean suspendedByCall;
  private AssetManager assets;

  public ZSoundPlayer(AssetManager assets) {
    this.musicPlayer = null;
    this.sounds = new TreeMap<Integer, SoundInfo>();
    this.streamManager = new StreamManager();
    this.manualSuspended = false;
    this.suspendedByCall = false;
    this.assets = assets;
  }

  /**
   * Exceptions from starting music are ignored so the effects still resume.
   */
  private void internalResume() {
    this.streamManager.resume();
    try {
      if (this.musicPlayer != null) {
        this.musicPlayer.start();
      }
    }
    catch (Exception e) {
    }
    ZLog.i("ZSoundPlayer", "successful resumed");
  }

  private void internalSuspend() {
    this.streamManager.suspend();
    try {
      if (this.musicPlayer != null) {
        this.musicPlayer.pause();
      }
    }
    catch (Exception e) {
    }
    ZLog.i("ZSoundPlayer", "successful suspended");
  }

  /**
   * Resumes only when the call caused the suspension and no manual suspend is pending; the call
   * flag is cleared either way.
   */
  public synchronized void callFinished() {
    ZLog.i("ZSoundPlayer", "callFinished");
    if ((!this.manualSuspended) && (this.suspendedByCall)) {
      internalResume();
    }
    this.suspendedByCall = false;
  }

  /**
   * Pauses only if nothing had suspended audio yet; otherwise it just records the call.
   */
  public synchronized void callStarted() {
    ZLog.i("ZSoundPlayer", "callStarted");
    if ((!this.manualSuspended) && (!this.suspendedByCall)) {
      internalSuspend();
    }
    this.suspendedByCall = true;
  }

  public float getMusicVolume() {
    return ZMusicPlayer.getVolume();
  }

  /**
   * An id already present is ignored, and a type other than 0, 1 or 2 stores nothing. If opening
   * or loading the asset throws, no entry is stored, so later play calls for that id do nothing.
   */
  public void load(final int id, int type, String path) {
    if (!this.sounds.containsKey(id)) {
      switch (type) {
        case SoundInfo.SOUND:
        case SoundInfo.SPEECH:
          AssetFileDescriptor descriptor = null;
          try{
            descriptor = this.assets.openFd(path);
            this.sounds.put(id, new SoundInfo(this.streamManager.load(descriptor), type, path));
            descriptor.close();
          }catch (Exception e){
            if (descriptor != null){
              try{
                descriptor.close();
              }catch (IOException closeError){
                closeError.printStackTrace();
              }
            }
            e.printStackTrace();
          }
          break;
        case SoundInfo.MUSIC:
          this.sounds.put(id, new SoundInfo(0, type, path));
          break;
      }

    }
  }

  /**
   * Returns the id unchanged.
   */
  public int loadState(int id) {
    return id;
  }

  /**
   * Only one music player exists. While it is set, a music play call does nothing, even for
   * another id. A loop below 1 becomes Integer.MAX_VALUE. While suspended the player is created
   * but not started, and internalResume starts it later.
   */
  public void play(int soundId, int loop, float volume) {
    final SoundInfo soundInfo = this.sounds.get(Integer.valueOf(soundId));
    if (soundInfo != null) {
      switch (soundInfo.type) {
        case SoundInfo.SOUND:
        case SoundInfo.SPEECH:
          this.streamManager.play(soundInfo.soundId, volume, loop);
          break;
        case SoundInfo.MUSIC:
          try {
            if (this.musicPlayer == null) {
              this.musicPlayer = new ZMusicPlayer(soundInfo.path, this.assets.openFd(soundInfo.path));
              int loopCount = loop < 1 ? Integer.MAX_VALUE: loop;
              this.musicPlayer.setLoopCount(loopCount);
              if ((!this.manualSuspended) && (!this.suspendedByCall)) {
                this.musicPlayer.start();
              }
            }
          }
          catch (Exception e){
            ZLog.e("ZSoundPlayer", "Can't play music: " + soundInfo.path, e);
          }
          break;
      }
    }
  }

  /**
   * Resumes only if audio was suspended manually and no call is active; the manual flag is cleared
   * either way.
   */
  public synchronized void resume() {
    if ((this.manualSuspended) && (!this.suspendedByCall)) {
      internalResume();
    }
    else {
      ZLog.i("ZSoundPlayer", "already resumed");
    }
    this.manualSuspended = false;
  }

  public void setMusicVolume(float volume) {
    if (this.musicPlayer != null){
      this.musicPlayer.setVolume(volume);
    }
  }

  /**
   * For a music id this sets the volume of whichever music is currently playing.
   */
  public void setVolume(int soundId, float volume) {
    SoundInfo soundInfo = this.sounds.get(Integer.valueOf(soundId));
    if (soundInfo != null) {
      switch (soundInfo.type) {
        case SoundInfo.SOUND:
        case SoundInfo.SPEECH:
          this.streamManager.setVolume(this.sounds.get(Integer.valueOf(soundId)).soundId, volume);
          break;
        case SoundInfo.MUSIC:
          setMusicVolume(volume);
          break;
      }
    }
  }

  /**
   * A music id stops the current music player, whichever id started it.
   */
  public void stop(int soundId, int loops) {
    final SoundInfo soundInfo = this.sounds.get(Integer.valueOf(soundId));
    if (soundInfo != null) {
      switch (soundInfo.type) {
        case SoundInfo.SOUND:
        case SoundInfo.SPEECH:
          this.streamManager.stop(this.sounds.get(Integer.valueOf(soundId)).soundId, loops);
          break;
        case SoundInfo.MUSIC:
          stopMusic();
          break;
      }
    }
  }

  public void stopAllEffects() {
    this.streamManager.stop();
  }

  public void stopAllSounds() {
    stopMusic();
    stopAllEffects();
  }

  /**
   * Closing and clearing the player lets the next music play create a new one.
   */
  public void stopMusic() {
    if (this.musicPlayer != null) {
      this.musicPlayer.stop();
      this.musicPlayer.close();
      this.musicPlayer = null;
    }
  }

  /**
   * Pauses only if nothing had suspended audio yet; the manual flag is set either way.
   */
  public synchronized void suspend() {
    if ((!this.manualSuspended) && (!this.suspendedByCall)) {
      internalSuspend();
    }
    else {
      ZLog.i("ZSoundPlayer", "already suspended");
    }
    this.manualSuspended = true;
  }
}
