package com.fm1031.app.abase;

/**
 * Base of screens that are a nav bar over a container holding fragments.
 */
public class AAFragment extends MyActivity {
}
