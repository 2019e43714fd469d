/*
 * Marker interface with no methods, giving view types a shared supertype.
 */
package com.tp.venus.base.mvp.v;

public interface BaseView {
}
