// Stand-in for the CAS ads SDK's MediationManager, which is not here; the app only names the type.
package com.cleversolutions.ads;

public interface MediationManager {
}
