package com.solmeren.cpt_flu_collection.analytics.di.scopes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Regardless of how many modules there are, always keep only one instance of the dependency within a Activity.
 */
@Scope
@Retention(RetentionPolicy.CLASS)
public @interface ActivityScope {

}
