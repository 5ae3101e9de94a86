package com.torlerix.owner.entity;

/**
 * A user on the demo black list screen (BlackListActivity), which reads no field of it.
 */
public class UserProfile {
}
