package com.drarano.androidapp;

/**
 * Base of the tabbed activities. A SerialListFragment hosted by one of them reads its API URL from
 * its argument "com.drarano.androidapp.BaseTabbedActivity.API_CALL_URL".
 */
public class BaseTabbedActivity extends BaseFragmentActivity {
}
