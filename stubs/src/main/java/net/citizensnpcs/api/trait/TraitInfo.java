// Stand-in of the Citizens API's TraitInfo: a trait class and its name, for the trait factory.
package net.citizensnpcs.api.trait;

public final class TraitInfo {
    private final Class<? extends Trait> traitClass;
    private String name;

    private TraitInfo(Class<? extends Trait> traitClass) {
        this.traitClass = traitClass;
    }

    public static TraitInfo create(Class<? extends Trait> traitClass) {
        return new TraitInfo(traitClass);
    }

    public TraitInfo withName(String name) {
        this.name = name;
        return this;
    }

    public String getTraitName() {
        return name;
    }

    public Class<? extends Trait> getTraitClass() {
        return traitClass;
    }
}
