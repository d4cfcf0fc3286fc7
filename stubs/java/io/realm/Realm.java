// Stand-in for Realm Java's io.realm.Realm (0.89-4.x API): every instance works on one in-memory store
// shared by the process. Writes take effect at once; transactions only mark where the app writes.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static RealmConfiguration defaultConfiguration;
    // One instance per thread, counted like Realm's own cache: each getDefaultInstance needs a close.
    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();

    private final RealmConfiguration configuration;
    private int references;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        Realm realm = INSTANCES.get();
        if (realm == null || realm.isClosed()) {
            init(null);
            realm = new Realm(defaultConfiguration);
            INSTANCES.set(realm);
        }
        realm.references++;
        return realm;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void close() {
        if (references > 0) {
            references--;
        }
    }

    public boolean isClosed() {
        return references == 0;
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Stores a copy of an unstored object, or overwrites the stored one with the same @PrimaryKey; returns the stored object. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return Store.copyOrUpdate(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(Store.copyOrUpdate(object));
        }
        return stored;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        Store.deleteClass(clazz);
    }

    public void deleteAll() {
        Store.clear();
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * Like Realm, runs the transaction after the calling code has gone on (posted to this thread's
     * Looper; at once on a thread without one), then calls onSuccess. A failing transaction is
     * reported and onSuccess is skipped.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    /** As above; a failing transaction goes to onError instead of being printed. */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Realm realm = getDefaultInstance();
                try {
                    transaction.execute(realm);
                } catch (RuntimeException e) {
                    if (onError == null) {
                        e.printStackTrace();
                    } else {
                        onError.onError(e);
                    }
                    return;
                } finally {
                    realm.close();
                }
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            }
        };
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(run);
        } else {
            run.run();
        }
        return new RealmAsyncTask();
    }
}
