/*
 * Declares a Dagger component, built from ApiModule, whose single job is to fill the injectable
 * fields of an HttpManager.
 */
package com.solmeren.cpt_flu_collection.analytics.di.components;

import com.solmeren.cpt_flu_collection.analytics.di.modules.ApiModule;
import com.solmeren.cpt_flu_collection.analytics.http.HttpManager;

import dagger.Component;

@Component(modules = ApiModule.class)
public interface ApiComponent {

    void inject(HttpManager httpManager);

}
