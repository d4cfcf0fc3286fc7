// Stand-in for Realm Java's io.realm.RealmObject: base class of the app's stored models.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Store.remove(this);
    }
}
