package com.torleren.agent

/** Marks members that tests may replace. */
@Target(AnnotationTarget.FUNCTION)
annotation class OpenForTesting
