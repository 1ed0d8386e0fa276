/*
 * Marker interface that bounds the type parameter of Parser and its implementations.
 */
package com.valdanor.groupon.models;

public interface GrouponModel {
}
