// Stand-in for AppLovin's SDK configuration, handed to onSdkInitialized.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
