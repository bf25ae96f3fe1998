package com.pratap.swipe;

// Only named as a type (ZonesActivity's unused mDataSet list); nothing is called on it.
public class Student {
}
