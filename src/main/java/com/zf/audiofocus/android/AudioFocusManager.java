/*
 * Tracks audio focus for the native object identified by m_nativeInstance and reports each state
 * change to native code on the GL thread, passing the State ordinal. A focus request runs from a
 * Timer task that retries every m_requestingPeriod ms while the state is REQUESTING_FOCUS and is
 * cancelled once the system grants focus. System focus callbacks, timer runs and the public
 * methods other than cleanup take m_lock before touching state. Callers start with
 * keepRequestFocus, may tune the retry with setRequestingPeriod, and end with abandonFocus and
 * cleanup.
 */
package com.zf.audiofocus.android;

import android.content.Context;
import android.media.AudioManager;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.threads.IThreadManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

public class AudioFocusManager {

    /**
     * The ordinals are sent to native code, so reordering these constants changes what the native
     * side receives.
     */
    public enum State {
        NO_FOCUS,
        REQUESTING_FOCUS,
        HAS_FOCUS,
        NO_FOCUS_TRANSIENT,
        NO_FOCUS_TRANSIENT_CAN_DUCK
    }

    /**
     * Records what started a request; keepRequestFocus accepts each type only from one matching
     * state.
     */
    enum RequestType {
        MANUAL,
        AFTER_LOSS,
        AFTER_INTERVAL_CHANGING
    }

    private final static String TAG = "AudioFocusManager";

    /**
     * Guards m_state, m_requestingTask and m_requestingPeriod, which the focus listener, the timer
     * thread and callers all touch.
     */
    private final Object m_lock = new Object();
    private long m_nativeInstance;
    private AudioManager m_audioManager;
    private AudioManager.OnAudioFocusChangeListener m_listener;
    private State m_state;
    private Timer m_timer;
    private int m_requestingPeriod;
    private TimerTask m_requestingTask;

