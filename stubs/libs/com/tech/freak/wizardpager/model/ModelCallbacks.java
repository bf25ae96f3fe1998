// Stand-in for the wizard pager library's ModelCallbacks (not served by any registry): told when a page's answer changes.
package com.tech.freak.wizardpager.model;

public interface ModelCallbacks {
    void onPageDataChanged(Page page);
}
