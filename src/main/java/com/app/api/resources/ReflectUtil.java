/*
 * Calls a public method by name and parameter types through reflection, discarding its return
 * value and logging rather than throwing any lookup or invocation failure.
 */
package com.app.api.resources;

import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * 调用方法
     */
    public static void invokeMethod(Class<?> cls, Object obj, String methodStr,
            Class<?>[] paramsType, Object... params) {
        try {
            Method nameMethod = cls.getMethod(methodStr, paramsType);
            nameMethod.setAccessible(true);
            try {
                // Pass null as obj for a static method.
                nameMethod.invoke(obj, params);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
