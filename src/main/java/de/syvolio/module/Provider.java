/*
 * Generic factory that builds a T from a Context and lists the Provider classes it depends on.
 */
package de.syvolio.module;

import android.content.Context;

import java.util.List;

public interface Provider<T> {
    T provide(Context context);

    List<Class<? extends Provider<?>>> dependencies();
}
