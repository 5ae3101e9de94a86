/*
 * Activity with no members; it only inherits BaseFragmentActivity behaviour.
 */
package com.torlerix.owner.ui;

import com.torlerix.owner.util.BaseFragmentActivity;

public class PublishRoute_RouteActivity extends BaseFragmentActivity{
}
