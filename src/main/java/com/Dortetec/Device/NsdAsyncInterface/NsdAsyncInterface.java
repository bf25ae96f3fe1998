package com.Dortetec.Device.NsdAsyncInterface;

// Only named as a type (Device keeps one for NSD devices); nothing calls a member of it.
public interface NsdAsyncInterface {
}
