/*
 * Runs an action while a managed resource is open, closing it even if the action throws.
 */
package de.syvolio.resource;

import de.syvolio.provider.ResultProvider;
import kotlin.Unit;

public final class ResourceUtils {

    public static void use(ManagedResource managedResource, ResultProvider<Unit> action) {
        managedResource.open();
        try {
            action.provide();
        } finally {
            managedResource.close();
        }
    }

}
