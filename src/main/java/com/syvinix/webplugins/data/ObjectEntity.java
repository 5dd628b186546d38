/*
 * Empty Serializable class with no fields or methods.
 */
package com.syvinix.webplugins.data;

import java.io.Serializable;

public class ObjectEntity implements Serializable {
}
