package com.zenbefen.android.util;

/**
 * Calls a static method by name. A missing class or method gives null.
 */
public class ReflectUtil {

    /**
     * Invoked with a null target, so only public static methods work. Any exception, including one
     * thrown by the method itself, gives null, and so does a void method.
     */
    public static Object invoke(String className, String method, Class[] types, Object... args) {
        try {
            return Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
