/*
 * Calls a public method by class and method name through reflection, turning any failure into
 * IllegalStateException. Also converts a loosely typed value to int.
 */
package com.dorviria.cn.offlinesdk.utils;

/**
 * 说明：反射调用辅助方法，失败时抛出 IllegalStateException，交由调用方的 catch 处理
 */
public class ReflectHelper {
    public static Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object[] args) {
        // A null receiver works only for static methods; calling an instance method this way fails
        // and throws.
        return invokeMethod(className, methodName, null, paramTypes, args);
    }

    public static Object invokeMethod(String className, String methodName, Object receiver, Class[] paramTypes, Object[] args) {
        try {
            // getMethod finds only public methods, and paramTypes must match exactly, so int.class
            // and Integer.class are not interchangeable. An exception thrown by the target comes
            // back wrapped in InvocationTargetException, which is then wrapped again.
            return Class.forName(className).getMethod(methodName, paramTypes).invoke(receiver, args);
        } catch (Exception e) {
            throw new IllegalStateException("invoke " + className + "." + methodName + " failed, exception => " + e, e);
        }
    }

    /**
     * 说明：数字或数字字符串转换为 int，其他值为 -1
     */
    public static int objectToInt(Object obj) {
        if (obj instanceof Number) {
            // Fractions are truncated and large values wrap around: 3.9 gives 3.
            return ((Number) obj).intValue();
        }

        try {
            // " 42 " gives 42, while "4.2", null and any other type give -1, so a real -1 cannot
            // be told apart from failure.
            return (obj instanceof String) ? Integer.parseInt(((String) obj).trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
