package com.solleren.common;

public class OSolleRen {

}
