// Stand-in for Realm Java's io.realm.Case (string matching in queries).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
