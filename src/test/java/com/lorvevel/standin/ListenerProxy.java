/*
 * Builds a dynamic-proxy listener for any interface that passes every interface call to one
 * callback as its method name and arguments. This lets a test record calls without implementing
 * each method.
 */
package com.lorvevel.standin;

import java.lang.reflect.Proxy;
import java.util.function.BiConsumer;

/** Test helper: a listener of any interface that hands each call (method name, arguments) to one callback. */
public final class ListenerProxy {
    private ListenerProxy() {
    }

    public static <T> T of(Class<T> type, BiConsumer<String, Object[]> onCall) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods never reach the callback: equals compares by identity, hashCode
                // is always 0, and toString gives the interface's simple name.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            // A call with no arguments passes an empty array instead of null. The proxy always
            // returns null, so it suits only void or reference-returning methods; a primitive
            // return type would fail on unboxing null.
            onCall.accept(method.getName(), args == null ? new Object[0] : args);
            return null;
        }));
    }
}
