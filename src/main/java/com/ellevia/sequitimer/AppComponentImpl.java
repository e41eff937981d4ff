/*
 * Builds the app's dependency graph by hand in the shape Dagger generates. The Builder takes the
 * TimerApplication, the constructor creates the providers, and inject(app) gives the application a
 * dispatching injector. That injector maps six classes to factories, and each factory makes a
 * small injector that fills one object's fields. The DAO and the timer repository are wrapped in
 * DoubleCheck, so every injector from one component shares a single instance of each. Per-activity
 * objects are cached only inside their own ActivityInjector.
 */
package com.ellevia.sequitimer;

import android.app.Fragment;
import android.content.Context;

import com.ellevia.sequitimer.db.ExampleContentProvider;
import com.ellevia.sequitimer.db.ExampleContentProvider_MembersInjector;
import com.ellevia.sequitimer.db.TimerDBProvider;
import com.ellevia.sequitimer.db.TimerDBProvider_MembersInjector;
import com.ellevia.sequitimer.db.TimerDao;
import com.ellevia.sequitimer.db.TimerDbFactory;
import com.ellevia.sequitimer.interval.SequenceManagerFactory;
import com.ellevia.sequitimer.model.SoundController;
import com.ellevia.sequitimer.model.TimeViewController;
import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.model.TimerSequence;
import com.ellevia.sequitimer.service.CountdownTicker;
import com.ellevia.sequitimer.service.DefaultTimerTracker;
import com.ellevia.sequitimer.service.NotificationHelper;
import com.ellevia.sequitimer.service.NotificationHelperFactory;
import com.ellevia.sequitimer.service.RingtonePlayer;
import com.ellevia.sequitimer.service.RingtonePlayerFactory;
import com.ellevia.sequitimer.service.ServiceInjector;
import com.ellevia.sequitimer.service.SoundPreferences;
import com.ellevia.sequitimer.service.SoundPreferencesFactory;
import com.ellevia.sequitimer.service.SpeechSynthesizer;
import com.ellevia.sequitimer.service.SpeechSynthesizerFactory;
import com.ellevia.sequitimer.service.TimerService;
import com.ellevia.sequitimer.service.TimerService_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import java.util.Collections;
import java.util.Map;

/** Dagger component implementation wiring the application's injectors. */
public final class AppComponentImpl implements AppComponent {
    /**
     * Made by WakeLockManagerFactory from the application context; it has no DoubleCheck, so this
     * class adds no caching around it.
     */
    private Provider<SoundController> soundControllerProvider;

    /**
     * Wraps the application instance: every get returns that same object, which the factories
     * below use as their Context.
     */
    private Provider<Context> contextProvider;

    /**
     * DoubleCheck creates the DAO on the first get and returns that one instance afterwards, so
     * all injectors share one DAO.
     */
    private Provider<TimerDao> databaseProvider;

    /**
     * Also cached by DoubleCheck and built on top of databaseProvider. The screens, the service's
     * tracker and the import fragment all receive this same repository.
     */
    private Provider<TimerRepository> timerRepositoryProvider;

    /**
     * The application object, passed directly as a Context to the notification, sound-preference,
     * ringtone, speech and adapter factories.
     */
    private final TimerApplication appModule;

    /**
     * This and the five providers below each return a new injector factory on every get; they are
     * the values of injectorMap.
     */
    private Provider<SequiTimerActivitySubcomponent.SubcomponentBuilder> activityProvider;

    private Provider<IntervalsSource.Factory> intervalsProvider;

    private Provider<ItemImportFragmentInjector.Factory> fragmentProvider;

    private Provider<ServiceInjector.ServiceInjectorFactory> serviceProvider;

    private Provider<TimerDBProviderInjector.TimerDBProviderInjectorBuilder> timerDbProvider;

    private Provider<ExampleContentProviderInjectorBase.Factory> exampleProvider;

    /**
     * Private, so only Builder.build creates a component, after seedInstance has supplied the
     * application.
     */
    private AppComponentImpl(TimerApplication appModuleParam) {
        this.appModule = appModuleParam;
        initialize(appModuleParam);
    }

    public static AppComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new dispatching injector on each call from injectorMap. The second map is empty, so
     * only the class-keyed entries take part in lookups.
     */
    private DispatchingAndroidInjector<Object> injectorFactory() {
        return DispatchingAndroidInjector_Factory.newInstance(
                injectorMap(),
                Collections.emptyMap()
        );
    }

