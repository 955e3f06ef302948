/*
 * Finds a method by name and parameter types on an object's class or its superclasses, and allows
 * calling it even when it is private.
 */
package com.ll.fishreader.utils;

import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public class ReflectUtil {
    /** A method of the object's class or one of its superclasses, made accessible; null if none. */
    public static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        // Walks from the runtime class up to Object; getDeclaredMethod sees only each class's own
        // methods, so the nearest declaration wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                // The first match ends the search; every class without one throws
                // NoSuchMethodException and the walk moves up.
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
