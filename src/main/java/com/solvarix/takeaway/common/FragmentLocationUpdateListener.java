package com.solvarix.takeaway.common;

/**
 * Interface para quien deba escuchar y avisar a algun fragment suscripto,
 * que llego alguna nueva ubicacion desde el activity
 */
public interface FragmentLocationUpdateListener {
    void updateLocation();
    String getName();
}
