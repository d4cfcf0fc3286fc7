// Stand-in for Realm Java's io.realm.RealmQuery: filters the stored objects of one class by field values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private static final class Clause {
        final String fieldName;
        final Predicate<Object> test;

        Clause(String fieldName, Predicate<Object> test) {
            this.fieldName = fieldName;
            this.test = test;
        }

        /** A path through a list matches when any element's value does. */
        boolean matches(Object row) {
            for (Object value : Store.values(row, fieldName)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Class<E> clazz;
    // Clauses are ANDed; or() starts a new alternative, so "a.b.or().c" means (a AND b) OR c.
    private final List<List<Clause>> alternatives = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        alternatives.add(new ArrayList<Clause>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> v instanceof Number && value != null
                ? ((Number) v).longValue() == value : Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE) {
            String lower = value.toLowerCase(Locale.ROOT);
            return add(fieldName, v -> v instanceof String && ((String) v).toLowerCase(Locale.ROOT).contains(lower));
        }
        return add(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<Clause>());
        return this;
    }

    /**
     * Realm's RealmResults is live and follows later changes to the store. This list is filtered
     * once from a copy of the table, so objects stored or removed afterwards do not show in it.
     */
    public RealmResults<E> findAll() {
        List<E> rows = Store.all(clazz);
        rows.removeIf(row -> !matches(row));
        return new RealmResults<>(rows);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAll().sort(fieldName);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        alternatives.get(alternatives.size() - 1).add(new Clause(fieldName, test));
        return this;
    }

    private boolean matches(Object row) {
        for (List<Clause> clauses : alternatives) {
            boolean all = true;
            for (Clause clause : clauses) {
                all = all && clause.matches(row);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
