package com.cleversolutions.ads;

/** Stand-in for the CAS SDK's status of a presented ad. */
public interface AdStatusHandler {
}