    /**
     * Order matters: contextProvider must exist before the three providers built from it, and
     * timerRepositoryProvider wraps databaseProvider, so it comes last.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize(TimerApplication appModuleParam) {

        // The anonymous providers hold no state, and each get creates a fresh factory, so nothing
        // carries over between injections.
        this.activityProvider =
                new Provider<SequiTimerActivitySubcomponent.SubcomponentBuilder>() {
                    @Override
                    public SequiTimerActivitySubcomponent.SubcomponentBuilder get() {
                        return new ActivityInjectorFactory();
                    }
                };

        this.intervalsProvider =
                new Provider<IntervalsSource.Factory>() {
                    @Override
                    public IntervalsSource.Factory get() {
                        return new IntervalsInjectorFactory();
                    }
                };

        this.fragmentProvider =
                new Provider<ItemImportFragmentInjector.Factory>() {
                    @Override
                    public ItemImportFragmentInjector.Factory get() {
                        return new FragmentInjectorFactory();
                    }
                };

        this.serviceProvider =
                new Provider<ServiceInjector.ServiceInjectorFactory>() {
                    @Override
                    public ServiceInjector.ServiceInjectorFactory get() {
                        return new TimerServiceInjectorFactory();
                    }
                };

        this.timerDbProvider =
                new Provider<TimerDBProviderInjector.TimerDBProviderInjectorBuilder>() {
                    @Override
                    public TimerDBProviderInjector.TimerDBProviderInjectorBuilder
                    get() {
                        return new TimerDBProviderInjectorFactory();
                    }
                };

        this.exampleProvider =
                new Provider<ExampleContentProviderInjectorBase.Factory>() {
                    @Override
                    public ExampleContentProviderInjectorBase.Factory get() {
                        return new ExampleContentProviderInjectorFactory();
                    }
                };

        // The raw casts only widen the generic types; InstanceFactory hands back the application
        // itself.
        this.contextProvider = (Provider)InstanceFactory.create(appModuleParam);

        this.soundControllerProvider =
                (Provider)WakeLockManagerFactory.create(contextProvider);

        // The repository factory is given this cached provider, so the repository and every direct
        // DAO user share one DAO.
        this.databaseProvider =
                (Provider)DoubleCheck.provider(TimerDbFactory.create((contextProvider)));

        // One shared SequenceManager.
        this.timerRepositoryProvider =
                (Provider) DoubleCheck.provider(SequenceManagerFactory.newFactory(this.databaseProvider));
    }

    /**
     * Installs the application's dispatching injector, through which the classes listed in
     * injectorMap are later injected.
     */
    @Override
    public void inject(TimerApplication app) {
        injectTimerApplication(app);
    }

    private TimerApplication injectTimerApplication(TimerApplication instance) {
        DaggerApplication_MembersInjector.injectAndroidInjector(instance, injectorFactory());

        return instance;
    }

    /**
     * Keys are exact classes, because the dispatching injector looks up each object's runtime
     * class; a subclass of a listed class finds no entry. The size hint of 6 matches the six
     * entries.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorMap() {
        return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(6)
            .put(SequiTimerActivity.class, (Provider) this.activityProvider)
            .put(Intervals.class, (Provider) this.intervalsProvider)
            .put(ItemImportFragment.class, (Provider) this.fragmentProvider)
            .put(TimerService.class, (Provider) this.serviceProvider)
            .put(TimerDBProvider.class, (Provider) this.timerDbProvider)
            .put(ExampleContentProvider.class, (Provider) this.exampleProvider)
            .build();
    }

    /**
     * Returns a new tracker on each call, wrapped around the single shared repository.
     */
    private DefaultTimerTracker createTimerTracker() {
        return new DefaultTimerTracker(this.timerRepositoryProvider.get());
    }

    private NotificationHelper createNotificationHelper() {
        return NotificationHelperFactory.create(appModule);
    }

    /**
     * The factory is called again on every use, so the ringtone player, the speech synthesizer and
     * the service each request their own SoundPreferences from it.
     */
    private SoundPreferences createSoundPreferences() {
        return SoundPreferencesFactory.create(appModule);
    }

    private RingtonePlayer createRingtonePlayer() {
        return RingtonePlayerFactory.create(appModule, createSoundPreferences());
    }

    private SpeechSynthesizer createSpeechSynthesizer() {
        return SpeechSynthesizerFactory.create(appModule, createSoundPreferences());
    }

