/*
 * Lets a fragment fill the shared action bar with its own controls.
 */
package io.radiobox.fragment;

import io.radiobox.views.ActionBar;

public interface IActionBar {
    void renderActionBar(ActionBar actionBar);
}
