// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): the
// app only declares a field of this type and never reads the database.
package com.google.firebase.database;

public class FirebaseDatabase {
}
