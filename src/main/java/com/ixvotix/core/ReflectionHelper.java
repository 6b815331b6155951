/*
 * Invokes methods by name through reflection. MethodBuilder collects a method name, a target
 * instance or a static class, and typed arguments. execute then finds the method by walking from
 * that class up through its superclasses and invokes it. Lookup uses the exact classes given to
 * addParameter, not the runtime classes of the arguments.
 */
package com.ixvotix.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionHelper {
    /**
     * Only ClassNotFoundException gives false; other errors from loading propagate.
     */
    private static boolean classExists(String className) {
        boolean exists;
        try {
            Class.forName(className);
            exists = true;
        } catch (ClassNotFoundException e) {
            exists = false;
        }
        return exists;
    }

    //==============================================================================
// Builders
//==============================================================================

    public static class MethodBuilder {
        private Class<?> m_class;
        private List<Class<?>> m_parameterClasses;
        private List<Object> m_parameters;
        private boolean m_isStatic;

        private final Object m_instance;
        private final String m_methodName;

        /**
         * Has no instance, so the lookup class stays null until setStatic supplies one. Without
         * it, execute throws NoSuchMethodException.
         */
        public MethodBuilder(String methodName) {
            this(null, methodName);
        }

        public MethodBuilder(Object instance, String methodName) {
            m_instance = instance;
            m_methodName = methodName;
            m_parameterClasses = new ArrayList<>();
            m_parameters = new ArrayList<>();
            // The lookup starts at the instance's runtime class, so inherited non-public methods
            // are also found.
            m_class = (instance != null) ? instance.getClass() : null;
        }

        /**
         * parameterClass is the declared type used for lookup. For example, an Activity passed as
         * Context needs Context.class.
         */
        public <T> MethodBuilder addParameter(Class<T> parameterClass, T parameter) {
            m_parameterClasses.add(parameterClass);
            m_parameters.add(parameter);
            return this;
        }

        public Object execute() throws Exception {
            Class<?>[] paramClasses = m_parameterClasses.toArray(new Class[m_parameterClasses.size()]);
            Method m = getDeclaredMethodWithTraversal(m_class, m_methodName, paramClasses);
            // The lookup finds non-public methods too, so they are opened before the call.
            m.setAccessible(true);
            Object[] params = m_parameters.toArray();
            // For static calls the instance is ignored and null is passed as the receiver.
            return m_isStatic ? m.invoke(null, params) : m.invoke(m_instance, params);
        }

        /**
         * Sets both the static flag and the class, and overrides any class taken from an instance.
         */
        public MethodBuilder setStatic(Class<?> cls) {
            m_isStatic = true;
            m_class = cls;
            return this;
        }
    }

    /**
     * Returns the first match from the most derived class upwards. If no class declares it, the
     * exception is thrown without a message.
     */
    private static Method getDeclaredMethodWithTraversal(Class<?> c, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        while (c != null) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }
}
