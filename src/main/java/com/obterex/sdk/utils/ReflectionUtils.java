/*
 * Looks up a public method, inherited ones included, by name and parameter types and invokes it.
 * Static methods are found on a class given by name, and instance methods on the target's runtime
 * class.
 */
package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls public methods by name. A null paramTypes means a method without parameters.
 */
public class ReflectionUtils {

    public static Object invokeStaticMethod(String className, String methodName,
                                            Class[] paramTypes, Object... args)
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        Method method = clazz.getMethod(methodName, paramTypes == null ? new Class[0] : paramTypes);
        // An exception thrown by the called method arrives wrapped in InvocationTargetException;
        // args must match paramTypes in count and type.
        return method.invoke(null, args);
    }

    public static Object invokeInstanceMethod(Object target, String methodName,
                                              Class[] paramTypes, Object... args)
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Method method = target.getClass().getMethod(methodName,
                paramTypes == null ? new Class[0] : paramTypes);
        return method.invoke(target, args);
    }
}
