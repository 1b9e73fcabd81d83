package com.zenvovex.deviceSpecific.ui.screens;

/**
 * The second anchor level, opened above an {@link SKRootAnchorActivity}.
 */
public class SKAnchorActivity extends SKRootAnchorActivity {
}
