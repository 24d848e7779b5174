/*
 * Single-method callback that receives a result of type T.
 */
package com.rensatec.netcashar.model;

public interface GenericCallback<T> {
  void onResult(T result);
}