    /**
     * Needs ServiceLocator to already hold the activity, and registers on the event bus straight
     * away.
     */
    public AudioFocusManager(long nativeInstance) {
        m_nativeInstance = nativeInstance;
        ServiceLocator.instance().getEventBus().register(this);
        m_audioManager = (AudioManager) ServiceLocator.instance()
                .getActivity().getSystemService(Context.AUDIO_SERVICE);
        m_listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                synchronized (m_lock) {
                    // This method can be called whenever without any notices (for ex., inside a call),
                    // that's why we should back to this method and refresh state of focus.
                    AudioFocusManager.this.onFocusChange(focusChange);
                }
            }
        };
        m_state = State.NO_FOCUS;
        m_requestingPeriod = 0;
    }

    /**
     * Holds back while other music is playing, so a periodic task keeps polling until that music
     * stops.
     */
    private boolean canRequestFocus() {
        return m_state == State.REQUESTING_FOCUS && !m_audioManager.isMusicActive();
    }

    /**
     * MANUAL is accepted only from NO_FOCUS, AFTER_LOSS only from HAS_FOCUS and
     * AFTER_INTERVAL_CHANGING only from REQUESTING_FOCUS, and anything else is ignored, so
     * repeated manual calls do not stack tasks. With a period of 500, an AFTER_LOSS trigger tries
     * first at 500 ms and then every 500 ms.
     */
    private void keepRequestFocus(RequestType type) {
        boolean requestAfterLoss = type == RequestType.AFTER_LOSS &&
                m_state == State.HAS_FOCUS;
        boolean requestAfterIntervalChanging = type == RequestType.AFTER_INTERVAL_CHANGING &&
                m_state == State.REQUESTING_FOCUS;
        boolean manualRequest = type == RequestType.MANUAL && m_state == State.NO_FOCUS;

        if (requestAfterLoss || manualRequest || requestAfterIntervalChanging) {
            setState(State.REQUESTING_FOCUS);
            m_requestingTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (m_lock) {
                        tryRequestFocus();
                    }
                }
            };
            if (m_timer == null) {
                m_timer = new Timer();
            }
            // A manual start tries at once; the other triggers wait one full period first. Until
            // setRequestingPeriod gives a period above 0 there is one try and no polling.
            int delay = manualRequest ? 0 : m_requestingPeriod;
            if (m_requestingPeriod > 0) {
                m_timer.schedule(m_requestingTask, delay, m_requestingPeriod);
            } else {
                m_timer.schedule(m_requestingTask, delay);
            }
        }
    }

    /**
     * Only these four codes change anything, and a transient loss does not start a new request.
     */
    private void onFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                setState(State.HAS_FOCUS);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // We always request former focus...
                keepRequestFocus(RequestType.AFTER_LOSS);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                setState(State.NO_FOCUS_TRANSIENT);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                setState(State.NO_FOCUS_TRANSIENT_CAN_DUCK);
                break;
        }
    }

    private native void onStateChanged(long instance, int state);
    
    /**
     * Reports only real changes. The Runnable passes the state it was given, so the GL thread gets
     * the value at the time of the change even if m_state moves on, but it reads m_nativeInstance
     * when it runs, after cleanup may have set it to 0.
     */
    private void setState(final State state) {
        if (m_state != state) {
            m_state = state;
            ZLog.taggedInfo(TAG, "Audio focus state changed: " + m_state);
            IThreadManager threadManager = ServiceLocator.instance().get(IThreadManager.class);
            if (threadManager == null) {
                ZLog.taggedError(TAG, "Couldn't report about new state: thread manager is absent.");
            } else {
                threadManager.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onStateChanged(m_nativeInstance, state.ordinal());
                    }
                });
            }
        }
    }

    /**
     * Marks the state as REQUESTING_FOCUS first. On any result other than FAILED it cancels the
     * periodic task and moves to HAS_FOCUS; on failure the task stays scheduled for the next
     * period.
     */
    private boolean tryRequestFocus() {
        setState(State.REQUESTING_FOCUS);
        boolean resultOfRequest = false;
        if (canRequestFocus()) {
            int result = m_audioManager.requestAudioFocus(m_listener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                resultOfRequest = true;
                if (m_requestingTask != null) {
                    m_requestingTask.cancel();
                    m_requestingTask = null;
                }
                setState(State.HAS_FOCUS);
            }
        }
        return resultOfRequest;
    }

    /**
     * Focus is handed back to the system only from a state that holds or has briefly lost it,
     * while a pending request is just cancelled; every path ends in NO_FOCUS.
     */
    public void abandonFocus() {
        synchronized (m_lock) {
            switch (m_state) {
                case HAS_FOCUS:
                case NO_FOCUS_TRANSIENT:
                case NO_FOCUS_TRANSIENT_CAN_DUCK:
                    m_audioManager.abandonAudioFocus(m_listener);
                    break;
                case REQUESTING_FOCUS:
                    m_requestingTask.cancel();
                    m_requestingTask = null;
                    break;
                default:
                    break;
            }
            setState(State.NO_FOCUS);
        }
    }

    /**
     * Cancelling the Timer drops every scheduled task, and a later keepRequestFocus would create a
     * new Timer.
     */
    public void cleanup() {
        m_nativeInstance = 0;
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        ServiceLocator.instance().getEventBus().unregister(this);
    }

    public State getState() {
        synchronized (m_lock) {
            return m_state;
        }
    }

    /**
     * Gives the same ordinal that onStateChanged sends to native code.
     */
    public int getStateOrdinal() {
        return getState().ordinal();
    }

    @Subscribe
    public void onActivityDestroy(GameActivityOnDestroyCalled event)
    {
        ServiceLocator.instance().getEventBus().unregister(this);
    }

    public void keepRequestFocus() {
        synchronized (m_lock) {
            keepRequestFocus(RequestType.MANUAL);
        }
    }

    /**
     * The period is in milliseconds. While a request is pending, the current task is cancelled and
     * rescheduled, so the next try waits one full new period; otherwise the value is only stored
     * for the next request.
     */
    public void setRequestingPeriod(int requestingPeriod) {
        synchronized (m_lock) {
            m_requestingPeriod = requestingPeriod;
            if (m_state == State.REQUESTING_FOCUS) {
                m_requestingTask.cancel();
                keepRequestFocus(RequestType.AFTER_INTERVAL_CHANGING);
            }
        }
    }
}
