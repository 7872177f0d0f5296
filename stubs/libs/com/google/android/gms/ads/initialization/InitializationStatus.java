// Stand-in for the mobile ads SDK (ad service, not rebuilt): the status handed to an
// initialization listener. It carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
