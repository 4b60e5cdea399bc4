package com.wellaza.sdk.core.util;

import java.lang.reflect.Method;

/** Calls optional libraries by name, so the SDK runs without them. */
public class ReflectUtil {

    private static String TAG = "ddOneSDK--" + ReflectUtil.class.getSimpleName();

    /**
     * Calls a public static method. A missing class or method, or one that throws, is logged and
     * gives null.
     */
    public static Object invokeFunction(String className, String methodName, Class[] types, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            LogUtil.e(TAG, "invokeFunction " + className + "." + methodName + ": " + e);
        } catch (LinkageError e) {
            LogUtil.e(TAG, "invokeFunction " + className + "." + methodName + ": " + e);
        }
        return null;
    }
}
