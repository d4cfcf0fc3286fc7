// Part of the io.realm stand-in: the process-wide in-memory store behind every Realm instance.
// Stored objects are handed out as they are, so changes made to them persist.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Store {

    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private Store() {
    }

    @SuppressWarnings("unchecked")
    static synchronized <E> List<E> all(Class<E> clazz) {
        List<Object> table = TABLES.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    /** Inserts a copy of an unstored object, or overwrites the stored one with the same primary key. */
    @SuppressWarnings("unchecked")
    static synchronized <E> E copyOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        // Unlike Realm's copyToRealmOrUpdate, this needs no open write transaction. A class with
        // no @PrimaryKey field is not rejected: every call stores a new copy of it, where Realm
        // throws an IllegalArgumentException for such a class.
        return (E) upsert(object, new IdentityHashMap<Object, Object>());
    }

    private static Object upsert(Object object, Map<Object, Object> done) {
        Object target = done.get(object);
        if (target != null) {
            return target;
        }
        Class<?> clazz = object.getClass();
        if (MANAGED.contains(object)) {
            target = object;
        } else {
            target = findByKey(clazz, object);
            if (target == null) {
                target = newInstance(clazz);
                table(clazz).add(target);
                MANAGED.add(target);
            }
        }
        done.put(object, target);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            if (value instanceof RealmModel) {
                value = upsert(value, done);
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                value = upsertList((RealmList<?>) value, target == object, done);
            }
            write(field, target, value);
        }
        return target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RealmList<?> upsertList(RealmList list, boolean inPlace, Map<Object, Object> done) {
        RealmList result = inPlace && list != null ? list : new RealmList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i) == null ? null : upsert(list.get(i), done);
                if (inPlace) {
                    result.set(i, item);
                } else {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private static Object findByKey(Class<?> clazz, Object object) {
        Field key = primaryKey(clazz);
        if (key == null) {
            return null;
        }
        Object value = read(key, object);
        for (Object stored : table(clazz)) {
            if (Objects.equals(value, read(key, stored))) {
                return stored;
            }
        }
        return null;
    }

    static synchronized void remove(Object object) {
        // Realm throws when asked to delete an object it does not manage; here an object that is
        // not stored is ignored and nothing changes.
        if (MANAGED.remove(object)) {
            Iterator<Object> it = table(object.getClass()).iterator();
            while (it.hasNext()) {
                if (it.next() == object) {
                    it.remove();
                    return;
                }
            }
        }
    }

    static synchronized void deleteClass(Class<?> clazz) {
        List<Object> table = table(clazz);
        for (Object stored : table) {
            MANAGED.remove(stored);
        }
        table.clear();
    }

    static synchronized void clear() {
        TABLES.clear();
        MANAGED.clear();
    }

    private static List<Object> table(Class<?> clazz) {
        List<Object> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    /** Values reached by a field path such as "phonebookSocialData.eggDatas.eggId"; lists are walked element by element. */
    static List<Object> values(Object object, String path) {
        List<Object> current = Collections.singletonList(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item != null) {
                    Object value = read(field(item.getClass(), name), item);
                    if (value instanceof RealmList) {
                        next.addAll((RealmList<?>) value);
                    } else {
                        next.add(value);
                    }
                }
            }
            current = next;
        }
        return current;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }
}
