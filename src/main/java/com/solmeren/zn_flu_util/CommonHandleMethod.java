/*
 * Single-method contract that takes a raw argument map and returns any object.
 */
package com.solmeren.zn_flu_util;

import java.util.Map;

public interface CommonHandleMethod {
    Object handlerMethod(Map arguments);
}
