// Stand-in for Realm Java's io.realm.RealmList: a plain list, used for model fields and as a free list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {

    public RealmList() {
    }
}
