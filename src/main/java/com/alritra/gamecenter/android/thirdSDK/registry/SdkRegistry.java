package com.alritra.gamecenter.android.thirdSDK.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * SDKs of one kind under the names they answer to, in the order they were registered.
 */
public class SdkRegistry<T> {

    private final LinkedHashMap<String, T> sdks = new LinkedHashMap<>();

    public synchronized void register(String name, T sdk) {
        // Registering a name again replaces its SDK but keeps the name in its first position.
        sdks.put(name, sdk);
    }

    public synchronized T getSdk(String name) {
        return sdks.get(name);
    }

    public synchronized List<T> getSdkList() {
        // Copied under the lock, so callers may iterate over it while others register.
        return new ArrayList<>(sdks.values());
    }

    public synchronized List<String> getNames() {
        return new ArrayList<>(sdks.keySet());
    }
}
