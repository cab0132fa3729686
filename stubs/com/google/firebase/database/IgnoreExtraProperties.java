// Stand-in for Firebase Realtime Database (com.google.firebase.database.IgnoreExtraProperties):
// stored keys with no matching field are skipped when a class is filled from the in-memory tree.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
