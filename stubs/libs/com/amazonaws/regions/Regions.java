// Stand-in for the AWS region names (the cloud services are not rebuilt).
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
