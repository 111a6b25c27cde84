/*
 * Marker superclass: subclasses become Serializable without declaring it themselves.
 */
package com.peltetec.facemoney.domain;

import java.io.Serializable;

/**
 * Base of the domain objects that fastjson fills; Serializable so they can travel in an Intent.
 */
public class BaseDate implements Serializable {
	private static final long serialVersionUID = 1L;
}
