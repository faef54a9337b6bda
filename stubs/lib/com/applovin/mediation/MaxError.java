// Stand-in for AppLovin MAX's load error.
package com.applovin.mediation;

public interface MaxError {
}
