/*
 * Holds one process-wide registry that maps a class object to a single instance, plus the current
 * Activity and an application Context, so other classes can look them up without being handed
 * references. Callers register objects with set and fetch them with get. The Android-facing
 * classes read the activity and context from here. setActivity also fills in the context the first
 * time, so calling it early is enough, and cleanup drops everything at once.
 */
package com.zf3.core;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ServiceLocator {
    //--------------------------------------------------
    // Static
    //--------------------------------------------------

    private static final ServiceLocator m_instance = new ServiceLocator();

    //--------------------------------------------------
    // Members
    //--------------------------------------------------

    private final Map<Class, Object> m_instances = new HashMap<>();
    private Activity m_activity = null;
    private Context m_globalContext = null;

    //--------------------------------------------------
    // Private methods
    //--------------------------------------------------

    private ServiceLocator() {
    }

    //--------------------------------------------------
    // Public methods
    //--------------------------------------------------

    public static ServiceLocator instance() {
        return m_instance;
    }

    public void cleanup() {
        m_instances.clear();
        m_activity = null;
        m_globalContext = null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> classInfo) {
        // Lookup is by exact key. An object stored through set(instance) is keyed by its runtime
        // class, so asking for an interface or superclass returns null unless it was registered
        // under that key with set(Class, T).
        return classInfo.cast(m_instances.get(classInfo));
    }

    public Activity getActivity() {
        return m_activity;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public Context getGlobalContext() {
        return m_globalContext;
    }

    public <T> void set(Class<T> classInfo, T instance) {
        if (classInfo != null) {
            m_instances.put(classInfo, instance);
        }
    }

    public <T> void set(T instance) {
        // The key is the concrete runtime class of instance, not T. A null instance throws a
        // NullPointerException here, while the two-argument overload accepts a null value.
        m_instances.put(instance.getClass(), instance);
    }

    public void setActivity(Activity activity) {
        m_activity = activity;
        // The application context is taken only when none is set yet, so an explicit
        // setGlobalContext is never overwritten by a later activity. Passing null clears only the
        // activity.
        if (m_globalContext == null && activity != null) {
            m_globalContext = activity.getApplicationContext();
        }
    }

    public void setGlobalContext(Context globalContext) {
        m_globalContext = globalContext;
    }
}
