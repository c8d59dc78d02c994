/*
 * A single enum instance serves as the app's shared registry of services and repositories. init
 * must run before any getter, or the getters return null, and ZalrazoApplication.onCreate calls it
 * first. Inside init, Fabric is set up before ZalrazoAnalytics is built. One ApiManager and one
 * database session are then shared by the repositories.
 */
package com.zalrazo;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.libraries.places.api.Places;
import com.zalrazo.data.source.AlertsRepository;
import com.zalrazo.data.source.BookmarkedQuakesRepository;
import com.zalrazo.data.source.FeedbackRepository;
import com.zalrazo.data.source.NotificationsRepository;
import com.zalrazo.data.source.QuakesRepository;
import com.zalrazo.data.source.SensorsRepository;
import com.zalrazo.data.source.SimulatorRepository;
import com.zalrazo.database.DaoMaster;
import com.zalrazo.database.DaoSession;
import com.zalrazo.database.DatabaseHelper;
import com.zalrazo.evenbus.AndroidEventBus;
import com.zalrazo.evenbus.SensorEventBus;
import com.zalrazo.logger.AndroidLogger;
import com.zalrazo.logger.Logger;
import com.zalrazo.network.ApiManager;
import com.zalrazo.preferences.AndroidPreferences;

import io.fabric.sdk.android.Fabric;

public enum Dependencies {
    INSTANCE;

    private Logger logger;
    private Analytics analytics;
    private AndroidPreferences preferences;
    private AndroidEventBus eventBus;
    private SensorEventBus sensorEventBus;
    private AlertsRepository alertsRepository;
    private QuakesRepository quakesRepository;
    private BookmarkedQuakesRepository bookmarkedQuakesRepository;
    private SimulatorRepository simulatorRepository;
    private SensorsRepository sensorsRepository;
    private FeedbackRepository feedbackRepository;
    private NotificationsRepository notificationsRepository;
    private String API_KEY = "YOUR_PLACES_API_KEY";

    /**
     * Package-private, so only code in this package can build the graph.
     */
    void init(Context context) {
        // disabled(false) leaves crash reporting switched on.
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        // Crash reporting and Answers must be set up before ZalrazoAnalytics fetches the Answers
        // instance.
        Fabric.with(context, new Crashlytics.Builder().core(core).build(), new Answers());

        logger = new AndroidLogger();
        analytics = new ZalrazoAnalytics();
        // Repositories that reach the server share this one client, pointed at the server_endpoint
        // resource.
        ApiManager apiManager = new ApiManager(context.getString(R.string.server_endpoint));
        preferences = new AndroidPreferences(context);
        eventBus = new AndroidEventBus();
        sensorEventBus = new SensorEventBus();

        // One writable database session supplies every DAO below, so all local repositories work
        // on the same database.
        DaoSession daoSession = new DaoMaster(new DatabaseHelper(context).getWritableDatabase()).newSession();
        alertsRepository = new AlertsRepository(apiManager, daoSession.getAlertDao(), logger);
        quakesRepository = new QuakesRepository(apiManager, daoSession.getQuakeDao(), logger);
        // Bookmarks and simulators get no ApiManager, so they are kept only on the device.
        bookmarkedQuakesRepository = new BookmarkedQuakesRepository(daoSession.getBookmarkedQuakeDao(), logger);
        simulatorRepository = new SimulatorRepository(daoSession.getSimulatorDao(), logger);
        // Sensors and feedback get only the ApiManager and no DAO.
        sensorsRepository = new SensorsRepository(apiManager);
        feedbackRepository = new FeedbackRepository(apiManager);
        notificationsRepository = new NotificationsRepository(apiManager, daoSession.getNotificationDao(), logger);

        // The guard skips a second Places set-up if init runs again in the same process.
        if (!Places.isInitialized()) {
            Places.initialize(context, API_KEY);
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public AndroidPreferences getPreferences() {
        return preferences;
    }

    public AndroidEventBus getEventBus() {
        return eventBus;
    }

    public AlertsRepository getAlertsRepository() {
        return alertsRepository;
    }

    public QuakesRepository getQuakesRepository() {
        return quakesRepository;
    }

    public BookmarkedQuakesRepository getBookmarkedQuakesRepository() {
        return bookmarkedQuakesRepository;
    }

    public SensorsRepository getSensorsRepository() {
        return sensorsRepository;
    }

    public SimulatorRepository getSimulatorRepository() {
        return simulatorRepository;
    }

    public FeedbackRepository getFeedbackRepository() {
        return feedbackRepository;
    }

    public NotificationsRepository getNotificationsRepository() {
        return notificationsRepository;
    }

    public SensorEventBus getSensorEventBus() {
        return sensorEventBus;
    }

    public Analytics getAnalytics() {
        return analytics;
    }
}
