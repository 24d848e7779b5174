package com.rensatec.netcashar.io.firebase;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.R;
import com.rensatec.netcashar.model.GenericCallback;
import com.rensatec.netcashar.model.database.FirebaseDatabaseModel;
import com.google.firebase.remoteconfig.g;
import com.google.firebase.remoteconfig.l;

import java.util.concurrent.Executors;

import n.e.a.b.i.i;
import n.e.c.e;

import u.a.b;
import u.a.c;

/**
 * Reads the value under the environment key and parses it into a FirebaseDatabaseModel; a failed
 * task or an exception yields an empty model, not an error.
 */
public class RemoteConfig {

    private final g remoteConfig;
    private FirebaseDatabaseModel model;

    RemoteConfig() {
        remoteConfig = g.e();

        l.b configSettings = new l.b();
        configSettings.e(1800); //in seconds
        configSettings.d(60); //in seconds

        l configSetting = configSettings.c();
        remoteConfig.p(R.xml.remote_config_defaults);
        remoteConfig.o(configSetting);
    }

    public void subscribe(GenericCallback<FirebaseDatabaseModel> callback) {
    }

    private void fetchConfig(c emitter) throws Exception {
        i<?> task = remoteConfig.d();
        task.c(
                Executors.newSingleThreadExecutor(),
                completedTask -> onFetchComplete(emitter, completedTask))
                .d(
                        error -> emitter.a(new FirebaseDatabaseModel())
                );
    }

    private void onFetchComplete(c emitter, i<?> task) {
        try {
            if(task.p()) {
                String data = remoteConfig.g(getEnviromentKey());
                FirebaseDatabaseModel model = new e().j(data, FirebaseDatabaseModel.class);
                // Stored only on success, so getModel() returns null until a fetch succeeds.
                this.model = model;
                emitter.a(model);
            } else {
                emitter.a(new FirebaseDatabaseModel());
            }
        } catch(Exception e) {
            // Any exception while reading or parsing also yields an empty model, so this path
            // never emits an error.
            emitter.a(new FirebaseDatabaseModel());
        }
    }

    private String getEnviromentKey() {
        String enviromentKey;
        // Unlike FirebaseManager, mode 1 has its own test key; any unlisted mode falls back to
        // develop.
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

    b<FirebaseDatabaseModel> loadData() {
        return b.c(emitter -> fetchConfig(emitter))
                .f(u.a.g.b.a.a())
                .b(FirebaseDatabaseModel.class);
    }
}