    /** Creates the injector for the given activity. */
    private final class ActivityInjectorFactory implements SequiTimerActivitySubcomponent.SubcomponentBuilder {

        @Override
        public SequiTimerActivitySubcomponent create(SequiTimerActivity activity) {
            // A null activity fails here with NullPointerException, before any injector exists.
            Preconditions.checkNotNull(activity);

            return new ActivityInjector(activity);
        }
    }

    /** Injects dependencies into the activity. */
    private final class ActivityInjector implements SequiTimerActivitySubcomponent {
        private Provider<TimerSequence> timerSequenceProvider;

        /**
         * InstanceFactory over the activity being injected; every get returns that activity.
         */
        private Provider<SequiTimerActivity> activityInstance;

        private Provider<TimeViewController> timeViewControllerProvider;

        private Provider<TimerServiceManager> timerServiceManagerProvider;

        private Provider<TimerPresenter> timerPresenterProvider;

        private ActivityInjector(SequiTimerActivity activityParam) {
            initialize(activityParam);
        }

        /**
         * Each call creates a new IntervalListAdapter and injects the shared repository as its
         * data source.
         */
        private IntervalListAdapter intervalAdapter() {
            return injectAdapter(IntervalListAdapterFactory.create(appModule));
        }

        private IntervalListAdapter injectAdapter(IntervalListAdapter instance) {
            IntervalListAdapter_MembersInjector.injectDataSource(instance, timerRepositoryProvider.get());

            return instance;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void initialize(SequiTimerActivity activityParam) {
            this.activityInstance = InstanceFactory.create(activityParam);

            // The activity itself serves as the TimeViewController, and DoubleCheck caches it per
            // ActivityInjector.
            this.timeViewControllerProvider = DoubleCheck.provider((Provider) activityInstance);

            // Not cached, so each get asks TimerManagerFactory again.
            this.timerServiceManagerProvider = TimerManagerFactory.create(contextProvider);

            // The presenter factory combines the view, the component-level sound controller, the
            // shared repository and the service manager.
            this.timerPresenterProvider = SequenceFactory.create(timeViewControllerProvider, soundControllerProvider, timerRepositoryProvider, timerServiceManagerProvider);

            // Caching the presenter gives the activity's TimerSequence a single presenter per
            // ActivityInjector.
            this.timerSequenceProvider = DoubleCheck.provider((Provider) timerPresenterProvider);
        }

        /**
         * Fills three fields. The sequence comes from the cached presenter, while the adapter is
         * newly built on every injection.
         */
        private SequiTimerActivity injectSequiTimerActivity(SequiTimerActivity instance) {
            DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, injectorFactory());
            MainScreenActivity_MembersInjector.setSequence(instance, timerSequenceProvider.get());
            MainScreenActivity_MembersInjector.setAdapter(instance, intervalAdapter());

            return instance;
        }

        @Override
        public void inject(SequiTimerActivity instance) {
            injectSequiTimerActivity(instance);
        }
    }

    private final class IntervalsInjectorFactory implements IntervalsSource.Factory {
        @Override
        public IntervalsSource create(Intervals activity) {
            Preconditions.checkNotNull(activity);

            return new IntervalsInjector(activity);
        }
    }

    private final class IntervalsInjector implements IntervalsSource{

        /**
         * The instance is not kept; its fields are filled later through inject.
         */
        private IntervalsInjector(Intervals instance) {

        }

        private IntervalAdapter intervalAdapter() {
            return injectAdapter(IntervalAdapterFactory.create(appModule));
        }

        private IntervalAdapter injectAdapter(IntervalAdapter instance) {
            IntervalAdapter_MembersInjector.injectIntervalModel(instance, timerRepositoryProvider.get());
            return instance;
        }

        /**
         * The activity and its new adapter get the same repository object, one as the timer list
         * controller and the other as the interval model.
         */
        private Intervals injectIntervals(Intervals instance) {
            DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, injectorFactory());

            IntervalsActivity_MembersInjector.injectTimerListController(instance, timerRepositoryProvider.get());
            IntervalsActivity_MembersInjector.injectAdapter(instance, intervalAdapter());

            return instance;
        }

