/*
 * Keeps one shared holder for the remote configuration model and answers feature and endpoint
 * questions from it, with built-in fallbacks. loadData runs RemoteConfig.loadData and maps the
 * emitted model through ModelUpdater, which stores it with setDatabaseModel and returns this
 * manager. If that chain fails, the stored model is replaced by an empty FirebaseDatabaseModel.
 * Until a load completes the model is null, so censoBCRA gives false, getDominio gives the
 * built-in domain and getServers_pinning_info gives ServersPinningInfo.empty().
 */
package com.rensatec.netcashar.io.firebase;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.io.security.model.ServersPinningInfo;
import com.rensatec.netcashar.model.database.FirebaseDatabaseModel;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Single;

public class FirebaseManager {

    static long CACHE_EXPIRATION = 3600;

    private DatabaseReference databaseReference;
    private FirebaseDatabase firebaseDatabase;

    private FirebaseDatabaseModel firebaseDatabaseModel;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Built with the manager, so the Firebase Remote Config instance and its settings are set up
     * when getInstance first creates the singleton.
     */
    private RemoteConfig remoteConfig = new RemoteConfig();

    private FirebaseManager() {
    }

    /**
     * Session mode 0 gives PRODUCTION; every other mode, 1 included, gives DEVELOP, whereas
     * RemoteConfig maps mode 1 to its own test key.
     */
    private static String getEnvironmentName() {
        String enviroment;

        if(AppConfig.sessionMode == 0){
            enviroment = FirebaseKeys.PRODUCTION;
        } else {
            enviroment = FirebaseKeys.DEVELOP;
        }

        return enviroment;
    }

    /**
     * Firebase Instance
     */
    private static FirebaseManager ourInstance;

    /**
     * Lazily creates the single instance; synchronized so that two threads racing on the first
     * call cannot each build one.
     */
    public static synchronized FirebaseManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new FirebaseManager();
        }
        return ourInstance;
    }

    /**
     * True only when a model is loaded and its simple-entries flag is exactly Boolean.TRUE.
     */
    public boolean censoBCRA() {
        if (firebaseDatabaseModel != null) {
            // The flag is null in an empty model, which counts as disabled.
            if (Boolean.TRUE.equals(firebaseDatabaseModel.getSimple_entries().isCensoBCRAEnabled())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prefers the domain from the loaded model and falls back to the built-in portal URL when
     * there is no model or it has no domain.
     */
    public String getDominio() {
        String dominio_plataforma = "https://www.portal.example";
        if (firebaseDatabaseModel != null && firebaseDatabaseModel.getSimple_entries().getDominio() !=
                null) {
            return firebaseDatabaseModel.getSimple_entries().getDominio();
        }
        return dominio_plataforma;
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return firebaseRemoteConfig;
    }

    /**
     * Falls back to ServersPinningInfo.empty() when no model is loaded or the model has no pinning
     * info.
     */
    public ServersPinningInfo getServers_pinning_info() {
        if (firebaseDatabaseModel != null && firebaseDatabaseModel.getServers_pinning_info() != null) {
            return firebaseDatabaseModel.getServers_pinning_info();
        } else {
            return ServersPinningInfo.empty();
        }
    }

    /**
     * doOnError swaps in the empty model before the error reaches the subscriber, so the error
     * still propagates but later getters read defaults instead of a stale model.
     */
    public Single<FirebaseManager> loadData() {
        return remoteConfig.loadData().map(new ModelUpdater(this)).doOnError(e -> this.onLoadError(e));
    }

    private void onLoadError(Throwable e) throws Exception {
        firebaseDatabaseModel = new FirebaseDatabaseModel();
    }

    public void setFirebaseRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig) {
        this.firebaseRemoteConfig = firebaseRemoteConfig;
    }

    private FirebaseManager storeDatabaseModel(FirebaseDatabaseModel databaseModel) throws Exception {
        this.firebaseDatabaseModel = databaseModel;
        return this;
    }

    /**
     * storeDatabaseModel declares Exception, which ModelUpdater.apply cannot throw, so any
     * throwable is rethrown unchecked through sneakyThrow.
     */
    public FirebaseManager setDatabaseModel(FirebaseDatabaseModel databaseModel){
        try {
            storeDatabaseModel(databaseModel);

            return this;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at run time and the original throwable is
        // thrown unchanged; the RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
