package com.zenrivik.mpanchang.model;

/**
 * Created by ViewProfileActivity and not read; it has no members.
 */
public class SessionModel {
}
