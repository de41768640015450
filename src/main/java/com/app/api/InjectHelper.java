/*
 * Reflection helpers that read class annotations to get a content view id, layout ids and a page
 * label, and that fill annotated fields and listener methods from a view tree. Each source may be
 * an activity, a fragment, a view, either holder type, or (for fields only) a dialog. injectView
 * walks the runtime class and then each superclass, setting every _ViewInject field to the view
 * found by its id. injectEvents scans methods for annotations that are themselves marked with
 * _BaseEvent and attaches a dynamic proxy listener to each listed view. Exceptions are printed and
 * then skipped, so one bad field or event does not stop the rest.
 */
package com.app.api;

import android.view.View;

import com.app.api.dialog.BaseDialog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class InjectHelper {

    /**
     * Takes either a Class or an instance of the class, and returns -1 when no _ContentView is
     * present.
     */
    public static int getInjectContentView(Object injectedSource) {
        int contentViewId = -1;
        _ContentView contentView;
        Class<?> cls = null;
        if (injectedSource instanceof Class) {
            cls = (Class<?>) injectedSource;
            contentView = cls.getAnnotation(_ContentView.class);
        } else {
            cls = injectedSource.getClass();
            contentView = cls.getAnnotation(_ContentView.class);
        }
        if (contentView != null) {
            contentViewId = contentView.value();
        }
        return contentViewId;
    }

    public static int[] getInjectLayoutIds(Object injectedSource) {
        int[] ids = null;
        _LayoutId layoutId = null;
        _LayoutIds layoutIds = null;

        Class<?> cls = null;
        if (injectedSource instanceof Class) {
            cls = (Class<?>) injectedSource;
            layoutId = cls.getAnnotation(_LayoutId.class);
            if (layoutId == null) {
                layoutIds = cls.getAnnotation(_LayoutIds.class);
            }
        } else {
            cls = injectedSource.getClass();
            layoutId = cls.getAnnotation(_LayoutId.class);
            if (layoutId == null) {
                layoutIds = cls.getAnnotation(_LayoutIds.class);
            }
        }
        if (layoutId != null) {
            ids = new int[1];
            ids[0] = layoutId.value();
        } else if (layoutIds != null) {
            ids = layoutIds.value();
        }
        return ids;
    }

    public static String getPageName(Object injectedSource) {
        _PageName pageName;
        String pageIntr;
        Class<?> cls = null;
        if (injectedSource instanceof Class) {
            cls = (Class<?>) injectedSource;
            pageName = cls.getAnnotation(_PageName.class);
            pageIntr = injectedSource.toString();
        } else {
            cls = injectedSource.getClass();
            pageName = cls.getAnnotation(_PageName.class);
            pageIntr = injectedSource.getClass().toString();
        }
        if (pageName != null) {
            pageIntr = pageName.value() + "(" + pageIntr + ")";
        }

        return pageIntr;
    }

    /**
     * Only methods declared directly on the runtime class are scanned, not inherited ones, unlike
     * the superclass walk in injectView.
     */
    private static void injectEvents(Object injectedSource) {
        Class<?> handlerType = injectedSource.getClass();
        Method[] methods = handlerType.getDeclaredMethods();
        if (methods != null && methods.length > 0) {
            for (Method method : methods) {

                Annotation[] annotations = method.getAnnotations();
                if (annotations != null && annotations.length > 0) {
                    for (Annotation annotation : annotations) {
                        Class<?> annType = annotation.annotationType();
                        // The setter name, listener interface and callback name come from
                        // _BaseEvent on the annotation type. For _OnClick these are
                        // setOnClickListener, View.OnClickListener and onClick.
                        _BaseEvent baseEvent = annType.getAnnotation(_BaseEvent.class);
                        if (baseEvent != null) {

                            String listenerSetter = baseEvent.listenerSetter();
                            Class<?> listenerType = baseEvent.listenerType();
                            String methodName = baseEvent.methodName();

                            try {
                                // Each event annotation needs an int[] value(). Otherwise the
                                // lookup or the cast throws, and the catch skips that annotation.
                                Method valueMethod = annType.getDeclaredMethod("value");
                                valueMethod.setAccessible(true);
                                int[] viewIds = (int[]) valueMethod.invoke(annotation);

                                // One handler and one proxy are built per annotated method and
                                // shared by all of its view ids. The annotated method is
                                // registered under the listener callback's name.
                                WeakInvocationHandler invocationHandler = new WeakInvocationHandler(injectedSource);
                                invocationHandler.registerMethod(methodName, method);

                                Object listener = Proxy.newProxyInstance(
                                        listenerType.getClassLoader(),
                                        new Class<?>[]{listenerType},
                                        invocationHandler);

                                for (int viewId : viewIds) {
                                    View view = null;
                                    // The first matching source type decides where the view is
                                    // looked up. A source of any other type finds no view, so
                                    // nothing is bound.
                                    if (injectedSource instanceof BaseActivity) {
                                        view = ((BaseActivity) injectedSource).findViewById(viewId);
                                    } else if (injectedSource instanceof BaseFragment) {
                                        view = ((BaseFragment) injectedSource).findView(viewId);
                                    } else if (injectedSource instanceof View) {
                                        view = ((View) injectedSource).findViewById(viewId);
                                    } else if (injectedSource instanceof ViewHolderBase) {
                                        view = ((ViewHolderBase) injectedSource).getView().findViewById(viewId);
                                    } else if (injectedSource instanceof ItemViewHolder) {
                                        view = ((ItemViewHolder) injectedSource).getConvertView().findViewById(viewId);
                                    }

                                    if (view != null) {
                                        // getMethod finds only a public setter whose parameter
                                        // type is exactly listenerType. If it throws, the
                                        // remaining ids of this annotation are skipped, because
                                        // the try encloses the whole loop.
                                        Method setter = view.getClass().getMethod(listenerSetter, listenerType);
                                        setter.setAccessible(true);
                                        setter.invoke(view, listener);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

            }
        }
    }

    /**
     * Walks from the runtime class up through every superclass until getSuperclass returns null,
     * so annotated fields declared in base classes are filled too.
     */
    public static void injectView(Object handler) {

        try {
        Class<?> handlerType = handler.getClass();
        while (handlerType != null) {
            Field[] fields = handlerType.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    _ViewInject viewInject = field.getAnnotation(_ViewInject.class);
                    if (viewInject != null) {
                        // setAccessible lets private annotated fields be written.
                        field.setAccessible(true);
                        int viewId = viewInject.value();
                        try {
                            // A handler that matches none of these types leaves its field
                            // untouched. A missing view makes findViewById return null, and that
                            // null is stored.
                            if (handler instanceof BaseActivity) {
                                field.set(handler, ((BaseActivity) handler).findViewById(viewId));
                            } else if (handler instanceof BaseFragment) {
                                field.set(handler, ((BaseFragment) handler).findView(viewId));
                            } else if (handler instanceof View) {
                                field.set(handler, ((View) handler).findViewById(viewId));
                            } else if (handler instanceof ViewHolderBase) {
                                field.set(handler, ((ViewHolderBase) handler).getView().findViewById(viewId));
                            } else if (handler instanceof ItemViewHolder) {
                                field.set(handler, ((ItemViewHolder) handler).getConvertView().findViewById(viewId));
                            } else if (handler instanceof BaseDialog){
                                field.set(handler, ((BaseDialog)handler).findViewById(viewId));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            handlerType = handlerType.getSuperclass();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
