package net.nordedex;

import java.lang.reflect.Field;

import net.nordedex.schema.Schema_;

/**
 * Drops the app-wide ProfileStore_ and Schema_, so that each test builds them on its own context.
 */
public final class Singletons {

    private Singletons() {
    }

    public static void reset() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{ProfileStore_.class, Schema_.class}) {
            Field instance = type.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
