/*
 * Declares an empty entity type with no fields, constructors or methods.
 */
package com.solmeren.cpt_flu_collection.analytics.model.entity;

public class EventEntity {
}
