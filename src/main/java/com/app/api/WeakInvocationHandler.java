/*
 * Lets a proxy forward calls to a target held only weakly, so the proxy does not keep the target
 * alive. Methods are matched by name alone, through a map filled by registerMethod before calls
 * arrive. Because null comes back when nothing is invoked, proxied methods that return primitives
 * would fail to unbox it.
 */
package com.app.api;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 以弱引用持有目标对象，按方法名转发调用；目标被回收或方法未注册时返回 null
 */
public class WeakInvocationHandler implements InvocationHandler {

    private final HashMap<String, Method> methodMap = new HashMap<String, Method>(1);
    private WeakReference<Object> target;

    public WeakInvocationHandler(Object target) {
        this.target = new WeakReference<Object>(target);
    }

    public void registerMethod(String name, Method method) {
        // Overloads share a name, so registering a second one under the same name replaces the
        // first.
        methodMap.put(name, method);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {

        final Object targetObject = target.get();
        Object returnValue = null;
        if (targetObject != null) {
            String methodName = method.getName();
            final Method targetMethod = methodMap.get(methodName);

            if (targetMethod != null) {
                // Makes non-public methods callable. Exceptions thrown by the target come back
                // wrapped in InvocationTargetException.
                targetMethod.setAccessible(true);
                returnValue = targetMethod.invoke(targetObject, args);
            }
        }

        return returnValue;
    }
}
