// Stand-in for the wizard pager library's PageFragmentCallbacks (not served by any registry): the host activity hands
// each page fragment its page by key.
package com.tech.freak.wizardpager.ui;

import com.tech.freak.wizardpager.model.Page;

public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}
