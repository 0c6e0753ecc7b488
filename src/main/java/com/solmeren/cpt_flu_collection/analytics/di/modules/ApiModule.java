/*
 * Declares no providers of its own and only pulls in NetModule's bindings.
 */
package com.solmeren.cpt_flu_collection.analytics.di.modules;

import dagger.Module;

@Module(includes = NetModule.class)
public class ApiModule {



}
