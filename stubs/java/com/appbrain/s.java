/*
 * Stand-in for the AppBrain banner callback (com.appbrain.s), written for this project:
 * a() when a banner is shown, a(boolean) with true when no banner is available.
 */
package com.appbrain;

public interface s {

    void a();

    void a(boolean notAvailable);
}
