package com.tencent.qlink.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a ServiceHandler method as the handler of one service command; ServiceCmdDispatcher reads
 * it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ServiceCmd {
    /**
     * RUNTIME retention lets the dispatcher see the annotation by reflection; with CLASS or SOURCE
     * no handler would be found.
     */
    String cmd();
}
