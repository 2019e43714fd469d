/*
 * Marker interface with no methods; it adds only a shared type.
 */
package com.tp.venus.base.mvp.p;

public interface IBasePresenter {
}
