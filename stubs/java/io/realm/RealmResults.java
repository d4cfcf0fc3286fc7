// Stand-in for Realm Java's io.realm.RealmResults: a snapshot list of stored objects found by a query.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    RealmResults(Collection<E> items) {
        super(items);
    }

    /** Returns a sorted copy; this list keeps its order. */
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> byField = (a, b) -> Store.compare(Store.values(a, fieldName).get(0), Store.values(b, fieldName).get(0));
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        return sorted;
    }

    /** Removes every listed object from the store and empties this list. */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (E item : this) {
            Store.remove(item);
        }
        clear();
        return any;
    }
}
