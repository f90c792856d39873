package app.diagram.export;

import java.util.HashSet;
import java.util.Set;

import common.text.StringUtil;

/**
 * Collects the child model references found in a diagram’s "Child" array, split
 * into addresses and normalized names.
 */
class ChildAddressCollector {

    private final Set<String> childAddresses = new HashSet<>();
    private final Set<String> childNames = new HashSet<>();

    public void addChildAddress(String address) {
        childAddresses.add(address);
    }

    /**
     * Names are stored normalized, so duplicates are judged after normalization.
     */
    public void addChildName(String name) {
        childNames.add(StringUtil.normalize(name));
    }

    /**
     * Both arrays follow HashSet order, not the order of the "Child" array.
     */
    public String[] getChildAddresses() {
        return childAddresses.toArray(new String[0]);
    }

    public String[] getChildNames() {
        return childNames.toArray(new String[0]);
    }

}
