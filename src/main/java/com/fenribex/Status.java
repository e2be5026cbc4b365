package com.fenribex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for marking methods with author, completion and priority
 * information. Retained at runtime on methods only, so it can be read by reflection.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@interface Status {

	enum Priority {
		LOW, MEDIUM, HIGH
	}

	String author() default "Jordan";
	/**
	 * No range is enforced on this value.
	 */
	int completion() default 0;
	Priority priority() default Priority.LOW;
}
