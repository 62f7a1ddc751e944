/*
 * Static helpers that turn a string, an array, a list or a set into a read-only set of strings.
 */
package com.dorvolio.live.tools;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Set of helper functions converting objects to String sets.
 *
 */
public class StringSets {

    /**
     * Dispatches on the runtime type. Null, primitive arrays such as int[], and other collection
     * types such as a Queue all yield an empty set.
     */
    public static Set<String> asStringSet(Object obj) {
        Set<String> res;

        if (obj instanceof String) {
            res = Collections.singleton((String) obj);
        } else if (obj instanceof Object[]) {
            res = toStringSet(Arrays.asList((Object[]) obj));
        } else if (obj instanceof List) {
            res = toStringSet((List<?>) obj);
        } else if (obj instanceof Set) {
            res = toStringSet((Set<?>) obj);
        } else {
            res = Collections.emptySet();
        }

        return res;
    }

    /**
     * Skips null elements and merges elements whose toString values are equal, keeping the order
     * they first appear in. So [1, null, "1"] gives {"1"}. The result cannot be modified.
     */
    public static Set<String> toStringSet(Collection<?> collection) {
        Set<String> res = new LinkedHashSet<String>();
        for (Object object : collection) {
            if (object != null) res.add(object.toString());
        }
        return Collections.unmodifiableSet(res);
    }

}
