// Stand-in for AdColony's per-request ad options (nothing is set on them).
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
