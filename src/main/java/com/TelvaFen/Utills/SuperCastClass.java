package com.TelvaFen.Utills;

/** The type of every parsed reply handed to an ApiResponseListner. */
public class SuperCastClass {
}
