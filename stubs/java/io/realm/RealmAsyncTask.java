// Stand-in for Realm Java's io.realm.RealmAsyncTask (handle returned by executeTransactionAsync).
package io.realm;

public final class RealmAsyncTask {

    RealmAsyncTask() {
    }
}
