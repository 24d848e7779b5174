/*
 * An empty interface in the location package that declares no methods.
 */
package com.rensatec.netcashar.location;

public interface LocationObserver {}
