/*
 * Declares the Dagger component tree for the application and which classes each level can inject.
 * SingletonC is the root. Its builder modules make ServiceC and ActivityRetainedC its children;
 * ActivityRetainedC parents ActivityC and ViewModelC, ActivityC parents FragmentC and ViewC, and
 * FragmentC parents ViewWithFragmentC. A child is attached by listing it in a parent module's
 * subcomponents attribute, and the matching @Binds exposes its Builder under the Hilt builder type
 * that the component managers request. Each listed view model contributes a KeyModule to
 * ActivityRetainedC and a BindsModule to ViewModelC, so adding or removing a view model touches
 * both lists.
 */
package com.teltario.rog.roggamingcenter3;

import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity_GeneratedInjector;
import com.teltario.rog.librogaccore.ROGComposeActivity_GeneratedInjector;
import com.teltario.rog.librogaccore.di.FeedbackModule;
import com.teltario.rog.librogaccore.di.UserPreferencesModule;
import com.teltario.rog.librogaccore.ui.error.intent.ErrorViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.feedback.FeedbackHubDialog_GeneratedInjector;
import com.teltario.rog.librogaccore.ui.feedback.intent.FeedbackHubViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.intent.ControllerViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.intent.ROGNewsViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.intent.UserCenterViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.login.intent.GDPRViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.login.intent.LoginViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.remote.intent.AppConfigViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.remote.intent.OperatingViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.remote.intent.ParingViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.remote.intent.SystemConfigViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.remote.intent.SystemInfoViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.settings.about.AboutViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.settings.intent.SettingsViewModel_HiltModules;
import com.teltario.rog.librogaccore.ui.settings.theme.CustomizeThemeViewModel_HiltModules;
import com.teltario.rog.librogapi.di.RetrofitModule;
import com.teltario.rog.librogapi.di.RogApiModule;
import com.teltario.rog.libroguicore.ROGBaseComposeActivity_GeneratedInjector;
import com.teltario.rog.libroguicore.ui.internal.feedback.FeedbackHubBottomViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * Holder only: every member is a nested interface or abstract class that Dagger reads through its
 * annotations, and none holds state.
 */
public final class ROGApplication_HiltComponents {
  /**
   * Private constructor stops instantiation; the class serves only as a namespace for the nested
   * components and modules.
   */
  private ROGApplication_HiltComponents() {
  }

  /**
   * Registers ServiceC as a child of whichever component installs this module, here SingletonC.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Lets a request for ServiceComponentBuilder be met by ServiceC.Builder; SingletonC's
     * ServiceComponentBuilderEntryPoint needs that binding, and Dagger would reject the graph
     * without it.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ViewModelC is built under the activity-retained level
   * and inherits its bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Exposes ViewModelC.Builder as ViewModelComponentBuilder, the type the view model factory
     * machinery requests.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by FragmentC, so ViewWithFragmentC sits below a fragment and inherits its bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * FragmentC's ViewWithFragmentComponentBuilderEntryPoint resolves through this binding,
     * following the same pattern.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by SingletonC, which makes the activity-retained level a direct child of the root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Backs SingletonC's ActivityRetainedComponentBuilderEntryPoint with
     * ActivityRetainedC.Builder.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so ActivityC can use bindings from both the retained and
   * singleton levels.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Backs ActivityRetainedC's ActivityComponentBuilderEntryPoint, through which
     * ActivityComponentManager obtains an ActivityC builder.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes FragmentC a child of the activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Backs ActivityC's FragmentComponentBuilderEntryPoint with FragmentC.Builder.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes ViewC a sibling of FragmentC under the activity.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Backs ActivityC's ViewComponentBuilderEntryPoint with ViewC.Builder.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Service-level component with no modules of its own; it only inherits SingletonC's bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Dagger supplies the implementation, and the builder declares nothing beyond what
     * ServiceComponentBuilder declares.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Holds one BindsModule per view model plus the factory module. These feed the view model
   * bindings that the ViewModelFactoriesEntryPoint exposes to HiltViewModelFactory.
   */
  @Subcomponent(
      modules = {
          AboutViewModel_HiltModules.BindsModule.class,
          AppConfigViewModel_HiltModules.BindsModule.class,
          ControllerViewModel_HiltModules.BindsModule.class,
          CustomizeThemeViewModel_HiltModules.BindsModule.class,
          ErrorViewModel_HiltModules.BindsModule.class,
          FeedbackHubBottomViewModel_HiltModules.BindsModule.class,
          FeedbackHubViewModel_HiltModules.BindsModule.class,
          GDPRViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          OperatingViewModel_HiltModules.BindsModule.class,
          ParingViewModel_HiltModules.BindsModule.class,
          ROGNewsViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SystemConfigViewModel_HiltModules.BindsModule.class,
          SystemInfoViewModel_HiltModules.BindsModule.class,
          UserCenterViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Component for views tied to a fragment; it declares no modules and only inherits from
   * FragmentC.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Retained level that holds the view model KeyModules, the lifecycle and SavedStateHandle
   * modules, and the builder modules that make ActivityC and ViewModelC its children.
   */
  @Subcomponent(
      modules = {
          AboutViewModel_HiltModules.KeyModule.class,
          AppConfigViewModel_HiltModules.KeyModule.class,
          ControllerViewModel_HiltModules.KeyModule.class,
          CustomizeThemeViewModel_HiltModules.KeyModule.class,
          ErrorViewModel_HiltModules.KeyModule.class,
          FeedbackHubBottomViewModel_HiltModules.KeyModule.class,
          FeedbackHubViewModel_HiltModules.KeyModule.class,
          GDPRViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          OperatingViewModel_HiltModules.KeyModule.class,
          ParingViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ROGNewsViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SystemConfigViewModel_HiltModules.KeyModule.class,
          SystemInfoViewModel_HiltModules.KeyModule.class,
          UserCenterViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Activity level that installs the activity and default-view-model-factory modules plus the
   * builders for FragmentC and ViewC. Implementing the four *_GeneratedInjector interfaces lets
   * this single component inject MainActivity and the three library activities, and its
   * entry-point interfaces hand out fragment and view builders.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements DeviceListActivity_GeneratedInjector, ROGComposeActivity_GeneratedInjector, ROGBaseComposeActivity_GeneratedInjector, MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Fragment level that can inject FeedbackHubDialog and, through its single module, build
   * ViewWithFragmentC.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FeedbackHubDialog_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View level below ActivityC with no modules; it only inherits activity bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Root component. Its modules cover the application context, feedback, the fragment context
   * flag, Retrofit, RogApi and user preferences, and they attach ServiceC and ActivityRetainedC.
   * Both the jakarta and javax Singleton annotations mark it, so bindings scoped with either one
   * are held once per SingletonC instance. Through ROGApplication_GeneratedInjector it injects the
   * application object.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          FeedbackModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          RetrofitModule.class,
          RogApiModule.class,
          UserPreferencesModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements ROGApplication_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }
}
