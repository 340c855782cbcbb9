/* Stand-in for the AdColony ad SDK's zone (see AdColony): a type only. */
package com.adcolony.sdk;

public class AdColonyZone {
}
