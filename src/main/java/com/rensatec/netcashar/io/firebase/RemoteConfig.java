/*
 * Fetches remote configuration and parses the JSON string stored under the session's environment
 * key into a FirebaseDatabaseModel delivered through an RxJava Single. The constructor sets
 * defaults and fetch limits. loadData wraps fetchConfig in Single.create, which starts
 * fetchAndActivate, handles completion on a one-thread executor and delivers on the Android main
 * thread. Unsuccessful fetches and parse exceptions emit an empty model instead of an error. The
 * last parsed model is also kept for getModel.
 */
package com.rensatec.netcashar.io.firebase;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.GenericCallback;
import com.rensatec.netcashar.model.database.FirebaseDatabaseModel;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RemoteConfig {

    private final FirebaseRemoteConfig remoteConfig;
    private FirebaseDatabaseModel model;

    RemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Fetches within 1800 seconds of the previous one are served from the cached values; a
        // fetch gives up after 60 seconds.
        configSettings.setMinimumFetchIntervalInSeconds(1800); //in seconds
        configSettings.setFetchTimeoutInSeconds(60); //in seconds

        FirebaseRemoteConfigSettings configSetting = configSettings.build();
        // Both calls are asynchronous and not awaited, so they run alongside any fetch started
        // right after construction.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.setConfigSettingsAsync(configSetting);
    }

    public void subscribe(GenericCallback<FirebaseDatabaseModel> callback) {
    }

    private void fetchConfig(SingleEmitter emitter) throws Exception {
        Task<?> task = remoteConfig.fetchAndActivate();
        // A new single-thread executor is made for each fetch and shut down once the completion
        // listener has run, so its thread does not outlive the fetch.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task.addOnCompleteListener(
                executor,
                completedTask -> {
                    try {
                        onFetchComplete(emitter, completedTask);
                    } finally {
                        executor.shutdown();
                    }
                })
                .addOnFailureListener(
                        error -> emitter.onSuccess(new FirebaseDatabaseModel())
                );
    }

    private void onFetchComplete(SingleEmitter emitter, Task<?> task) {
        try {
            if(task.isSuccessful()) {
                String data = remoteConfig.getString(getEnviromentKey());
                // The parsed model is both emitted and kept in the field that getModel returns.
                FirebaseDatabaseModel model = new Gson().fromJson(data, FirebaseDatabaseModel.class);
                this.model = model;
                emitter.onSuccess(model);
            } else {
                emitter.onSuccess(new FirebaseDatabaseModel());
            }
        } catch(Exception e) {
            emitter.onSuccess(new FirebaseDatabaseModel());
        }
    }

    /**
     * Mode 0 reads the production key, 1 the test key, and any other value the develop key.
     */
    private String getEnviromentKey() {
        String enviromentKey;
        switch (AppConfig.sessionMode) {
            case 0:
                enviromentKey = "production";
                break;
            case 1:
                enviromentKey = "test";
                break;
            default:
                enviromentKey = "develop";
        }
        return enviromentKey;
    }

    public FirebaseDatabaseModel getModel() {
        return model;
    }

    Single<FirebaseDatabaseModel> loadData() {
        // The emitter is a raw type, so cast gives the Single its element type; observeOn moves
        // delivery from the executor thread to the main thread.
        return Single.create(emitter -> fetchConfig(emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .cast(FirebaseDatabaseModel.class);
    }
}
