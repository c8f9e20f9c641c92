// Stand-in of the Citizens API's TraitFactory: registered traits, created on demand.
package net.citizensnpcs.api.trait;

import java.util.LinkedHashMap;
import java.util.Map;

public class TraitFactory {
    private final Map<Class<? extends Trait>, TraitInfo> registered = new LinkedHashMap<>();

    public void registerTrait(TraitInfo info) {
        registered.put(info.getTraitClass(), info);
    }

    public <T extends Trait> T getTrait(Class<T> clazz) {
        // An unregistered trait class throws here, whereas the Citizens trait factory returns
        // null.
        if (!registered.containsKey(clazz)) {
            throw new IllegalStateException("Trait " + clazz.getName() + " is not registered");
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create trait " + clazz.getName(), ex);
        }
    }
}
