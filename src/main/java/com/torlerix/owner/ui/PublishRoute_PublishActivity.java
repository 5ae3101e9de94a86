/*
 * Activity with no members; it only inherits BaseActivity behaviour.
 */
package com.torlerix.owner.ui;

import com.torlerix.owner.util.BaseActivity;

public class PublishRoute_PublishActivity extends BaseActivity{
}
