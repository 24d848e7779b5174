/*
 * Adapts FirebaseManager.setDatabaseModel into an RxJava Function, letting
 * FirebaseManager.loadData map each emitted model into the manager's stored state.
 */
package com.rensatec.netcashar.io.firebase;

import com.rensatec.netcashar.model.database.FirebaseDatabaseModel;

import io.reactivex.functions.Function;

public final class ModelUpdater implements Function<Object, FirebaseManager> {
    public final FirebaseManager manager;

    public ModelUpdater(FirebaseManager manager) {
        this.manager = manager;
    }

    @Override
    public final FirebaseManager apply(Object value) {
        FirebaseManager manager = this.manager;
        // A value that is not a FirebaseDatabaseModel throws ClassCastException, which the Single
        // reports as an error.
        return manager.setDatabaseModel((FirebaseDatabaseModel) value);
    }
}