        @Override
        public void inject(Intervals instance) {
            injectIntervals(instance);
        }
    }

    private final class FragmentInjectorFactory implements ItemImportFragmentInjector.Factory {
        @Override
        public ItemImportFragmentInjector create(ItemImportFragment fragment) {
            Preconditions.checkNotNull(fragment);

            return new FragmentInjector(fragment);
        }
    }

    private final class FragmentInjector implements ItemImportFragmentInjector{

        private FragmentInjector(ItemImportFragment instance) {

        }

        /**
         * Builds a new dispatching injector over the same six-entry component map on each
         * injection.
         */
        private DispatchingAndroidInjector<Fragment> fragmentMap() {
            return DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.emptyMap());
        }

        private ItemImportFragment injectItemImportFragment(ItemImportFragment instance) {
            // The shared repository goes in as the preference store and the shared DAO as the
            // database.
            FragmentMembersInjector.setPreferenceStore(instance, timerRepositoryProvider.get());
            FragmentMembersInjector.setDatabase(instance, databaseProvider.get());
            FragmentMembersInjector.setFragmentProvider(instance, fragmentMap());

            return instance;
        }

        @Override
        public void inject(ItemImportFragment instance) {
            injectItemImportFragment(instance);
        }
    }

    private final class TimerServiceInjectorFactory implements ServiceInjector.ServiceInjectorFactory {

        @Override
        public ServiceInjector create(TimerService service) {
            Preconditions.checkNotNull(service);

            return new TimerServiceInjector(service);
        }
    }

    private final class TimerServiceInjector implements ServiceInjector{

        private TimerServiceInjector(TimerService instance) {

        }

        /**
         * TimerService_MembersInjector.inject is overloaded by argument type, so each call fills a
         * different field. The ticker is new per service, while the tracker wraps the shared
         * repository.
         */
        private TimerService injectTimerService(TimerService instance) {
            TimerService_MembersInjector.inject(instance, createRingtonePlayer());
            TimerService_MembersInjector.inject(instance, createNotificationHelper());
            TimerService_MembersInjector.inject(instance, createSpeechSynthesizer());
            TimerService_MembersInjector.inject(instance, createSoundPreferences());
            TimerService_MembersInjector.inject(instance, createTimerTracker());
            TimerService_MembersInjector.inject(instance, new CountdownTicker());

            return instance;
        }

        @Override
        public void inject(TimerService instance) {
            injectTimerService(instance);
        }
    }

    private final class TimerDBProviderInjectorFactory implements TimerDBProviderInjector.TimerDBProviderInjectorBuilder {

        @Override
        public TimerDBProviderInjector create(TimerDBProvider provider) {
            Preconditions.checkNotNull(provider);

            return new TimerDBProviderInjectorImpl(provider);
        }
    }

    private final class TimerDBProviderInjectorImpl implements TimerDBProviderInjector{

        private TimerDBProviderInjectorImpl(TimerDBProvider instance) {

        }

        private TimerDBProvider injectTimerDBProvider(TimerDBProvider instance) {
            // Gives the provider the same cached DAO that the rest of the component uses.
            TimerDBProvider_MembersInjector.injectDao(instance, databaseProvider.get());

            return instance;
        }

        @Override
        public void inject(TimerDBProvider instance) {
            injectTimerDBProvider(instance);
        }
    }

    private final class ExampleContentProviderInjectorFactory implements ExampleContentProviderInjectorBase.Factory {

        @Override
        public ExampleContentProviderInjectorBase create(ExampleContentProvider provider) {
            Preconditions.checkNotNull(provider);

            return new ExampleContentProviderInjector(provider);
        }
    }

    private final class ExampleContentProviderInjector implements ExampleContentProviderInjectorBase{

        private ExampleContentProviderInjector(ExampleContentProvider instance) {

        }

        private ExampleContentProvider injectExampleContentProvider(ExampleContentProvider instance) {
            // Same cached DAO instance that the timer DB provider receives.
            ExampleContentProvider_MembersInjector.injectDatabase(instance, databaseProvider.get());

            return instance;
        }

        @Override
        public void inject(ExampleContentProvider instance) {
            injectExampleContentProvider(instance);
        }
    }

    /** Collects the application instance and builds the component. */
    private static final class Builder extends AppComponent.Builder {
        /**
         * Null until seedInstance runs; build rejects a missing value.
         */
        private TimerApplication appModule;

        @Override
        public AppComponent build() {
            // Throws IllegalStateException if seedInstance was never called.
            Preconditions.checkBuilderRequirement(appModule, TimerApplication.class);

            return new AppComponentImpl(appModule);
        }

        @Override
        public void seedInstance(TimerApplication module) {
            // A null application is rejected here with NullPointerException.
            this.appModule = Preconditions.checkNotNull(module);
        }
    }
}
