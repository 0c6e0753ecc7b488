/*
 * Carries an errCode string, read through its getter; nothing in this class sets it.
 */
package com.solmeren.cpt_flu_collection.analytics.model.entity;

/**
 * The collect service's answer.
 */
public class BaseEntity {

    private String errCode;

    public String getErrCode() {
        return errCode;
    }
}
